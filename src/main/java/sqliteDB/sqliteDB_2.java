/*
 * Runs batches of statements against an Android SQLite file kept in a folder on external storage,
 * using the shared static parser pme to turn request text into SQL and turning select results back
 * into '&' and '#' delimited reply strings. get_from_db splits a batch on '~'. For each segment,
 * pme parses it into sql_query and args, and getReplyBuff runs that SQL and writes the segment's
 * reply into pme.Reply_Buff. Most query methods connect through the static dbhand and reuse the db
 * field, so pme and dbhand must be assigned before any of them are called.
 */
package sqliteDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import trueguidelibrary.TrueGuideLibrary;

public class sqliteDB_2 extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	public Context context;
	/**
	 * When this is true after pme parses a segment, get_from_db abandons the whole batch and
	 * returns false. It is reset each time it is checked.
	 */
	public boolean skip_db_exec = false;
	public static parseMakeExecute pme = null;
	public int emptyDB = 1;
	public static boolean count_query = false;
	/**
	 * Kept open across calls so that each GetNextOfflineQuery call returns the next row of the
	 * same result.
	 */
	public static Cursor cs = null;
	public int tblCreated = 0;
	/**
	 * Running record number within one batch. get_from_db resets it and getReplyBuff advances it,
	 * so numbering continues across segments.
	 */
	public int rec_index = 0;
	public int DB = 0;
	public String[] schema = null;
	/**
	 * Static, so each constructor overwrites it and the most recently built instance decides which
	 * file SendQuery, GetConnection and DeleteDB open.
	 */
	public static String DB_NAME_PATH;
	public static String newTlv = "";
	public static String keyStr = "";
	public SQLiteDatabase db;
	public String DBURL = Environment.getExternalStorageDirectory()
			+ "/TrueGuide/Databases/";
	public static sqliteDB_2 dbhand;
	private String DB_NAME_PATH_LOGIN;
	private SQLiteDatabase Logindb;

	/**
	 * The full external-storage path is given to the helper as the database name, so the file is
	 * created there and not in app-private storage. mkdirs runs before any open, since the helper
	 * opens lazily.
	 */
	public sqliteDB_2(Context context, String DbName, TrueGuideLibrary lib) {
		super(context, Environment.getExternalStorageDirectory()
				+ "/TrueGuide/Databases/" + DbName, null, DATABASE_VERSION);
		this.context = context;
		DB_NAME_PATH = DBURL + DbName;
		new File(DBURL).mkdirs();
		TrueGuideLibrary.addVersionInfo(libname, version_id);

	}

	/**
	 * Returns true at once, before the batch has run; the reply lands in the shared pme.Reply_Buff
	 * later.
	 */
	public boolean get_from_db_async(String sql_query_str) {
		new Thread(() -> get_from_db(sql_query_str)).start();

		return true;
	}

	public boolean get_from_db_v2(String sql_query_str) {
		pme.pme_v2(sql_query_str);

		return false;

	}

	public static String version_id = "TGA-W-19thSept17";
	public static String libname = "SqLiteErrDBLib";

	/**
	 * Returns true if any segment succeeded. For example, in "a~b" where a is a write that fails
	 * and b succeeds, ret1 latches true.
	 */
	public boolean get_from_db(String sql_query_str) {
		boolean ret = false;
		boolean ret1 = false;
		String tlv[] = sql_query_str.split("~");
		String rep_buff = "", seg = "";
		pme.failed_tlv = "";

		rec_index = 0;

		for (String mtlv : tlv) {
			pme.pme(mtlv);
			if (skip_db_exec) {
				skip_db_exec = false;
				return false;
			}

			// Cleared so that the buffer holds only this segment's reply before it is appended to
			// rep_buff.
			pme.Reply_Buff = "";
			ret = getReplyBuff(pme.sql_query);
			if (ret && !ret1) {
				ret1 = ret;
			}
			System.out.println("-->ret=" + ret + " Reply_Buff="
					+ pme.Reply_Buff);

			skip_db_exec = false;

			// A failing select ends the batch with an empty reply, discarding earlier segments; a
			// failing write only adds nothing and the loop goes on.
			if (ret == false && pme.isSelect()) {
				pme.sql_query = "";
				pme.Reply_Buff = "";
				return false;
			} else {
				if (ret == false) {
					pme.sql_query = "";
					pme.Reply_Buff = "";
				} else {
					System.out.println("sql query =" + pme.sql_query
							+ "pme.Reply_Buff=" + pme.Reply_Buff + "ret=" + ret);
				}
			}
			pme.sql_query = "";
			rep_buff += pme.Reply_Buff;
		}
		pme.Reply_Buff = rep_buff;
		if (ret1)
			ret = ret1;

		System.out.println("==>rep_buff=" + rep_buff + "ret=" + ret);
		return ret;
	}

	/**
	 * Asks the platform to delete the database by its full path, then removes the file directly if
	 * it still exists.
	 */
	public void DeleteDB() {
		context.deleteDatabase(DB_NAME_PATH);
		System.out.println("DB_NAME_PATH:" + DB_NAME_PATH);
		File f = new File(DB_NAME_PATH);
		if (f.exists()) {

			f.delete();
			System.out.println("Deleted the file");
		}
		System.out.println("Deleted DB");
	}

	public void SendQuery(String Query) {

		// A read-only open fails when no file exists at DB_NAME_PATH, so the writable open below
		// only runs against an existing file.
		db = SQLiteDatabase.openDatabase(sqliteDB_2.DB_NAME_PATH, null, SQLiteDatabase.OPEN_READONLY);
		db.close();
		db = this.getWritableDatabase();
		db.execSQL(Query);
		db.close();

	}

	public SQLiteDatabase GetConnection() {
		db = SQLiteDatabase.openDatabase(sqliteDB_2.DB_NAME_PATH, null, SQLiteDatabase.OPEN_READONLY);
		db.close();
		db = this.getWritableDatabase();
		return db;
	}

	/**
	 * Closes the helper's cached connection, then the db fields of this instance and of dbhand,
	 * which must both be non-null here.
	 */
	public void CloseDb() {
		super.close();

		if (db.isOpen() || db != null || dbhand.db.isOpen()
				|| dbhand.db != null) {
			db.close();
			dbhand.db.close();
			System.out.println("Closed Academic Db");
		}

		else {
			System.out.println("Db is Open");
		}
	}

	public void UpdateQuery(ContentValues values, String Table_Name,
			String WhereClause) {

		db = this.getWritableDatabase();
		db.update(Table_Name, values, WhereClause, null);

	}

	public void InsertQuery(ContentValues values, String Table_Name) {
		db = this.getWritableDatabase();
		db.insert(Table_Name, null, values);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The cursor is walked once per key, and deactivate and requery rewind it for the next key.
	 * With keys {id,name} and 3 rows, each key maps to 3 values.
	 */
	public Map<String, List> FetchValues(String SQL, String KeyStr[]) {
		Map<String, List> row = new HashMap<String, List>();
		Cursor c = sqliteDB_2.dbhand.GetConnection().rawQuery(SQL, null);

		for (String x : KeyStr) {

			List<String> data = new ArrayList<String>();
			while (c.moveToNext()) {

				data.add(c.getString(c.getColumnIndex(x)));

			}
			c.deactivate();
			c.requery();
			row.put(x, data);

		}

		if (c != null) {
			c.close();

		}
		return row;

	}

	/**
	 * SQL is used only when no iteration is in progress; later calls ignore it and return column 2
	 * of the next row. At the end the cursor and connections are closed and null is returned.
	 */
	public String GetNextOfflineQuery(String SQL) {

		if (cs == null) {
			cs = sqliteDB_2.dbhand.GetConnection().rawQuery(SQL, null);

		}
		if (cs.moveToNext())
			return cs.getString(2);
		else {
			if (cs != null) {
				System.out.println("transaction ended");
				cs.close();
				cs = null;
				CloseDb();
			}
		}
		return null;

	}

	/**
	 * Set to 1 by getReplyBuff when a write throws SQLException, which selects ErrorCode#2 over
	 * ErrorCode#0.
	 */
	int flag = 0;

	/**
	 * Values are flattened row by row: 2 rows with arr {a,b} give [a1,b1,a2,b2].
	 */
	public List fireSelect(String SQL, String arr[]) {
		List<String> data = new ArrayList<String>();
		Cursor c = sqliteDB_2.dbhand.GetConnection().rawQuery(SQL, null);
		String d = "";

		while (c.moveToNext()) {

			for (int i = 0; i < arr.length; i++) {
				d = c.getString(c.getColumnIndex(arr[i]));
				System.out.println("d=" + d);
				data.add(d);

			}

		}
		c.close();

		return data;

	}

	/**
	 * SQL not starting with lowercase insert, delete or update runs as rawQuery with pme.args
	 * bound. Writes return true even when execSQL throws, and the error shows only in Reply_Buff.
	 */
	public boolean getReplyBuff(String SQL) {
		Cursor c = null;
		boolean returnValue = false;
		String rep_seg = "";
		if (!SQL.startsWith("insert") && !SQL.startsWith("delete")
				&& !SQL.startsWith("update")) {
			c = sqliteDB_2.dbhand.GetConnection().rawQuery(SQL, pme.args.toArray(new String[0]));
		} else {
			flag = 0;
			try {
				sqliteDB_2.dbhand.GetConnection().execSQL(SQL, pme.args.toArray());
				if (db.isOpen()) {
					db.close();
					System.out.println("Closed DB In reply buff");

				}
				if (sqliteDB_2.dbhand.GetConnection().isOpen()) {
					sqliteDB_2.dbhand.GetConnection().close();

					System.out.println("Closed DBhand In reply buff");

				}

			}

			catch (SQLException e) {
				flag = 1;
				System.out.println("Query Error=" + e.getMessage());
			}
			returnValue = true;
		}

		if (returnValue == false && c == null) {
			pme.Reply_Buff = "ErrorCode#2";
		}

		else {
			// Keys from getDict are sorted, and the column read is the text after the last '_'.
			// Example: key "1_id", table t, delim "." and rec_index 0 give "record#1&t.1_id#5".
			if ((pme.operation == parseMakeExecute.DB_OP.SELECT)
					|| pme.operation == parseMakeExecute.DB_OP.SELECT2) {
				List<String> keys = new ArrayList<String>(pme.getDict.keySet());

				Collections.sort(keys);

				String rep_buff = "";

				int sz = keys.size();
				int rec = rec_index;
				pme.Reply_Buff = "";

				while (c.moveToNext()) {
					rep_seg = "";
					rec++;
					for (int i = 0; i < sz; i++) {
						String k1 = keys.get(i);
						String arrval[] = k1.split("_");
						String d = c.getString(c.getColumnIndex(arrval[arrval.length - 1]));
						// pme.delim is a regex (makePowerTlv passes it to split), so backslashes
						// are stripped for literal output.
						String delim = pme.delim.replace("\\", "");
						rep_seg += "&" + pme.tablename + delim + k1 + "#" + d;
					}


					System.out.println("rep_seg=" + rep_seg);

					rep_seg = "record#" + rec + rep_seg;

					// Only the batch's first record omits the leading '&'. In later segments
					// rep_buff starts with '&', which joins cleanly when get_from_db concatenates
					// segments.
					if (rec == 1)
						rep_buff = rep_seg;
					else
						rep_buff += "&" + rep_seg;

					returnValue = true;
				}

				pme.Reply_Buff = rep_buff;
				System.out.println("rep_Buff=" + rep_buff);
				rec_index = rec;

			} else {
				if (flag == 1)
					pme.Reply_Buff = "ErrorCode#2";
				else
					pme.Reply_Buff = "ErrorCode#0";
			}

		}
		// The cursor and all connections are closed after every read, so the data survives only in
		// Reply_Buff.
		if (c != null) {
			System.out.println("transaction ended");
			c.close();
			CloseDb();

		}
		pme.cond_insert_str = "";

		if (returnValue) {
			System.out.println("DB SUCESS");
		} else {

			System.out.println("DB FAILED");
		}

		return returnValue;
	}

	static String arr[] = new String[500];

	/**
	 * Turns a reply back into '~' separated request segments. The input must start with a record
	 * token, since fields append to arr[rec]. "record#1&t.1_id#5&t.2_n#x&record#2&t.1_id#6"
	 * becomes "t.id#'5'&t.n#'x'&~t.id#'6'": ordinals are dropped and values are single-quoted.
	 */
	static String makePowerTlv(String TLV) {

		String tlv = "";
		String tlv2[] = TLV.split("&");

		int i, rec = -1;

		int len = tlv2.length;
		arr = new String[len];
		for (i = 0; i < arr.length; i++) {
			arr[i] = "";
		}

		for (i = 0; i < len; i++) {

			if (tlv2[i].contains("record")) {

				rec++;
				arr[rec] = "";

				if (rec != 0) {
					tlv += arr[rec - 1] + "~";
				}

				continue;
			}
			String tokens[] = tlv2[i].split("_");

			String tablename = tokens[0].split(pme.delim)[0];
			String val[] = tokens[1].split("#");

			val[0] = val[0] + "#'" + val[1] + "'";
			String delim = pme.delim.replace("\\", "");
			if (i < len - 1)
				arr[rec] += tablename + delim + val[0] + "&";
			else
				arr[rec] += tablename + delim + val[0];

		}
		if (arr[rec] != null)
			tlv += arr[rec];

		return tlv;
	}

	/**
	 * Builds "TLV#?" followed by one "&table<delim>tag_key_?…#=value" element per insertDict key
	 * in sorted order. The first element uses "_?#=" and the others use "_?$#=".
	 */
	public String getInsertToSelectSegment(String TLV) {
		String sel_str = TLV + "#";

		sel_str = sel_str + "?";

		SortedSet<String> keys = new TreeSet<String>(pme.insertDict.keySet());

		String delim = "";

		String tableElement = "";
		Iterator<String> it = keys.iterator();
		delim = pme.delim.replace("\\", "");
		for (int i = 0; i < keys.size(); i++) {
			String key = it.next();
			String val = pme.insertDict.get(key).toString();
			if (i + 1 == 1)
				tableElement = pme.tablename + delim + (i + 1) + "_" + key
						+ "_?#=" + val;
			else if (i + 1 > 9) {
				// positions past 9 are tagged with letters so they keep sorting after the digits
				char ch = (char) ((i + 1) - 9 + 97);
				String str1 = "";
				// Position 10 gives 'b' and tag "9b", and 34 gives "9z". Position 35 gives char
				// 123, so r=1 and q=1, producing "bb".
				if (ch > 'z') {

					int r = ch / 73;
					int q = (ch % 122) % 25;
					ch = (char) (97 + r);
					char ch1 = (char) (97 + q);

					str1 = Character.toString(ch) + Character.toString(ch1);

				} else
					str1 = "9" + Character.toString(ch);
				tableElement = pme.tablename + delim + str1 + "_" + key
						+ "_?$#=" + val;
			}
			else {

				tableElement = pme.tablename + delim + (i + 1) + "_" + key
						+ "_?$#=" + val;
			}

			sel_str += "&" + tableElement;

		}
		return sel_str;
	}

	/**
	 * These operation setters and the is… checks below forward to pme, whose current operation
	 * PostDBExec and getReplyBuff branch on.
	 */
	public boolean setDeleteOp() {
		return pme.setOperationDelete();

	}

	public boolean setSelectOp() {
		return pme.setOperationSelect();

	}

	public boolean setInsertOp() {
		return pme.setOperationInsert();

	}

	public boolean setUpdateOp() {
		return pme.setOperationUpdate();
	}

	public boolean isSelectOperation() {
		return pme.isSelect();
	}

	public boolean isInsertOperation() {
		return pme.isInsert();
	}

	public boolean isUpdateOperation() {
		return pme.isUpdate();
	}

	public boolean isDeleteOperation() {
		return pme.isDelete();
	}

	/**
	 * For a select, rebuilds request segments from the reply and reruns them. For a write, only
	 * stores a select segment built from keyStr in newTlv. Returns false when no operation is set.
	 */
	public boolean PostDBExec(String TLV) {
		boolean ret = false;
		System.out.println("PostDBExec = operation=" + pme.operation);
		if (pme.isSelect()) {
			newTlv = makePowerTlv(TLV);
			get_from_db(newTlv);
			ret = true;
		} else if (pme.isInsert() || pme.isUpdate() || pme.isDelete()) {
			newTlv = getInsertToSelectSegment(keyStr);
			ret = true;
		}
		return ret;
	}

	public void ShutDownDB() {
		super.close();
		if (db != null)
			db.close();
	}

	/**
	 * Returns true and does nothing when the file exists. Otherwise creates it and runs each
	 * schema line in lowercase through dbhand.SendQuery, which targets DB_NAME_PATH.
	 */
	public boolean CreateDBAcademicSchema(String DbUrl) {
		boolean flag = CheckSchemaExits(DbUrl);
		if (flag) {
			return true;
		} else {
			SQLiteDatabase db = SQLiteDatabase
					.openOrCreateDatabase(DbUrl, null);
			for (String s : schema) {
				System.out.println("Sql in upper case-->" + s);
				System.out.println("Sql in Lower case-->" + s.toLowerCase());
				sqliteDB_2.dbhand.SendQuery(s.toLowerCase());

			}
			db.close();
			return false;

		}

	}

	/**
	 * Checks only that the file exists, not that any tables are present.
	 */
	public boolean CheckSchemaExits(String Db_name) {
		boolean flag = false;
		File f = new File(Db_name);
		if (f.exists()) {
			flag = true;
		}
		return flag;

	}

	public static void main(String[] args) {

	}

}
