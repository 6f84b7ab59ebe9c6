/*
 * Wraps one SQLite database, built through DatabaseHelper, behind lookups, list queries and
 * generic insert, update and delete calls for BLE connections, system and user profiles, profile
 * position records and a game list. Data methods call open first, which reuses the handle while it
 * is open or builds a new helper and writable handle otherwise. Most of them end with close in a
 * finally block, so the database stays open only for one call. Read methods copy cursor columns
 * into model objects, print and swallow exceptions, and return whatever was built, often an empty
 * object or list.
 */
package com.ralmenix.device_manager.androidapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.LabeledCounter;
import com.ralmenix.device_manager.androidapp.profile.ProductInfo;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {
	/**
	 * Shared handle reused across calls; open replaces it when it is null or closed, and close
	 * shuts it but keeps the reference, so isOpen, not null, tells whether it can be used.
	 */
	public SQLiteDatabase database;  
	/**
	 * Rebuilt by each open that needs a new handle and cleared by close; recreateTables relies on
	 * the open just before it having set this.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Context handed to DatabaseHelper on each reopen; the class passes this field to open and
	 * close, which take their own context parameter.
	 */
	Context context;
	public DatabaseAccess(Context context) {
		this.context=context;
	}

	/**
	 * Applies the update with the given WHERE clause and ? arguments and returns the number of
	 * rows changed, 0 when none match. It opens the database but does not close it, so the
	 * updateBy wrappers and upsertByMacAddress close afterwards; inside those wrappers open does
	 * nothing because the handle is already open.
	 */
	public int updateRows(String tableName,ContentValues cv, String whereClause,
			String[] whereArgs) {
		int i = 0;
		open(context);
		i = database.update(tableName, cv, whereClause, whereArgs);
		return i;
	}

	/**
	 * Copies every matching row into the same object, so the last row read wins, and with no match
	 * the new DeviceConfig comes back unfilled. deviceType is a text column, so the number is
	 * written into the SQL in quotes, e.g. 2 becomes deviceType='2'. The id column is not copied
	 * here.
	 */
	public DeviceConfig findSysProfileByNameAndType(String name, int deviceType) {
		DeviceConfig profile = new DeviceConfig();
		try {
			open(context);
			String sql = "SELECT * FROM tSysprofile where name=? and deviceType='"+deviceType
					+ "'";
			Cursor cursor = database.rawQuery(sql, new String[]{name});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					profile.setName(cursor
							.getString(cursor.getColumnIndex("name")));
					profile.setPrefrenceName(cursor.getString(cursor
							.getColumnIndex("prefrenceName")));
					profile.setState(cursor.getInt(cursor
							.getColumnIndex("state")));
					profile.setDeviceType(cursor.getInt(cursor
							.getColumnIndex("deviceType")));
					profile.setFlag(cursor
							.getInt(cursor.getColumnIndex("flag")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return profile;
	}
	
	/**
	 * Lists user profiles of one device type, newest id first, building a new ReportEntry per row
	 * so every row is kept; an empty list comes back when nothing matches or the query fails.
	 */
	public List<ReportEntry> listProfilesByDeviceType(int deviceType) {
		List<ReportEntry> rows = new ArrayList<ReportEntry>();
		try {
			open(context);
			String sql = "SELECT * FROM tProfile where deviceType='" + deviceType +"' order by id desc";
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ReportEntry row = new ReportEntry();
					row.setRecordId(cursor.getLong(cursor.getColumnIndex("id")));
					row.setTitle(cursor.getString(cursor.getColumnIndex("name")));
					row.setPath(cursor.getString(cursor.getColumnIndex("path")));
					row.setType(cursor.getInt(cursor.getColumnIndex("type")));
					row.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
					row.setPrefrenceName(cursor.getString(cursor.getColumnIndex("prefrenceName")));
					row.setImageName(cursor.getString(cursor.getColumnIndex("imageName")));
					row.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
					row.setGame(cursor.getString(cursor.getColumnIndex("game")));
					row.setProfilePos(cursor.getLong(cursor.getColumnIndex("profilePos")));
					row.setState(cursor.getInt(cursor.getColumnIndex("state")));
					rows.add(row);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return rows;
	}
	
	/**
	 * Returns only rows with an id above lastid, in ascending order, e.g. lastid 5 yields ids 6, 7
	 * and so on in that order.
	 */
	public List<ReportEntry> listProfilesAfterId(long lastid) {
		List<ReportEntry> rows = new ArrayList<ReportEntry>();
		try {
			open(context);
			String sql = "SELECT * FROM tProfile where id >'" + lastid +"' order by id asc";
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ReportEntry row = new ReportEntry();
					row.setRecordId(cursor.getLong(cursor.getColumnIndex("id")));
					row.setTitle(cursor.getString(cursor.getColumnIndex("name")));
					row.setPath(cursor.getString(cursor.getColumnIndex("path")));
					row.setType(cursor.getInt(cursor.getColumnIndex("type")));
					row.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
					row.setPrefrenceName(cursor.getString(cursor.getColumnIndex("prefrenceName")));
					row.setImageName(cursor.getString(cursor.getColumnIndex("imageName")));
					row.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
					row.setGame(cursor.getString(cursor.getColumnIndex("game")));
					row.setProfilePos(cursor.getLong(cursor.getColumnIndex("profilePos")));
					row.setState(cursor.getInt(cursor.getColumnIndex("state")));
					rows.add(row);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return rows;
	}
	
	/**
	 * Runs createTables on the open database; because every statement uses IF NOT EXISTS, only
	 * missing tables are added and existing tables and rows stay as they are.
	 */
	public void recreateTables(){
		open(context);
		dbHelper.createTables(database);
		close(context);
	}

	/**
	 * Reopens only when needed, so nested calls share one handle; getWritableDatabase runs
	 * DatabaseHelper.onCreate when the database file is first created.
	 */
	public void open(Context context) {
		if(database == null || !database.isOpen()){
			dbHelper = new DatabaseHelper(context);
			database = dbHelper.getWritableDatabase();			
		}
	}

	/**
	 * A null WHERE clause deletes every row of the table; the table itself remains.
	 */
	public void clearTable( String table) {
		open(context);
		try{
			database.delete(table, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(context);
		}
	}

	public void insertRow(String table, ContentValues values){
		open(context);
		database.insert(table, null, values);
		close(context);
	}
	
	/**
	 * The int id is bound as text, e.g. 7 binds '7'; updateByLongId and updateLongIdRow do the
	 * same for long ids.
	 */
	public void updateByIntId(String table, ContentValues values,int id) {
		open(context);
		updateRows(table, values, "id=?", new String[]{String.valueOf(id)});
		close(context);
	}
	
	public void updateByLongId(String table, ContentValues values,long id) {
		open(context);
		updateRows(table, values, "id=?", new String[]{String.valueOf(id)});
		close(context);
	}
	
	public void updateByStringId(String table, ContentValues values,String id) {
		open(context);
		updateRows(table, values, "id=?", new String[]{id});
		close(context);
	}


	// Updates the row with the given MAC address if a BLE connection exists for it, otherwise inserts.
	public void upsertByMacAddress(String table, ContentValues values,
			String keyName, String keyValue) {
		// hasBleConnection closes the database in its finally block, so the following updateRows
		// or insertRow reopens it through open. The existence check always looks in tBleConnect,
		// and the update matches the macaddress column against keyValue.
		open(context);
		if(hasBleConnection(keyValue))
			updateRows(table, values, "macaddress=?", new String[]{keyValue});
		else
			insertRow(table, values);
		close(context);
	}

	/**
	 * iconField is passed as the whole WHERE clause, so it must contain one ? placeholder for
	 * iconValue, e.g. "name=?".
	 */
	public void deleteWhere(String table, String iconField, String iconValue) {
		open(context);
		database.delete(table, iconField, new String[]{iconValue});
		close(context);
	}
	
	/**
	 * Returns true as soon as one row with this macaddress is read, closing the cursor first; the
	 * finally block still closes the database before the value is returned. No match, a null
	 * cursor or an exception yields false.
	 */
	public Boolean hasBleConnection(String macAddress){
		try{
			open(context);
			String sql = "SELECT * FROM tBleConnect where macaddress=?";
			Cursor cursor = database.rawQuery(sql, new String[]{macAddress});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					cursor.close();
					return true;
				}
				cursor.close();
			}			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(context);
		}
		return false;
	}
	
	/**
	 * Lists every stored BLE connection in the table's own order, reading lastcontime as text.
	 */
	public List<ProductInfo> listBleConnections() {
		List<ProductInfo> rows = new ArrayList<ProductInfo>();
		try {
			open(context);
			Cursor cursor = database.rawQuery("SELECT * FROM tBleConnect ", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ProductInfo row = new ProductInfo();
					row.setMacAddress(cursor.getString(cursor.getColumnIndex("macaddress")));
					row.setName(cursor.getString(cursor.getColumnIndex("name")));
					row.setLastConnectTime(cursor.getString(cursor.getColumnIndex("lastcontime")));
					row.setState(cursor.getInt(cursor.getColumnIndex("state")));
					rows.add(row);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return rows;
	}
	
	/**
	 * deviceType 3 drops the filter and returns all system profiles. id is a text column, so
	 * cast(id as int) makes the order numeric: ids '2', '10', '9' come back as 2, 9, 10 instead of
	 * the text order '10', '2', '9'.
	 */
	public List<DeviceConfig> listSysProfilesByDeviceType(int deviceType) {
		List<DeviceConfig> rows = new ArrayList<DeviceConfig>();
		try {
			open(context);
			String sql = "SELECT * FROM tSysprofile where deviceType='" + deviceType +"'order by cast(id as int) asc";
			if(deviceType == 3){
				sql = "SELECT * FROM tSysprofile order by cast(id as int) asc";
			}
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DeviceConfig row = new DeviceConfig();
					row.setName(cursor.getString(cursor.getColumnIndex("name")));
					row.setId(cursor.getInt(cursor.getColumnIndex("id")));
					row.setPrefrenceName(cursor.getString(cursor.getColumnIndex("prefrenceName")));
					row.setState(cursor.getInt(cursor.getColumnIndex("state")));
					row.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
					row.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
					rows.add(row);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return rows;
	}

	/**
	 * Closes only an open handle and drops the helper; database keeps its closed instance, which
	 * open detects through isOpen. Calling it when the database is already closed does nothing.
	 */
	public void close(Context context) {
		if (database != null && database.isOpen()) {
			database.close();
			dbHelper = null;
		}
	}	

	public void updateLongIdRow(String table, ContentValues values, long id){
		open(context);
		updateRows(table, values, "id=?", new String[]{String.valueOf(id)});
		close(context);
	}
	
	/**
	 * Updates rows keyed by the prfix column, which the tNewXoneProfilePos and
	 * tNewKeyboardProfilePos tables carry.
	 */
	public void updateByPrfix(String table, ContentValues values, String prfix){
		open(context);
		updateRows(table, values, "prfix=?", new String[]{prfix});
		close(context);
	}

	/**
	 * Reads the local position record; with several rows the last one wins, and with none the
	 * EventRecord keeps its defaults. nowPosition is read with getInt and widened to long.
	 */
	public EventRecord getLocalProfilePosition() {
		EventRecord event = new EventRecord();
		try {
			open(context);
			Cursor cursor = database.rawQuery("SELECT * FROM tLocalProfilePos", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					event.setId(cursor.getInt(cursor.getColumnIndex("id")));
					event.setNowPosition((long)cursor.getInt(cursor.getColumnIndex("nowPosition")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return event;
	}

	/**
	 * Copies id, deletePosition, prfix and nowPosition from the last matching row; with no match
	 * every field, prfix included, stays unset.
	 */
	public EventRecord getNewXoneProfilePosition(String prfix) {
		EventRecord event = new EventRecord();
		try {
			open(context);
			String sql = "SELECT * FROM tNewXoneProfilePos where prfix=?";
			Cursor cursor = database.rawQuery(sql, new String[]{prfix});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					event.setId(cursor.getInt(cursor.getColumnIndex("id")));
					event.setDeletePosition(cursor
							.getString(cursor.getColumnIndex("deletePosition")));
					event.setPrfix(cursor.getString(cursor
							.getColumnIndex("prfix")));
					event.setNowPosition((long)cursor.getInt(cursor
							.getColumnIndex("nowPosition")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return event;
	}

	/**
	 * Returns the system profile with flag 1 for the device type, the last match winning; like
	 * findSysProfileByNameAndType it does not copy id.
	 */
	public DeviceConfig findFlaggedSysProfile(int deviceType) {
		DeviceConfig profile = new DeviceConfig();
		try {
			open(context);
			String sql = "SELECT * FROM tSysprofile where flag='1'" + "and deviceType='" + deviceType
					+ "'";
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					profile.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					profile.setPrefrenceName(cursor.getString(cursor
							.getColumnIndex("prefrenceName")));
					profile.setState(cursor.getInt(cursor
							.getColumnIndex("state")));
					profile.setDeviceType(cursor.getInt(cursor
							.getColumnIndex("deviceType")));
					profile.setFlag(cursor
							.getInt(cursor.getColumnIndex("flag")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return profile;
	}

	/**
	 * In tProfile name is the primary key, so there at most one row changes.
	 */
	public void updateByName(String table, ContentValues values, String keyValue){
		open(context);
		updateRows(table, values, "name=?", new String[]{keyValue});
		close(context);
	}

	public EventRecord getNewXoneProfilePositionByPrfix(String prfix) {
		EventRecord event = new EventRecord();
		try {
			open(context);
			String sql = "SELECT * FROM tNewXoneProfilePos where prfix=?";
			Cursor cursor = database.rawQuery(sql, new String[]{prfix});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					event.setId(cursor.getInt(cursor.getColumnIndex("id")));
					event.setDeletePosition(cursor
							.getString(cursor.getColumnIndex("deletePosition")));
					// Unlike getNewXoneProfilePosition, prfix comes from the argument, so it is
					// set even when no row matches.
					event.setPrfix(prfix);
					event.setNowPosition((long)cursor.getInt(cursor
							.getColumnIndex("nowPosition")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return event;
	}
	
	/**
	 * Builds one LabeledCounter per game, sorted by GameName ascending.
	 */
	public List<LabeledCounter> listGames() {
		List<LabeledCounter> items = new ArrayList<LabeledCounter>();
		try {
			open(context);
			String sql="SELECT * FROM tGameLib order by GameName asc";
			Cursor cursor = database.rawQuery(sql,null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					LabeledCounter item = new LabeledCounter();
					item.setType(cursor.getInt(cursor.getColumnIndex("type")));
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setGameName(cursor.getString(cursor.getColumnIndex("GameName")));
					items.add(item);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return items;
	}

	/**
	 * Same lookup as getNewXoneProfilePosition, run against the keyboard position table.
	 */
	public EventRecord getNewKeyboardProfilePosition(String prfix) {
		EventRecord event = new EventRecord();
		try {
			open(context);
			String sql = "SELECT * FROM tNewKeyboardProfilePos where prfix=?";
			Cursor cursor = database.rawQuery(sql, new String[]{prfix});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					event.setId(cursor.getInt(cursor.getColumnIndex("id")));
					event.setDeletePosition(cursor
							.getString(cursor.getColumnIndex("deletePosition")));
					event.setPrfix(cursor.getString(cursor
							.getColumnIndex("prfix")));
					event.setNowPosition((long)cursor.getInt(cursor
							.getColumnIndex("nowPosition")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return event;
	}
	
	public EventRecord getNewKeyboardProfilePositionByPrfix(String prfix) {
		EventRecord event = new EventRecord();
		try {
			open(context);
			String sql = "SELECT * FROM tNewKeyboardProfilePos where prfix=?";
			Cursor cursor = database.rawQuery(sql, new String[]{prfix});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					event.setId(cursor.getInt(cursor.getColumnIndex("id")));
					event.setDeletePosition(cursor
							.getString(cursor.getColumnIndex("deletePosition")));
					// As in getNewXoneProfilePositionByPrfix, prfix is taken from the argument
					// and is set even when no row matches.
					event.setPrfix(prfix);
					event.setNowPosition((long)cursor.getInt(cursor
							.getColumnIndex("nowPosition")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return event;
	}

	/**
	 * name is the primary key of tProfile, so at most one row matches; with none the returned
	 * ReportEntry keeps its defaults.
	 */
	public ReportEntry findProfileByName(String name) {
		ReportEntry row = new ReportEntry();
		try {
			open(context);
			String sql = "SELECT * FROM tProfile where name=?";
			Cursor cursor = database.rawQuery(sql, new String[]{name});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					row.setRecordId(cursor.getLong(cursor.getColumnIndex("id")));
					row.setTitle(cursor.getString(cursor.getColumnIndex("name")));
					row.setPath(cursor.getString(cursor.getColumnIndex("path")));
					row.setType(cursor.getInt(cursor.getColumnIndex("type")));
					row.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
					row.setPrefrenceName(cursor.getString(cursor.getColumnIndex("prefrenceName")));
					row.setImageName(cursor.getString(cursor.getColumnIndex("imageName")));
					row.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
					row.setGame(cursor.getString(cursor.getColumnIndex("game")));
					row.setProfilePos(cursor.getLong(cursor.getColumnIndex("profilePos")));
					row.setState(cursor.getInt(cursor.getColumnIndex("state")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return row;
	}
	
	/**
	 * Returns -1 when no row matches or the query fails; with several rows the last one's type is
	 * kept.
	 */
	public int getGameType(String gameName){
		int type = -1;
		try {
			open(context);
			String sql="SELECT * FROM tGameLib where GameName=?";
			Cursor cursor = database.rawQuery(sql,new String[]{gameName});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					type = cursor.getInt(cursor.getColumnIndex("type"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(context);
		}
		return type;
	}
}
