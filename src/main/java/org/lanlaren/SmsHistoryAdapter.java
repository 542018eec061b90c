/*
 * Binds a list of SmsHistoryModel records to list rows, one row per record showing its number,
 * message text and date. getView reuses a recycled row when the list passes one in. Otherwise it
 * inflates the row layout once and keeps a Holder of its three text views in the row's tag, so
 * later binds skip the view lookups.
 */
package org.lanlaren;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import modelClass.SmsHistoryModel;

public class SmsHistoryAdapter extends ArrayAdapter<SmsHistoryModel>
{
	private Context context;
	/**
	 * Holds the same list given to the superclass, so getView reads each record by position from
	 * it.
	 */
	private List<SmsHistoryModel> mSmsList;
	public SmsHistoryAdapter(Context context, int resource,List<SmsHistoryModel> objects)
	{
		super(context, resource, objects);
		this.context=context;
		mSmsList = objects;
	}
	Holder holder=null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		if(row==null)
		{
			// The context passed to the constructor must be an Activity, since the inflater is
			// taken from it by a cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.custom_listrow_smsdetail, parent, false);
			holder=new Holder(row);
			row.setTag(holder);
		}
		else 
		{
			holder = (Holder)row.getTag();
		}
		SmsHistoryModel sms=mSmsList.get(position);
		holder.tv_no.setText(sms.getNo());
	    holder.txt_sms.setText(sms.getSms());
	    holder.txt_date.setText(sms.getDate());
		return row;
	}


	public class Holder
	{
		 public TextView tv_no;
		 public TextView txt_sms;
		 public TextView txt_date;
		 Holder(View v)
		 {
			 tv_no = (TextView) v.findViewById(R.id.tv_no);
			 txt_sms = (TextView) v.findViewById(R.id.tv_sms);
			 txt_date = (TextView) v.findViewById(R.id.tv_sms_dateee);
		 }
	}
}
