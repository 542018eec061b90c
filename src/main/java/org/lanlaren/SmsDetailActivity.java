/*
 * Lists the stored SMS history: the rows from DatabaseAdapter.getResultssmshistory are shown
 * through SmsHistoryAdapter and their count is displayed. The clear button, the only view given
 * this click listener, deletes the history and empties both the list and the count.
 */
package org.lanlaren;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import databaseClass.DatabaseAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import modelClass.SmsHistoryModel;

public class SmsDetailActivity extends AppCompatActivity implements
		View.OnClickListener {
	TextView tv_export, tv_smscount;
	Button btn_clear;
	ListView lv_smsdetail;
	Context mContext;
	SmsHistoryAdapter mSmsAdopter;
	List<SmsHistoryModel> mSmsHistoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_sms_detail);

		btn_clear = (Button) findViewById(R.id.btn_dell);
		btn_clear.setOnClickListener(this);

		tv_smscount = (TextView) findViewById(R.id.tv_smscountvaluenew);
		lv_smsdetail = (ListView) findViewById(R.id.lv_smshistory);

		mSmsHistoryList = DatabaseAdapter.getResultssmshistory();
		mSmsAdopter = new SmsHistoryAdapter(mContext,
				R.layout.custom_listrow_smsdetail, mSmsHistoryList);
		lv_smsdetail.setAdapter(mSmsAdopter);
		// The count comes from the ListView after the adapter is attached, so 12 history rows show
		// "12".
		tv_smscount.setText("" + lv_smsdetail.getCount());

	}

	/**
	 * Returns today's date at local midnight as Date.toString(); MILLISECOND is not reset, so the
	 * Date keeps the current milliseconds, which toString does not show. Calendar.MONTH is
	 * zero-based, so January gives "0".
	 */
	public String getdatefcn() {
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		String year = String.valueOf(gregorianCalendar.get(Calendar.YEAR));
		String month = String.valueOf(gregorianCalendar.get(Calendar.MONTH));
		String date = String
				.valueOf(gregorianCalendar.get(Calendar.DAY_OF_MONTH));

		String hour = String
				.valueOf(gregorianCalendar.get(Calendar.HOUR_OF_DAY));
		String minit = String.valueOf(gregorianCalendar.get(Calendar.MINUTE));
		String second = String.valueOf(gregorianCalendar.get(Calendar.SECOND));
		String dayofyear = String.valueOf(gregorianCalendar
				.get(Calendar.DAY_OF_YEAR));

		Calendar c = new GregorianCalendar();

		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Date d1 = c.getTime();
		return d1.toString();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sms_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// No id check is needed because only btn_clear uses this listener; the rows are deleted
		// first, then the adapter is detached so the list shows nothing.
		DatabaseAdapter.deletesmshistory();
		lv_smsdetail.setAdapter(null);
		tv_smscount.setText("0");

	}

}
