/*
 * A started service that polls a server for messages on a timed handler loop, stores them locally,
 * sends each as an SMS and reports the sent ids back to the server. onCreate posts both runnables.
 * smsrunable reschedules itself every 60 s, checks the SIM and the network, and requests new
 * records with the last saved server id. MyTextHttpResponseHandler stores the returned records and
 * then calls SqlSendSms, which registers one broadcast receiver per message and sends it. When a
 * send succeeds, the receiver deletes the row, queues its id for posting and logs it to history.
 * PostsqlProcess posts the queued ids, and the handler removes or re-queues them from the reply;
 * BrlistTrack, BrReceivers, runflag and BrFlag carry state between these steps.
 */
package org.lanlaren;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import databaseClass.DatabaseAdapter;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import dalneNo.PreferencesHelper;
import dalneNo.TinyDB;

import modelClass.MemberModel;
import modelClass.ServerResponseModel;
import modelClass.SmsDataModel;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import webServicesClass.CustHttp;
import webServicesClass.MemberJSONParser;

public class SmsService extends Service {
	List<MemberModel> memberList;
	List<ServerResponseModel> serverresponselist;
	List<SmsDataModel> smslist;
	String ServeResponse;
	String smsname,smsnum,smsbody,smsid,serverid;
	String smsidsqlreciver,smsnumsqlreciver,smsnamesqlreciver,smsbodysqlreciver;
	boolean serverAsyntaskFlag;
	DatabaseAdapter ownhelper;
	long id_error_sms;
	private TinyDB tinydb;
	/**
	 * Id of the most recent message whose send reported success.
	 */
	public static String postid;
	Handler mhandler=new Handler();
	SmsManager manager=SmsManager.getDefault();
	Context context;
	String getU,postU;
	boolean simstatusflag;
	private PreferencesHelper appPrefs;
	/**
	 * Counts polling runs in which the SIM was ready; posting only begins once it reaches 2.
	 */
	long runflag=0;
	/**
	 * Static; set true just before each send and false when any send result arrives, and onDestroy
	 * reads it to tell whether a send is still outstanding.
	 */
	public static boolean BrFlag;
	/**
	 * Ids of messages sent whose result has not yet arrived; a new batch of sends starts only
	 * while this is empty.
	 */
	List<String>  BrlistTrack =new ArrayList<String>();
	/**
	 * Receivers still registered; each removes itself when its result arrives, so onDestroy
	 * unregisters only those still waiting.
	 */
	List<BroadcastReceiver> BrReceivers=new ArrayList<BroadcastReceiver>();
	/**
	 * 130 random bits in base 32 make the broadcast action prefix differ for each service
	 * instance.
	 */
	private final String sentAction = "SMS_SENT" + new BigInteger(130, new SecureRandom()).toString(32);
	/**
	 * Passed as the data list of the get handler, which reads its data list only for post
	 * requests.
	 */
	List<String> http;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() 
	{
		context=SmsService.this;
		// Posted callbacks run on the main thread only after onCreate returns, so the URLs and
		// helpers set below are ready by then; PostsqlProcess does nothing on this first run
		// because runflag is still 0.
		mhandler.post(smsrunable);
		mhandler.post(PostsqlProcess);
		ownhelper=new DatabaseAdapter(context);
		appPrefs = new PreferencesHelper(getApplicationContext());
		tinydb = new TinyDB(context);
		getU=tinydb.getString("getUrl");
		postU=tinydb.getString("postUrl");
		toastmethod("Service Start", R.layout.success_green_toast_layout);
		
	}
	@Override
	public void onDestroy() 
	{
		mhandler.removeCallbacks(smsrunable);
		mhandler.removeCallbacks(PostsqlProcess);
		for(BroadcastReceiver receiver:BrReceivers)
		{
			unregisterReceiver(receiver);
		}
		// True here means a send was started and its result has not arrived.
		if(BrFlag==true)
		{
			toastmethod("Cannot Stop Service Wait...", R.layout.error_red_toast_layout);
			BrFlag=false;
		}
		else
		{
			toastmethod("Service Stop", R.layout.error_red_toast_layout);
		}
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Asks the system to recreate the service after it is killed, which restarts the loop
		// through onCreate.
		return START_STICKY;
	}
	// Periodically fetches new messages from the server
	Runnable smsrunable=new Runnable() {
		@Override
		public void run() 
		{
			// Rescheduling comes first so the loop continues even when the SIM or network check
			// fails. Each run also queues one more PostsqlProcess 150 s later: a run at 0 s queues
			// a post at 150 s, and a run at 60 s queues one at 210 s.
			mhandler.postDelayed(smsrunable, 60000);
			mhandler.postDelayed(PostsqlProcess, 150000);
			
			// simstatus sets simstatusflag; SIM states not listed in its switch leave the previous
			// value.
			simstatus();
			if(simstatusflag==true)
			{
				toastmethod("Sms Sending Process Started", R.layout.warning_yellow_toast_layout);
				if(isOnline()==true)
			   	 {
			   		 	serverid=appPrefs.getServerId();
						// Sends the server id saved after the last fetch that returned data.
						RequestParams params=new RequestParams("serverSendId",serverid);
						
						CustHttp.get(getU,params,new MyTextHttpResponseHandler("get",http));
				}
				else
				{
					toastmethod("Network isn't available",R.layout.error_red_toast_layout);
				}
				// Counts only runs where the SIM was ready, whether or not the network was up.
				runflag=runflag+1;
			}	
		}
	};
	
