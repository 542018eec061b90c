/*
 * Wraps a SQLite database with four tables: queued SMS records, post ids with a status, a test
 * table and a sent-SMS history. All public methods are static and use one static helper, which
 * each constructor call replaces, so an adapter must be constructed before any of them runs. Most
 * methods get the writable database, run one insert, delete, update or query, copy rows into model
 * objects and close the helper before returning. Raising the schema version drops every table and
 * recreates it empty.
 */
package databaseClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import dalneNo.MessageToast;

import modelClass.ServerResponseModel;
import modelClass.SmsDataModel;
import modelClass.SmsHistoryModel;

public class DatabaseAdapter {

	/**
	 * Static, so every DatabaseAdapter shares it and the most recently constructed one sets the
	 * context used.
	 */
	static ownhelper helper;

	public DatabaseAdapter(Context context) {
		helper = new ownhelper(context);

		
	}

	static class ownhelper extends SQLiteOpenHelper

	{

		/*************sms details******************************/
		private static final String DATABASE_NAME = "smsapp.db";
		private static final String TABLE_NAME_smsrecord = "smsrecord";
		private static final String TABLE_NAME_postid = "postid";
		private static final String TABLE_NAME_test="test";
		private static final String TABLE_NAME_smshistory="smshistory";
		
		/**
		 * When this number is higher than the stored one, SQLiteOpenHelper calls onUpgrade at the
		 * next open, which drops all four tables and their rows.
		 */
		private static final int DATABASE_VERSION = 15;
		private static final String ID = "_id";
		private static final String NAME = "_name";
		private static final String NUMBER = "_number";
		private static final String MESSAGE = "_message";

		/**************sms history *********************************/
		private static final String smshistory_no = "no";
		private static final String smshistory_sms = "sms";
		private static final String smshistory_datetime = "datetime";
		
		/************** post id *************************************/
		private static final String postid_field = "postid_field";
		private static final String poststatus_field = "post_status";
		private static final String testid_field="testid_field";

		private static final String CREATE_TABLE_test="CREATE TABLE test (testid_field VARCHAR(50),post_status VARCHAR(50));";
		
		/**
		 * _id has no primary key or unique constraint, so inserting the same id twice stores two
		 * rows, and delete(id) removes both.
		 */
		private static final String CREATE_TABLE_sms = "CREATE TABLE smsrecord (_id INTEGER, _name VARCHAR(50),_number VARCHAR(50),_message VARCHAR(255));";

		/**
		 * Both columns are text; rows are looked up either by post_status or by postid_field.
		 */
		private static final String CREATE_TABLE_post = "CREATE TABLE postid (postid_field VARCHAR(50),post_status VARCHAR(50));";

		private static final String CREATE_TABLE_smshistory = "CREATE TABLE smshistory (no VARCHAR(50),sms VARCHAR(160),datetime VARCHAR(50));";

		private static final String DROP_TABLE_test = "DROP TABLE IF EXISTS test";
		private static final String DROP_TABLE_smsrecord = "DROP TABLE IF EXISTS smsrecord";
		private static final String DROP_TABLE_postid = "DROP TABLE IF EXISTS postid";
		private static final String DROP_TABLE_smshistory = "DROP TABLE IF EXISTS smshistory";

		private Context context;

		public ownhelper(Context context)

