/*
 * Main screen that starts and stops SmsService, shows whether it is running through an on/off
 * image, a spinner and a status text, and opens the SMS history and About screens. A navigation
 * drawer with Logout and About is wired through an ActionBarDrawerToggle, which the lifecycle
 * callbacks keep in step. Logging out clears the login flag that LoginMain checks, but it is
 * refused while the service runs. A firstStart preference makes one-time setup run only on the
 * very first onCreate.
 */
package org.lanlaren;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import databaseClass.DatabaseAdapter;

import dalneNo.CustomExceptionHandler;
import dalneNo.PreferencesHelper;
import dalneNo.TinyDB;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static int StatusCode = 0;
	ImageButton imgbtn_smsdetail;
	SmsManager manager = SmsManager.getDefault();
	Button b;
	Button start, stop;
	DatabaseAdapter ownhelper;
	ImageView img;
	TextView tv_service_run;
	private PreferencesHelper appPrefs;
	SharedPreferences settings;
	Context context;
	private TinyDB tinydb;
	Typeface custom_font_toast;
	ProgressBar pb;
	long id_error_sms;
	private ListView mDrawerList;
	private ArrayAdapter<String> mAdapter;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private String mActivityTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Runs before setContentView; the system action bar title view may not be found, and
		// actionbarfont then simply skips the font.
		actionbarfont();

		// Replaces the process-wide default handler for uncaught exceptions on every thread, each
		// time this activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
				this));

		setContentView(R.layout.activity_main);
		ownhelper = new DatabaseAdapter(context);
		tinydb = new TinyDB(context);
		
		mDrawerList = (ListView)findViewById(R.id.navList);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mActivityTitle = getTitle().toString();
		
		// Both must run before onPostCreate and onOptionsItemSelected, which call mDrawerToggle
		// and would otherwise hit null.
		addDrawerItems();
		setupDrawer();


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		

		DatabaseAdapter.opendb();
		DatabaseAdapter.closedb();

		custom_font_toast = Typeface.createFromAsset(getAssets(),
				"secrets.ttf");

		tv_service_run = (TextView) findViewById(R.id.TV_service);
		tv_service_run.setTypeface(custom_font_toast);

		start = (Button) findViewById(R.id.btn_start);
		start.setOnClickListener(this);
		start.setTypeface(custom_font_toast);

		stop = (Button) findViewById(R.id.BTN_STOP);
		stop.setOnClickListener(this);
		stop.setTypeface(custom_font_toast);

		imgbtn_smsdetail = (ImageButton) findViewById(R.id.smsdetail_imgbtn);
		imgbtn_smsdetail.setOnClickListener(this);

		img = (ImageView) findViewById(R.id.image_ON_OFF);

		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.getIndeterminateDrawable().setColorFilter(
				Color.parseColor("#383838"), PorterDuff.Mode.MULTIPLY);

		// saving sharedpreferences
		appPrefs = new PreferencesHelper(getApplicationContext());
		settings = getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE);

		// Check if onCreate is triggered for the first time

		if (settings.getBoolean("firstStart", true)) {
			appPrefs.saveSverId("0");
			tinydb.putBoolean("login", false);
		}

		// store boolean to false after first time onCreate is fired
		SharedPreferences.Editor editor = settings.edit();
		// Written on every onCreate; commit() writes synchronously, so the flag is stored before
		// the next launch reads it.
		editor.putBoolean("firstStart", false);
		editor.commit();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the indicator each time the screen becomes visible, for example after
		// returning from the history screen or reopening the task.
		isMyServiceRunningSetLoading(context);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.poupup_menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smsdetail_imgbtn:
			Intent myIntent = new Intent(this, SmsDetailActivity.class);
			startActivity(myIntent);
			break;
		case R.id.btn_start:

			Intent mservice = new Intent(context, SmsService.class);
			startService(mservice);
			tv_service_run.setText("SERVICE IS ON.... !");
			// Overwrites the text set just above with whatever the running-services check reports.
			isMyServiceRunningSetLoading(context);

			break;
		case R.id.BTN_STOP:
			// While SmsService.BrFlag is true, the stop is refused with a toast and the service
			// keeps running.
			if (SmsService.BrFlag) {
				toastmethod("Cannot Stop Service Wait...",R.layout.error_red_toast_layout);
			}

			else {
				Intent mserviceStop = new Intent(context, SmsService.class);
				stopService(mserviceStop);
				tv_service_run.setText("SERVICE IS STOPED !");
				isMyServiceRunningSetLoading(context);
			}

			break;

		default:
			break;
		}

	}

	public void onBackPressed() {
	
			boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
			// Back first closes an open drawer; otherwise the whole task goes to the background
			// instead of finishing this activity.
			if (drawerOpen) {
				mDrawerLayout.closeDrawers();
			} else {

				moveTaskToBack(true);
			}
	}

	public void stackOverflow() {
		stackOverflow();
	}

	/**
	 * Walks the running-services list, uncapped by Integer.MAX_VALUE, and returns true at the
	 * first entry whose class name equals SmsService's fully qualified name.
	 */
	private boolean isMyServiceRunning(Context mContext) {
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SmsService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps image, spinner and text consistent: running shows the on image, a visible spinner and
	 * the ON text, while not running shows off, hides the spinner and sets the STOPED text.
	 */
	public void isMyServiceRunningSetLoading(Context context) {

		if (isMyServiceRunning(context)) {

			img.setImageResource(R.drawable.on);
			pb.setVisibility(View.VISIBLE);
			tv_service_run.setText("SERVICE IS ON.... !");
		} else {

			img.setImageResource(R.drawable.off);
			pb.setVisibility(View.INVISIBLE);
			tv_service_run.setText("SERVICE IS STOPED !");

		}
	}

	/**
	 * The layout passed in must contain a TextView with id toast_text, because its text is set
	 * without a null check; the toast is shown centred and short.
	 */
	private void toastmethod(String text , int layoutid) {

		View v = View.inflate(context, layoutid,
				null);
		TextView textview = (TextView) v.findViewById(R.id.toast_text);

		textview.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
		
	}

	public void actionbarfont() {
		// getIdentifier returns 0 when no such system id exists, the lookup then yields null, and
		// the check below skips the font in that case.
		int actionBarTitle = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		TextView actionBarTitleView = (TextView) getWindow().findViewById(
				actionBarTitle);
		Typeface robotoBoldCondensedItalic = Typeface.createFromAsset(
				getAssets(), "secrets.ttf");
		if (actionBarTitleView != null) {
			actionBarTitleView.setTypeface(robotoBoldCondensedItalic);
		}
	}
	
	private void addDrawerItems(){
		// Positions here match the switch in DrawerItemClickListener, where 0 is Logout and 1 is
		// About, so reordering the array means changing both.
		String[] osArray = {"Logout" , "About"};
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, osArray);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}
	
	/**
	 * Logout is refused while SmsService runs; otherwise it clears the login flag and finishes
	 * this activity. The drawer is closed after any item.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(position){
			case 0:
				if (isMyServiceRunning(context)) {
					toastmethod("You Cannot Exit If Service Is Running",R.layout.error_red_toast_layout);
				 } else{			
					tinydb.putBoolean("login", false);
					toastmethod("You Have Been Logged Out",R.layout.success_green_toast_layout);
					MainActivity.this.finish();
				 }
				break;
				
			case 1:
				Intent myIntent = new Intent(MainActivity.this, About.class);
				startActivity(myIntent);
				break;
			
			}
			mDrawerLayout.closeDrawers();
		}
		}
	
	private void setupDrawer(){
		mDrawerToggle = new ActionBarDrawerToggle(this , mDrawerLayout , R.string.app_name , R.string.app_name)
		{

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// invalidateOptionsMenu has the menu prepared again after the title changes;
				// onDrawerClosed restores the title saved in onCreate.
				getSupportActionBar().setTitle("Options!");
				invalidateOptionsMenu();
			}
			
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getSupportActionBar().setTitle(mActivityTitle);
				invalidateOptionsMenu();
			}
			
			
		};
		
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state once onCreate
        // has finished.
        mDrawerToggle.syncState();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the change so the toggle can update its indicator as well.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Drawer clicks go to DrawerItemClickListener, set in addDrawerItems, so the drawer never
	 * reaches this body.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

}