	// Handles responses of both the "get" and the "post" requests
	class MyTextHttpResponseHandler extends TextHttpResponseHandler
	{
		  String mRtype="";
		  List<String> mData;
		 MyTextHttpResponseHandler(String typ,List<String> data)
		 {
			 mRtype=typ;
			 mData=data;
		 }
		@Override
    	public void onFailure(int statuscode, Header[] headers,String responseString, Throwable throwable) {
			// For a failed post, each posted id is given status "0", the value postprocess selects
			// pending rows by, so it is posted again later.
			if(!mRtype.equals("get"))
			{
				for(int i=0;i<mData.size();i++)
				{
					DatabaseAdapter.updatePostiderror(mData.get(i), "0");
				}
			}
			// Only the listed status codes produce a toast; the throwable checks below run
			// independently of the code.
			switch(statuscode)
			{
				case 400:
					toastmethod("Error No = 400 Bad Request ",R.layout.error_red_toast_layout);
					break;
				case 401:
					toastmethod("Error No = 401 Unauthorized ",R.layout.error_red_toast_layout);
					break;
				case 403:
					toastmethod("Error No = 403 Forbidden ",R.layout.error_red_toast_layout);
					break;
				case 404:
					toastmethod("Error No = 404 Page Not Found ",R.layout.error_red_toast_layout);
					break;
				case 500:
					toastmethod("Error No = 500 Internal Server Error ",R.layout.error_red_toast_layout);
					break;
				case 502:
					toastmethod("Error No = 502 Bad Gateway ",R.layout.error_red_toast_layout);
					break;
				case 503:
					toastmethod("Error No = 503 Service Unavailable ",R.layout.error_red_toast_layout);
					break;
				case 511:
					toastmethod("Error No = 511 Network Authentication Required ",R.layout.error_red_toast_layout);
					break;
			}
			if(throwable instanceof UnknownHostException)
			{
				toastmethod("Unable to resolve host Check Internet Access",R.layout.error_red_toast_layout);
			}
			//Catch Connect Time Out
			if(throwable instanceof ConnectTimeoutException)
			{
				toastmethod("Fail Connection Time Out",R.layout.error_red_toast_layout);
			}
    	}
		@Override
    	public void onSuccess(int statuscode, Header[] headers,String response) {
    		if(mRtype.equals("get"))
    		{	
    			// A null body, an empty body and the literal text "null" are all treated as no new
    			// data.
    			if(response!=null && !response.isEmpty() && !response.equals("null"))
    			{
    				
    				memberList = MemberJSONParser.parseFeed(response);
    				for (MemberModel member : memberList)
    		        {	
    		        	smsid= String.valueOf(member.getId());
    		        	smsnum= member.getNumber();
    		        	smsname= member.getName();
    		        	smsbody= member.getMessage();
    		        	SaveSmsSql(String.valueOf(member.getId()),member.getName(),member.getNumber(),member.getMessage());
    		        	
    		        }
    				// After the loop smsid holds the last record's id, which becomes serverSendId
    				// for the next fetch; if the parsed list is empty, the previous smsid is saved
    				// again.
    				appPrefs.saveSverId(smsid);
    			}
    			else
				{
					memberList = null;
					toastmethod("No New Data Found On Server", R.layout.error_red_toast_layout);
				}
    			// Runs even when no new data arrived, so stored rows from earlier fetches are
    			// retried; it is skipped while any earlier send still awaits its result.
    			if(BrlistTrack.isEmpty())
				{
					SqlSendSms();		
				}
    		}
    		else
    		{
    			try {
    				// The reply is expected to carry "success" and "failure" arrays of ids:
    				// succeeded ids are deleted from the post table and failed ones get status "0"
    				// again.
    				JSONObject jsonObj=new JSONObject(response);
					JSONArray ar_success=jsonObj.getJSONArray("success");
					JSONArray ar_fail=jsonObj.getJSONArray("failure");
					for(int i=0;i<ar_success.length();i++)
	    			{
						String v=ar_success.get(i).toString();
						DatabaseAdapter.deletePosTable(Integer.valueOf(v));
	    			}
					for(int i=0;i<ar_fail.length();i++) 
					{		
							DatabaseAdapter.updatePostiderror(ar_fail.get(i).toString(),"0");
					}
					toastmethod("Post On Server Success",R.layout.success_green_toast_layout);
				} catch (JSONException e) {
					// If the reply is not that JSON shape, every id in this post is given status
					// "0" so it is posted again.
					e.printStackTrace();
					for(int i=0;i<mData.size();i++)
					{
						DatabaseAdapter.updatePostiderror(mData.get(i), "0");
					}
				}
    		}
			
    	}
		
		
	}
	