		{

			// A null cursor factory gives the default cursors; the version decides whether
			// onCreate or onUpgrade runs on open.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

			this.context = context;

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				MessageToast.messagetoast(context, "on create called");
				db.execSQL(CREATE_TABLE_sms); // smsrecord
				db.execSQL(CREATE_TABLE_post); // server id
				db.execSQL(CREATE_TABLE_test);//  test table
				db.execSQL(CREATE_TABLE_smshistory); // smshistory record
			} catch (SQLException e) {
				MessageToast.messagetoast(context, "" + e);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				MessageToast.messagetoast(context, "onupgrade called");
				db.execSQL(DROP_TABLE_smsrecord);
				db.execSQL(DROP_TABLE_postid);
				db.execSQL(DROP_TABLE_test);
				db.execSQL(DROP_TABLE_smshistory);
				// Recreates the tables after the drops; rows stored before the upgrade are not
				// carried over.
				onCreate(db);

			} catch (SQLException e) {
				MessageToast.messagetoast(context, "" + e);
			}
		}

	}

	public static void opendb() {
		// Opening here makes onCreate or onUpgrade run now rather than at the first data call.
		helper.getWritableDatabase();
	}

	public static void closedb() {
		helper.close();
	}

	/********************** Test  **************************************/
	public static long insertTest(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues contntvalues = new ContentValues();
		contntvalues.put(ownhelper.testid_field, id);

		// insert returns the new row id, or -1 if the row could not be stored.
		long id_rtn = db.insert(ownhelper.TABLE_NAME_test, null, contntvalues);
		// Closing after each call means the next call opens the database again.
		helper.close();
		return id_rtn;

	}
	/********************** Sms Record table **********************************/
	public static long insertdata(int id, String name, String number, String message) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues contntvalues = new ContentValues();
		contntvalues.put(ownhelper.ID, id);
		contntvalues.put(ownhelper.NAME, name);
		contntvalues.put(ownhelper.NUMBER, number);
		contntvalues.put(ownhelper.MESSAGE, message);

		// The returned value is SQLite's internal row id, not the _id value passed in.
		long id_rtn = db.insert(ownhelper.TABLE_NAME_smsrecord, null, contntvalues);
		helper.close();
		return id_rtn;

	}

	/********************** Server Output table **********************************/
	public static long insertserverresponse(String id, String status) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues contntvalues = new ContentValues();
		contntvalues.put(ownhelper.postid_field, id);
		contntvalues.put(ownhelper.poststatus_field, status);

		long id_rtn = db.insert(ownhelper.TABLE_NAME_postid, null, contntvalues);
		helper.close();
		return id_rtn;

	}

	/********************** Sms History table **********************************/
	public static long insertsmshistory(String no,String sms,String date) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues contntvalues = new ContentValues();
		contntvalues.put(ownhelper.smshistory_no, no);
		contntvalues.put(ownhelper.smshistory_sms, sms);
		contntvalues.put(ownhelper.smshistory_datetime, date);
		
		long id_rtn = db.insert(ownhelper.TABLE_NAME_smshistory, null, contntvalues);
		helper.close();
		return id_rtn;

	}
	/****************************  delete history ******************* */
	public static int deletesmshistory() {
		SQLiteDatabase db = helper.getWritableDatabase();

		// A null where clause deletes every history row; the return value is the number removed.
		int count = db.delete(ownhelper.TABLE_NAME_smshistory, null, null);
		helper.close();
		return count;
	}

	/******************************************************************/

	public static ArrayList<SmsHistoryModel> getResultssmshistory() {
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ArrayList<SmsHistoryModel> resuit=new ArrayList<SmsHistoryModel>();
		String[] colums = { ownhelper.smshistory_no, ownhelper.smshistory_sms , ownhelper.smshistory_datetime };
		
		// With no ORDER BY, rows come back in whatever order SQLite returns them.
		Cursor curser = db.query(ownhelper.TABLE_NAME_smshistory, colums, null, null, null, null, null);

		while (curser.moveToNext()) {
			
			SmsHistoryModel Listsms = new SmsHistoryModel();
			
			// Column indexes follow the order of colums: 0 is no, 1 is sms, 2 is datetime.
			String no = curser.getString(0);
			String sms = curser.getString(1);
			String dt = curser.getString(2);

			
			Listsms.setNo(no);
			Listsms.setSms(sms);
			Listsms.setDate(dt);

			resuit.add(Listsms);
		}
		curser.close();
		helper.close();
		return resuit;
	}
	
	/********************** Update Server Id ***********************************/
	public static int updatePostid(String oldval, String newval) {

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues contntvalues = new ContentValues();
		contntvalues.put(ownhelper.poststatus_field, newval);

		String[] WhereArgs = { oldval };

		// Matches on status, not on id: updatePostid("pending", "sent") changes every row whose
		// status is "pending" to "sent". It returns the number of rows changed.
		int count = db.update(ownhelper.TABLE_NAME_postid, contntvalues, "" + ownhelper.poststatus_field + " =? ", WhereArgs);
		return count;
	}

	public static int updatePostiderror(String oldval, String newval) {

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues contntvalues = new ContentValues();
		contntvalues.put(ownhelper.poststatus_field, newval);

		String[] WhereArgs = { oldval };

		// Matches on the post id, so only that id's rows change. For example,
		// updatePostiderror("42", "error") sets the status of id "42" to "error".
		int count = db.update(ownhelper.TABLE_NAME_postid, contntvalues, "" + ownhelper.postid_field + " =? ", WhereArgs);
		return count;
	}

	/********************** Fetch Record from Server Table ***********************************/

	public static ArrayList<ServerResponseModel> getResultsResponseServerTable(String status) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ArrayList<ServerResponseModel> resuit = new ArrayList<ServerResponseModel>();
		String[] colums = { ownhelper.postid_field, ownhelper.poststatus_field };

		// Only rows whose status equals the argument exactly are returned, as id and status pairs.
		Cursor curser = db.query(ownhelper.TABLE_NAME_postid, colums, ownhelper.poststatus_field + " = ?", new String[] { status }, null, null,
				null);

		while (curser.moveToNext()) {

			ServerResponseModel servermod = new ServerResponseModel();

			String resid = curser.getString(0);
			String st = curser.getString(1);

			servermod.setServerresposnePendingId(resid);
			servermod.setServerresposneStatus(st);

			resuit.add(servermod);

		}
		curser.close();
		helper.close();
		return resuit;
	}

	/********************** Fetch Record from sms Table ***********************************/

	public static ArrayList<SmsDataModel> getResults() {

		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<SmsDataModel> resultList = new ArrayList<SmsDataModel>();
		String[] colums = { ownhelper.ID, ownhelper.NAME, ownhelper.NUMBER, ownhelper.MESSAGE };

		// The limit "30" caps one call at thirty rows, with no stated order, so callers work
		// through larger backlogs in batches.
		Cursor curser = db.query(ownhelper.TABLE_NAME_smsrecord, colums, null, null, null, null, null, "30");

		while (curser.moveToNext()) {
			
			SmsDataModel sms = new SmsDataModel();

			int cid = curser.getInt(0);
			String name = curser.getString(1);
			String no = curser.getString(2);
			String message = curser.getString(3);

			// The integer id is turned back into text for the model.
			sms.setSmsid(String.valueOf(cid));
			sms.setName(name);
			sms.setSmsnumber(no);
			sms.setSmsbody(message);

			resultList.add(sms);
		}
		curser.close();
		helper.close();
		return resultList;

	}

	public static boolean getcount() {
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean state = false;

		// count(*) always yields one row, so the result is true exactly when smsrecord holds at
		// least one row.
		Cursor curser = db.rawQuery("SELECT count(*) FROM smsrecord", null);

		if (curser != null && curser.moveToFirst()) {

			if (curser.getInt(0) > 0) {
				curser.close();
				helper.close();
				state = true;

			} else {
				curser.close();
				helper.close();
				state = false;

			}

		} else {
			curser.close();
			helper.close();
			state = false;
		}
		return state;
	}

	public static boolean getcountServerResponse() {
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean state = false;

		// Same check as getcount, applied to the postid table.
		Cursor curser = db.rawQuery("SELECT count(*) FROM postid", null);

		if (curser != null && curser.moveToFirst()) {

			if (curser.getInt(0) > 0) {
				state = true;
				curser.close();
				helper.close();

			} else {
				state = false;
				curser.close();
				helper.close();
				

			}

		} else {
			state = false;
			curser.close();
			helper.close();			
		
		}
		return state;
	}

	/********************** delete record ***********************************/

	public static int delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] where = { String.valueOf(id) };
		// Removes every smsrecord row with this _id and returns how many were deleted.
		int count = db.delete(ownhelper.TABLE_NAME_smsrecord, ownhelper.ID + "=?", where);
		helper.close();
		return count;

	}

	public static int deletePosTable(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] where = { String.valueOf(id) };
		// The int is compared as text against the VARCHAR column, so 7 matches "7" but not "07".
		int count = db.delete(ownhelper.TABLE_NAME_postid, ownhelper.postid_field + "=?", where);
		helper.close();
		return count;

	}
}
