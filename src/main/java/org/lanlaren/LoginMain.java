/*
 * Runs the login screen. When a stored login flag is already true, it goes straight to
 * MainActivity; otherwise it binds the form, and on a button tap it checks both fields and the
 * network before posting the username and password to test_mobile.php. The inner response handler
 * drives the progress bar, the button and the title animation around the request. It turns
 * failures into toast messages, and on success it parses the JSON reply, stores the account values
 * and URLs through tinydb and opens MainActivity. Its Flag_success field tells onFinish whether to
 * restore the form.
 */
package org.lanlaren;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import databaseClass.DatabaseAdapter;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import dalneNo.CustomToast;
import dalneNo.TinyDB;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import webServicesClass.LoginCustHttp;

public class LoginMain extends ActionBarActivity implements View.OnClickListener {

	private TinyDB tinydb;
	String name, pass;
	Context context;
	EditText ET_uname, ET_password;
	ImageButton imb_btn_login;
	ProgressBar pb;
	Animation animee_in, animee_out;
	TextView tv_login;
	TextView tv_Auntication;
	Typeface custom_font_toast;
	DatabaseAdapter ownhelper;
	/**
	 * Filled from the JSON reply in onSuccess and then copied into tinydb; Ustatus also decides
	 * whether the reply counts as a successful login.
	 */
	String Ustatus, Uid, Uname, Upassword;// from json
	String getUrl, postUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_main);

		context = this;

		tinydb = new TinyDB(context);// for shared preference

		// A true login flag skips the form entirely; the view fields below are bound only in the
		// else branch, so on this path they stay null while the activity finishes.
		if(tinydb.getBoolean("login")){
			
			Intent Goin = new Intent(LoginMain.this, MainActivity.class);
				startActivity(Goin);
				LoginMain.this.finish();
		}else{

		// login

		custom_font_toast = Typeface.createFromAsset(getAssets(),
				"secrets.ttf");

		pb = (ProgressBar) findViewById(R.id.progressBar_login);
		pb.getIndeterminateDrawable().setColorFilter(
				Color.parseColor("#4fc1e9"), PorterDuff.Mode.MULTIPLY);
		pb.setVisibility(View.INVISIBLE);

		imb_btn_login = (ImageButton) findViewById(R.id.img_btn_login);
		imb_btn_login.setOnClickListener(this);

		ET_uname = (EditText) findViewById(R.id.tv_name);
		ET_password = (EditText) findViewById(R.id.tv_password);

		// Animation
		animee_out = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.move_out);
		animee_in = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.move_in);

		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setTypeface(custom_font_toast);

		tv_Auntication = (TextView) findViewById(R.id.tv_Authentication);
		tv_Auntication.setTypeface(custom_font_toast);
	}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_btn_login:
		
			name = ET_uname.getText().toString();
			pass = ET_password.getText().toString();

			// trim() makes whitespace-only input count as blank, so "   " shows the error; because
			// of the else-if, only the first blank field gets an error per tap, and nothing is
			// sent.
			if (name.trim().length() <= 0) {

				ET_uname.setError("Field Cannot Be Left Blank");

			}

			else if (pass.trim().length() <= 0) {

				ET_password.setError("Field Cannot Be Left Blank");

			} else {
				 // isOnline only reports that a network is connected or connecting, not that the
				 // server answers, so a request sent from here can still end in onFailure.
				 if (isOnline()) {
				RequestParams params = new RequestParams();
				params.put("username", name);
				params.put("password", pass);

				// The untrimmed text is sent, so " bob" goes out with its leading space.
				LoginCustHttp.post("test_mobile.php", params,
						new MyTextHttpResponseHandler("post", "login"));
				 } else {
				CustomToast.Message(context,
						"Network isn't available",
						R.layout.error_red_toast_layout);
				 }
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Returns true only when the active network is connected and a connection to Address answers
	 * HTTP 200 within the 10 s connect timeout; any other code, a malformed address or an
	 * IOException yields false, and with no connected network no connection is attempted.
	 */
	public boolean isURLReachable(Context context, String Address) {
		boolean reachable = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			try {
				URL url = new URL(Address);
				HttpURLConnection urlc = (HttpURLConnection) url
						.openConnection();
				urlc.setConnectTimeout(10 * 1000); // 10 s.
				urlc.connect();
				if (urlc.getResponseCode() == 200) { // Successful response.
					reachable = true;
				} else {
					reachable = false;
				}
				urlc.disconnect();

			} catch (MalformedURLException e1) {
				reachable = false;
			} catch (IOException e) {
				reachable = false;
			}
		}
		return reachable;

	}

	/**
	 * Makes no connection: it returns true as soon as the active network is connected or still
	 * connecting, and false when there is no active network.
	 */
	public boolean isOnline() {
		boolean online = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			online = true;
		}
		return online;

	}

	/**
	 * One instance is created per login tap; the library calls onStart before the request, then
	 * onSuccess or onFailure, then onFinish, which is why a flag set in onSuccess can be read in
	 * onFinish.
	 */
	class MyTextHttpResponseHandler extends TextHttpResponseHandler {
		String mRtype = "";
		String mData = "";
		boolean Flag_success = false;

		MyTextHttpResponseHandler(String type, String data) {
			mRtype = type;
			mData = data;
		}

		@Override
		public void onStart() {
			super.onStart();
			pb.setVisibility(View.VISIBLE);
			// Disabling the button keeps a second tap from starting a parallel request while this
			// one runs.
			imb_btn_login.setEnabled(false);
			tv_login.startAnimation(animee_out);

		}

		@Override
		public void onFinish() {
			super.onFinish();
			pb.setVisibility(View.INVISIBLE);
			// After a successful login the activity is finishing, so the form is left disabled;
			// every other outcome restores the button and plays the inbound animation.
			if (!Flag_success) {
				tv_login.startAnimation(animee_in);
				imb_btn_login.setEnabled(true);
			}

		}

		@Override
		public void onFailure(int statuscode, Header[] headers,
				String responseString, Throwable throwable) {
			boolean flag_error = false;
			// Only the listed HTTP codes get their own message; any other code, including 0 when
			// no response arrived, falls through to the throwable checks below.
			switch (statuscode) {
			case 400:
				CustomToast.Message(context,"Error No = 400 Bad Request ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;
			case 401:
				CustomToast.Message(context,"Error No = 401 Unauthorized ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;
			case 403:
				CustomToast.Message(context,"Error No = 403 Forbidden ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;
			case 404:
				CustomToast.Message(context,"Error No = 404 Page Not Found ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;
			case 500:
				CustomToast.Message(context,"Error No = 500 Internal Server Error ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;
			case 502:
				CustomToast.Message(context,"Error No = 502 Bad Gateway ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;
			case 503:
				CustomToast.Message(context,"Error No = 503 Service Unavailable ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;
			case 511:
				CustomToast.Message(context,"Error No = 511 Network Authentication Required ",R.layout.error_red_toast_layout);
				flag_error = true;
				break;

			default:
				break;
			}

			// These checks are independent of the status switch: status 0 with an
			// UnknownHostException shows only the host message, while status 418 with any other
			// exception ends in "Unknown Error".
			if (throwable instanceof UnknownHostException) {
				CustomToast.Message(context,"Unable to resolve host Check Internet Access",R.layout.error_red_toast_layout);
				flag_error = true;
			}
			if (throwable instanceof ConnectTimeoutException) {
				CustomToast.Message(context,"Fail Connection Time Out",R.layout.error_red_toast_layout);
				flag_error = true;
			}
			if (!flag_error) {
				CustomToast.Message(context,"Unknown Error",R.layout.error_red_toast_layout);
			}

		}

		@Override
		public void onSuccess(int statuscode, Header[] headers,
				String responseString) {
			// A null or empty body is treated as an unusable reply: only the error toast is shown
			// and Flag_success stays false.
			if (responseString != null && !responseString.isEmpty()) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(responseString);

					Ustatus = jsonObj.getString("status");

					// Only the exact string "false" is a rejection; any other status value, such
					// as "true" or "1", is taken as a successful login, and a missing status key
					// throws JSONException.
					if (Ustatus.equals("false")) {

						CustomToast.Message(context,"Username Or Password Is Not Valid",R.layout.error_red_toast_layout);
					} else {
						// Set before the remaining keys are read, so a later missing key has to
						// clear it again in the JSONException handler.
						Flag_success = true;

						ownhelper = new DatabaseAdapter(context);
						DatabaseAdapter.opendb();
						DatabaseAdapter.closedb();

						// getString throws if any of these keys is absent, which jumps to the
						// catch before anything is written to tinydb.
						Uid = jsonObj.getString("id");
						Uname = jsonObj.getString("username");
						Upassword = jsonObj.getString("password");
						getUrl = jsonObj.getString("get_url");
						postUrl = jsonObj.getString("post_url");
						
						CustomToast.Message(context,"Login Success",R.layout.success_green_toast_layout);

						// adding to sharedPreferences

						tinydb.putString("saveid", Uid);
						tinydb.putString("savename", Uname);
						// only a digest of the password is kept
						tinydb.putString("savepassword", String.format("%064x", new BigInteger(1, MessageDigest
								.getInstance("SHA-256").digest(Upassword.getBytes(Charset.forName("UTF-8"))))));
						// The password entry above is the SHA-256 of the UTF-8 bytes written as
						// %064x, which pads to 64 hex digits, so a digest whose first byte is 0x00
						// still starts with "00".
						tinydb.putString("savestatus", Ustatus);
						// onCreate checks this flag to skip the form on the next launch;
						// MainActivity sets it back to false on logout and on its first start.
						tinydb.putBoolean("login", true);
						
						// for urls
						tinydb.putString("getUrl", getUrl);
						tinydb.putString("postUrl" , postUrl);

						Intent myIntent = new Intent(LoginMain.this, MainActivity.class);
						// finish() only marks this activity to close, so starting MainActivity
						// afterwards still works, and the login screen is not left behind it.
						LoginMain.this.finish();
						startActivity(myIntent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing the flag lets onFinish re-enable the button even when the failure
					// came after Flag_success was set.
					Flag_success = false;
					CustomToast.Message(context,"Request is Success But Unknown Error",R.layout.error_red_toast_layout);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}

			} else {
				CustomToast.Message(context,"Request is Success But Unknown Error",R.layout.error_red_toast_layout);
			}

		}

	}

}