	//Post Process Code
	Runnable PostsqlProcess=new Runnable() {
		@Override
		public void run() {
			// Posting starts only after the second polling run in which the SIM was ready.
			if(runflag>=2) 
			{
				if(isOnline()==true)
					{
						toastmethod("Post Process Started",R.layout.warning_yellow_toast_layout);
						postprocess();
					}
				else
				{
					
					toastmethod("Network isn't available",R.layout.error_red_toast_layout);
				}
			}
		}
	};
	
	public void SqlSendSms()
	{
		
		// Sends every stored row. A row is deleted only when its send reports success, so a failed
		// message stays stored and is sent again on a later call.
		if(DatabaseAdapter.getcount()==true)
		{
			smslist=DatabaseAdapter.getResults();
			if(smslist!=null)
	        {
				for(final SmsDataModel sms:smslist)
				{
					smsidsqlreciver=sms.getSmsid();
					smsnumsqlreciver=sms.getSmsnumber();
					smsnamesqlreciver=sms.getName();
					smsbodysqlreciver=sms.getSmsbody();
					// The id is tracked before sending, so onSuccess will not start another batch
					// until every result has come in.
					BrlistTrack.add(smsidsqlreciver);
					// The action names the message; its fields are read from the message itself
					BroadcastReceiver receiver=new BroadcastReceiver(){ 
				        @Override 
				        public void onReceive(Context context, Intent intent) { 
				            BrReceivers.remove(this);
				            String id=sms.getSmsid();
				            String no=sms.getSmsnumber();
				            String body=sms.getSmsbody();
				            // Only RESULT_OK deletes the row, adds its id to the server response
				            // table with status "0" for posting and writes a history entry; each
				            // other result code only stops tracking, unregisters and clears
				            // BrFlag.
				            switch (getResultCode())
				            {
				            	case Activity.RESULT_OK: 
				                	BrlistTrack.remove(id);
				                	DatabaseAdapter.delete(Integer.valueOf(id));
				                	unregisterReceiver(this);
				                	postid=id;
				                	id_error_sms=DatabaseAdapter.insertserverresponse(postid, "0");
				                	BrFlag=false;
				                	DatabaseAdapter.insertsmshistory(no, body,getdatefcn());
				                    break; 
				            	case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
				            		BrlistTrack.remove(id);
				            		unregisterReceiver(this);
				            		BrFlag=false;
				                    break; 
				            	case SmsManager.RESULT_ERROR_RADIO_OFF: 
				            		BrlistTrack.remove(id);
				            		unregisterReceiver(this);
				            		BrFlag=false;
				                     break; 
				            	case SmsManager.RESULT_ERROR_NO_SERVICE: 
				            		BrlistTrack.remove(id);
				            		unregisterReceiver(this);
				            		BrFlag=false;
				                     break; 
				            	case SmsManager.RESULT_ERROR_NULL_PDU: 
				            		BrlistTrack.remove(id);
				            		unregisterReceiver(this);
				            		BrFlag=false;
				                    break; 
				            	default: 
				            		BrlistTrack.remove(id);
				            		unregisterReceiver(this);
				            		BrFlag=false;
				                    break; 
				            }
				        } 
				    };
					BrReceivers.add(receiver);
					// The action joins the random prefix with the id, number, name and body, so
					// each message gets its own action and only its own receiver matches.
					registerReceiver(receiver, 
				    new IntentFilter(sentAction+smsidsqlreciver+"/"+smsnumsqlreciver+"/"
				    		+smsnamesqlreciver+"/"+smsbodysqlreciver)); 
					
					// Request code 0 and flags 0 are shared by all messages, but PendingIntents
					// with different actions are distinct, so each message keeps its own sent
					// intent.
					PendingIntent sentPI=PendingIntent.getBroadcast(context, 0, new Intent(sentAction
					+smsidsqlreciver+"/"+smsnumsqlreciver
    			+"/"
    			+smsnamesqlreciver+"/"
    			+smsbodysqlreciver), 0);
					
					BrFlag=true;
					// Only a sent-status intent is given; no delivery report is requested.
					SmsManager.getDefault().sendTextMessage(sms.getSmsnumber(), null, sms.getSmsbody(), sentPI, null);
	
				}
							
	        }
		}
		else 
		{
			toastmethod("NO SMS DATA FOUND IN SQL",R.layout.error_red_toast_layout);
		}
		
	}
	
	
	//Other Functions
	public boolean isOnline() {
	    // Counts a network that is still connecting as online.
	    ConnectivityManager cm = (ConnectivityManager) 
	      getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	public void simstatus()
	{
		TelephonyManager telMgr=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		int simState=telMgr.getSimState();
		switch(simState)
		{	
			case TelephonyManager.SIM_STATE_UNKNOWN:
				{
					toastmethod("Sim Status Unknown", R.layout.error_red_toast_layout);
					simstatusflag=false;
					break;
				}
			case TelephonyManager.SIM_STATE_ABSENT:
				{
					toastmethod("Sim Not Avalible", R.layout.error_red_toast_layout);
					simstatusflag=false;
					break;
				}
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			{
				toastmethod("Sim Pin Required", R.layout.error_red_toast_layout);
				simstatusflag=false;
				break;
			}
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			{
				toastmethod("Sim Put Required", R.layout.error_red_toast_layout);
				simstatusflag=false;
				break;
			}
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			{
				toastmethod("Sim Network Lock", R.layout.error_red_toast_layout);
				simstatusflag=false;
				break;
			}
			case TelephonyManager.SIM_STATE_READY:
			{
				simstatusflag=true;
				break;
			}
		}
	    
	}
	
	/**
	 * Needs a fully connected network, then opens an HTTP connection with a 10 s connect timeout.
	 * It returns true only for status 200; a bad URL or any I/O error gives false.
	 */
	public boolean isURLReachable(Context context, String address) 
	{
	    boolean reachability = false;
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        try {
	            URL url = new URL(address);
	            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
	            urlc.setConnectTimeout(10 * 1000);
	            urlc.connect();
	            if (urlc.getResponseCode() == 200)
	            {
	                reachability = true;
	            }
	            urlc.disconnect();
	        } 
	        catch (MalformedURLException e1)
	        {
	            reachability = false;
	        }
	        catch (IOException e) 
	        {
	            reachability = false;
	        }
	    }
	    return reachability;
	}
	
