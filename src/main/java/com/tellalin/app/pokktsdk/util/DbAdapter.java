package com.tellalin.app.pokktsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalin.sdk.debugging.Logger;

/**
 * Handles the database operations for the SDK .
 */
public class DbAdapter {

	private SQLiteDatabase database;
	/**
	 * One column list per table, chosen by index: 0 is tbl_transaction, 1 is tbl_offer, 2 is
	 * tbl_notification. Queries return every name in the chosen row, and insert skips the first
	 * name, sr_no, which SQLite assigns itself.
	 */
	public static String[][] COLUMN_NAMES = {
			{ "sr_no", "t_id", "coins", "type", "app_install_type",
					"package_name", "status" },
			{ "sr_no", "offer_id", "use_date", "expiry_days", "url",
					"video_file_name", "image_file_name", "event_uri"},
				{"sr_no", "notification_id", "app_id", "header" , "body", "image_url", "image_local_path", 
					"uuid", "timestamp", "update_time", "repeat_by", "frequency", "dates", "hour", "days"},{"_i"} };

	private DbOpenHelper openHelper;
	private Context context = null;

	/**
	 * To initialize the Context to use it when opening or creating the database
	 * @param context
	 */
	public DbAdapter(final Context context) {
		this.context = context;
	}

	/**
	 * To open or create the database
	 * @return DbAdapter
	 * @throws SQLException
	 */
	public synchronized DbAdapter open() throws SQLException {
		// Every open builds a new helper, so each open must be paired with close(). Calling
		// close() before open() fails with a NullPointerException because openHelper is still
		// null.
		openHelper = new DbOpenHelper(context);
		database = openHelper.getWritableDatabase();

		return this;
	}

	/**
	 * Update any row into table
	 * @param tableName
	 * @param columnName
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return number of rows affected
	 * @throws Exception
	 */
	public int update(final String tableName, final String[] columnName,
			final String[] values, final String whereClause,
			final String[] whereArgs) throws Exception {
		ContentValues args = new ContentValues();
		// The check runs before anything is written, so a mismatched call changes no rows.
		if (columnName.length != values.length) {
			throw new Exception(
					"columns array length not equal to value array length");
		}
		for (int i = 0; i < values.length; i++) {
			args.put(columnName[i], values[i]);
		}
		// A null whereClause updates every row in the table; updateExpiryDays relies on this.
		return database.update(tableName, args, whereClause, whereArgs);
	}

	/**
	 * Insert any row into table
	 * @param tableName
	 * @param index
	 * @param values
	 * @return insert id
	 */
	public synchronized long insert(final String tableName, final int index,
			final String[] values) {
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			// values[i] lands in column i + 1, so values must follow the list order with sr_no
			// left out. For index 1, six values fill offer_id through image_file_name and leave
			// event_uri at its default. More values than columns minus one throws
			// ArrayIndexOutOfBoundsException.
			initialValues.put(COLUMN_NAMES[index][i + 1], values[i]);
		}
		return database.insert(tableName, null, initialValues);
	}

	public synchronized Cursor query(final String tableName, final int index,
			final String selection, final String orderBy) {
		Cursor c = null;
		try {
			c = database.query(tableName, COLUMN_NAMES[index], selection, null,
					null, null, orderBy);
		} catch (Exception e) {
			// a failed query is the caller's to handle: a null cursor would read as an empty table
			throw e;
		}
		return c;
	}

	public synchronized Cursor query(final String tableName, final int index,
			final String selection, final String[] selectionArgs,
			final String groupBy, final String having, final String orderBy)
			throws SQLException {
		return database.query(tableName, COLUMN_NAMES[index], selection,
				selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * To delete the row from the table
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 * @return true or false
	 */
	public synchronized boolean delete(final String tableName,
			final String whereClause, final String[] whereArgs) {
		// True only when at least one row was removed; a clause that matches nothing returns
		// false.
		return database.delete(tableName, whereClause, whereArgs) > 0;
	}

	public void close() {
		openHelper.close();
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		/**
		 * Raising VERSION runs onUpgrade, which drops all three tables, so every stored offer,
		 * transaction and notification is lost.
		 */
		private static final int VERSION = 3;

		private static final String DATABASE_NAME = "tellalin_sdk";

		DbOpenHelper(final Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL("create table " + "tbl_transaction"
					+ " (sr_no integer primary key autoincrement,"
					+ "t_id text," + "coins text," + "type text,"
					+ "app_install_type text," + "package_name text,"
					+ "status text" + ");");

			db.execSQL("create table "
					+ "tbl_offer"
					+ " (sr_no integer primary key autoincrement, offer_id text, use_date text, expiry_days text, url text,"
					+ "video_file_name text, image_file_name text, event_uri text default null" + ");");
			
			db.execSQL("create table "
					+ "tbl_notification"
					+ " (sr_no integer primary key autoincrement,"
					+ " notification_id text,"
					+ " app_id text,"
					+ " header text,"
					+ " body text,"
					+ "image_url text," 
					+ " image_local_path text," 
					+ " uuid text," 
					+ " timestamp text," 
					+ " update_time text," 
					+ " repeat_by text," 
					+ " frequency text," 
					+ " dates text," 
					+ " hour text," 
					+ " days text" + ");");
        }

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			Logger.e("DataBase : Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Tables are dropped before onCreate runs, because onCreate uses plain "create table"
			// and would fail on a table that already exists.
			db.execSQL("DROP TABLE IF EXISTS "
					+ "tbl_transaction");
			db.execSQL("DROP TABLE IF EXISTS " + "tbl_offer");
			db.execSQL("DROP TABLE IF EXISTS " + "tbl_notification");
			onCreate(db);
		}
	}
}