	private void toastmethod(String text,int layoutid)
	{
		// The layout must contain a TextView with id toast_text; the toast is shown centered for
		// the short duration.
		View v=View.inflate(context, layoutid, null);
		TextView textview=(TextView) v.findViewById(R.id.toast_text);
		textview.setText(text);
		Toast toast=new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}
	
	public void postprocess()
	{
		// Collects the ids of rows with status "0" and posts them together under "id" with status
		// "success". The same list goes to the handler, so it can reset these ids if the request
		// or its reply fails.
		if(DatabaseAdapter.getcountServerResponse()==true)
		{
			serverresponselist=DatabaseAdapter.getResultsResponseServerTable("0");
			List<String> postlist = new ArrayList<String>();
			if(serverresponselist!=null)
	        {
				for(ServerResponseModel serverlist:serverresponselist)
				{
					
					postlist.add(serverlist.getServerresposnePendingId());
					DatabaseAdapter.updatePostid("0", "1");
					DatabaseAdapter.insertTest(serverlist.getServerresposnePendingId());
				}
				RequestParams params=new RequestParams();
				params.put("id",postlist);
				params.put("status","success");
				CustHttp.post(postU, params,new MyTextHttpResponseHandler("post",postlist));
	        }
		}
		else
		{
			toastmethod("No Post Found In Database",R.layout.error_red_toast_layout);
		}
	}
	
	
	public void stackOverflow()
	{
		stackOverflow();
	}
	
	
	
	//Sql Function
	private void SaveSmsSql(String id, String name, String no, String body) 
	{ 
		// Stores the record keyed by its numeric id; the id comes from String.valueOf of the
		// member's id, so Integer.valueOf parses it back.
		id_error_sms=DatabaseAdapter.insertdata(Integer.valueOf(id), name, no, body);
	} 
	
	public String getdatefcn()
	{
		// Fields are not zero-padded: for 9 hours, 5 minutes and 3 seconds the time part reads
		// 9:5:3.
		GregorianCalendar gregorianCalendar=new GregorianCalendar();
		String year=String.valueOf(gregorianCalendar.get(gregorianCalendar.YEAR));
		// Calendar months are zero-based
		String month=String.valueOf(gregorianCalendar.get(gregorianCalendar.MONTH) + 1);
		String day=String.valueOf(gregorianCalendar.get(gregorianCalendar.DAY_OF_MONTH));
		String hour=String.valueOf(gregorianCalendar.get(gregorianCalendar.HOUR_OF_DAY));
		String min=String.valueOf(gregorianCalendar.get(gregorianCalendar.MINUTE));
		String sec=String.valueOf(gregorianCalendar.get(gregorianCalendar.SECOND));
		return year +"-"+month+"-"+day+" "+hour+":"+min+":"+sec;
	}
	
}
