/*
 * Reads and changes device profiles and game entries stored in one SQLite database, which is
 * reached through ProfileDatabaseHelper. Each data method opens a connection with openDatabase,
 * runs one statement, and calls closeDatabase before it returns, so a connection is not held
 * between calls. Queries are built by string concatenation and filtered by the shared static
 * CodeMapper.selectedCode, and TableNames picks the profile or game table to read. Readers copy
 * cursor columns into DevicePacket, ExtendedPacket or ConfigPacket objects: list readers make one
 * object per row, and single readers fill one object from the last row read. Read errors are
 * printed and swallowed, so callers get whatever was gathered before the failure.
 */
package com.ralmenix.device_manager.newapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance can serve many calls, because each call opens a fresh connection when the stored
 * one is missing or closed.
 */
public class ProfileDao {
    /**
     * The context given at construction is the one that data methods pass to openDatabase, so the
     * database it opens is tied to this context and not to any context argument of closeDatabase.
     */
    Context context;
    /**
     * Public, but between calls it is either null (before the first call) or a handle that
     * closeDatabase has already closed; it is usable only inside a data method, between its open
     * and its close.
     */
    public SQLiteDatabase db;
    /**
     * Set to null on close and rebuilt on every open, so it is only valid right after
     * openDatabase, which is how resetTables relies on it.
     */
    ProfileDatabaseHelper dbHelper;

    public ProfileDao(Context context) {
        this.context = context;
    }

    /**
     * The context argument is not read. Only an open handle is closed, and db is not cleared, so
     * the field keeps a closed handle that openDatabase later detects through isOpen; calling this
     * twice in a row does nothing the second time.
     */
    public void closeDatabase(Context context) {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
                dbHelper = null;
            }
        }
    }


    /**
     * 开启数据库连接
     *
     * @param context
     */
    public void openDatabase(Context context) {
        // Both a null and a closed handle lead to a new helper and a new writable connection,
        // which is why closeDatabase can leave a closed handle behind.
        if (db == null || !db.isOpen()) {
            dbHelper = new ProfileDatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
        }
    }

    public void insert(String tableName, ContentValues contentValues) {
        openDatabase(context);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the value is dropped
        // here, so the caller cannot tell whether a row was added.
        db.insert(tableName, null, contentValues);
        closeDatabase(context);
    }

    /**
     * Returns the number of rows changed. The connection is closed again before returning.
     */
    public int update(String table, ContentValues contentValues, String whereWord, String[] whereValue) {
        openDatabase(context);
        try {
            // The row count is computed before the finally block closes the connection, so the
            // value returned is still valid after the close.
            return db.update(table, contentValues, whereWord, whereValue);
        } finally {
            closeDatabase(context);
        }
    }


    public void deleteWhere(String tableName, String whereCondition, String value) {
        openDatabase(context);
        // The single value is wrapped in a one-element array, so whereCondition is expected to
        // hold one ? placeholder that this value fills.
        db.delete(tableName, whereCondition, new String[]{value});
        closeDatabase(context);
    }


    /*删除数据*/
    public void deleteWhere(String tableName, String whereCondition, String[] value) {
        openDatabase(context);
        try {

            // An exception from the delete is printed and not rethrown, and no count is returned,
            // so a failed delete looks the same to the caller as a successful one.
            db.delete(tableName, whereCondition, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }

    }

    /**
     * 根据模式获取所有配置
     *
     * @param mode
     * @return
     */
    public List<DevicePacket> getProfilesByMode(int mode) {
        String query = null;
        Cursor cursor = null;
        List<DevicePacket> devicePackets = new ArrayList<>();
        try {
            openDatabase(context);
            /*类型为100代表任意即查询所有类型*/
            if (mode == 100) {
                // Casting id to int sorts by number, so ids 2 and 10 come out as 2 then 10 instead
                // of the text order 10 then 2.
                query = "SELECT * FROM tDeviceProfile order by cast(id as int) asc";
            } else {
                // Otherwise a row must match both the selected device code and the given mode,
                // with each value placed inside single quotes.
                query = "SELECT * FROM tDeviceProfile where DeviceType='" + CodeMapper.selectedCode + "'and ModeType="
                        + "'" + mode + "'" + "order by cast(id as int) asc";
            }
            // No bind arguments are passed, since every value is already written into the query
            // text.
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A fresh packet per row keeps the list entries independent of one another.
                    DevicePacket resultPacket = new DevicePacket();
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setFlag(cursor.getInt(cursor.getColumnIndex("Flag")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setModeType(cursor.getInt(cursor.getColumnIndex("ModeType")));
                    devicePackets.add(resultPacket);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        // With no matching rows, or after a caught error, the list is empty or partly filled, but
        // never null.
        return devicePackets;
    }

    /**
     * 根据名称获取某种配置
     *
     * @param name
     * @param mode
     * @return
     */
    public ExtendedPacket getProfileByName(String name, int mode) {
        String query = null;
        Cursor cursor = null;
        ExtendedPacket resultPacket = new ExtendedPacket();
        // Doubling each single quote keeps the name inside the SQL literal, for example Bob's
        // becomes 'Bob''s'. A null name throws NullPointerException here, before the try, so it
        // reaches the caller.
        name = name.replace("'", "''");
        try {
            openDatabase(context);
            // The mode argument picks the profile table, and rows are further limited to the
            // selected device code and the exact profile name.
            query = "SELECT * FROM " + TableNames.getLocalProfileTableForType(mode) + " where DeviceType='" + CodeMapper.selectedCode + "' and ProfileName=" +
                    "'" + name + "'" + " order by Id asc";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                // The same packet is overwritten on each row, and because rows are sorted by Id
                // ascending, the highest matching Id wins: with matches at Id 3 and 7, the result
                // holds row 7.
                while (cursor.moveToNext()) {
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setType(cursor.getInt(cursor.getColumnIndex("Type")));
                    resultPacket.setGame(cursor.getString(cursor.getColumnIndex("Game")));
                    resultPacket.setProfilePos(cursor.getInt(cursor.getColumnIndex("ProfilePos")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setState(cursor.getInt(cursor.getColumnIndex("State")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        // When nothing matches, this is the packet as constructed, with no setter called, so
        // callers must check its fields rather than test for null.
        return resultPacket;
    }

    public ConfigPacket getGameInfoByName(String gameName) {
        // The same quote doubling as in getProfileByName; a null gameName throws here, outside the
        // try.
        gameName = gameName.replace("'","''");
        String query = null;
        Cursor cursor = null;
        ConfigPacket resultPacket = new ConfigPacket();
        try {
            openDatabase(context);
            // There is no ORDER BY, so if several rows share the name, the one SQLite happens to
            // return last fills the result.
            query = "SELECT * FROM " + TableNames.getGameLibTable() + " where GameName=" + "'" + gameName + "'";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setGameName(cursor.getString(cursor.getColumnIndex("GameName")));
                    resultPacket.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
                    resultPacket.setPs4(cursor.getInt(cursor.getColumnIndex("PS4")));
                    resultPacket.setPs4NowPos(cursor.getInt(cursor.getColumnIndex("PS4_NowPos")));
                    resultPacket.setPs4DeletePos(cursor.getString(cursor.getColumnIndex("PS4_DeletePos")));
                    resultPacket.setPs3(cursor.getInt(cursor.getColumnIndex("PS3")));
                    resultPacket.setPs3NowPos(cursor.getInt(cursor.getColumnIndex("PS3_NowPos")));
                    resultPacket.setPs3DeletePos(cursor.getString(cursor.getColumnIndex("PS3_DeletePos")));
                    resultPacket.setXinput(cursor.getInt(cursor.getColumnIndex("XINPUT")));
                    resultPacket.setXinputNowPos(cursor.getInt(cursor.getColumnIndex("XINPUT_NowPos")));
                    resultPacket.setXinputDeletePos(cursor.getString(cursor.getColumnIndex("XINPUT_DeletePos")));
                    resultPacket.setKeyboard(cursor.getInt(cursor.getColumnIndex("KEYBOARD")));
                    resultPacket.setKeyboardNowPos(cursor.getInt(cursor.getColumnIndex("KEYBOARD_NowPos")));
                    resultPacket.setKeyboardDeletePos(cursor.getString(cursor.getColumnIndex("KEYBOARD_DeletePos")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return resultPacket;
    }

    /**
     * 获取所有游戏信息
     *
     * @return
     */
    public List<ConfigPacket> getAllGameInfo() {
        String query;
        Cursor cursor = null;
        ConfigPacket resultPacket;
        List<ConfigPacket> configPacketList = new ArrayList<>();
        try {
            openDatabase(context);
            // The filter leaves out the row with Id 1, and the rest are sorted by GameName.
            query = "SELECT * FROM " + TableNames.getGameLibTable() + " where Id > '1' " + " order by GameName asc";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A new packet per row, unlike the single-game readers, which reuse one
                    // packet.
                    resultPacket = new ConfigPacket();
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setGameName(cursor.getString(cursor.getColumnIndex("GameName")));
                    resultPacket.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
                    resultPacket.setPs4(cursor.getInt(cursor.getColumnIndex("PS4")));
                    resultPacket.setPs4NowPos(cursor.getInt(cursor.getColumnIndex("PS4_NowPos")));
                    resultPacket.setPs4DeletePos(cursor.getString(cursor.getColumnIndex("PS4_DeletePos")));
                    resultPacket.setPs3(cursor.getInt(cursor.getColumnIndex("PS3")));
                    resultPacket.setPs3NowPos(cursor.getInt(cursor.getColumnIndex("PS3_NowPos")));
                    resultPacket.setPs3DeletePos(cursor.getString(cursor.getColumnIndex("PS3_DeletePos")));
                    resultPacket.setXinput(cursor.getInt(cursor.getColumnIndex("XINPUT")));
                    resultPacket.setXinputNowPos(cursor.getInt(cursor.getColumnIndex("XINPUT_NowPos")));
                    resultPacket.setXinputDeletePos(cursor.getString(cursor.getColumnIndex("XINPUT_DeletePos")));
                    resultPacket.setKeyboard(cursor.getInt(cursor.getColumnIndex("KEYBOARD")));
                    resultPacket.setKeyboardNowPos(cursor.getInt(cursor.getColumnIndex("KEYBOARD_NowPos")));
                    resultPacket.setKeyboardDeletePos(cursor.getString(cursor.getColumnIndex("KEYBOARD_DeletePos")));
                    configPacketList.add(resultPacket);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return configPacketList;
    }

    /**
     * 根据id获取配置
     *
     * @param id
     * @return
     */
    public DevicePacket getProfileById(int id) {
        String query = null;
        Cursor cursor = null;
        DevicePacket resultPacket = new DevicePacket();
        try {
            openDatabase(context);
            // The DeviceType filter means an id stored under another device code yields an
            // unfilled packet, not that row.
            query = "SELECT * FROM tDeviceProfile where DeviceType='" + CodeMapper.selectedCode + "' and Id=" + "'" + id + "'";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setFlag(cursor.getInt(cursor.getColumnIndex("Flag")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setModeType(cursor.getInt(cursor.getColumnIndex("ModeType")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return resultPacket;
    }

    /**
     * 获取某模式下的激活配置
     *
     * @param mode
     * @return
     */
    public DevicePacket getActiveProfile(int mode) {
        String query = null;
        Cursor cursor = null;
        DevicePacket resultPacket = new DevicePacket();
        try {
            openDatabase(context);
            // Rows with Flag 1 count as active for the mode; if more than one is flagged, the last
            // one read fills the result, and with no ORDER BY that order is up to SQLite.
            query = "SELECT * FROM tDeviceProfile where DeviceType='" + CodeMapper.selectedCode + "' and ModeType=" + "'" + mode + "'" + " and Flag='1'";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setFlag(cursor.getInt(cursor.getColumnIndex("Flag")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setModeType(cursor.getInt(cursor.getColumnIndex("ModeType")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return resultPacket;
    }

    public ConfigPacket getGameInfoById(int id) {
        String query = null;
        Cursor cursor = null;
        ConfigPacket resultPacket = new ConfigPacket();
        try {
            openDatabase(context);
            // The game table lookup has no DeviceType filter, so the same id gives the same game
            // whatever device code is selected.
            query = "SELECT * FROM " + TableNames.getGameLibTable() + " where Id=" + "'" + id + "'";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setGameName(cursor.getString(cursor.getColumnIndex("GameName")));
                    resultPacket.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
                    resultPacket.setPs4(cursor.getInt(cursor.getColumnIndex("PS4")));
                    resultPacket.setPs4NowPos(cursor.getInt(cursor.getColumnIndex("PS4_NowPos")));
                    resultPacket.setPs4DeletePos(cursor.getString(cursor.getColumnIndex("PS4_DeletePos")));
                    resultPacket.setPs3(cursor.getInt(cursor.getColumnIndex("PS3")));
                    resultPacket.setPs3NowPos(cursor.getInt(cursor.getColumnIndex("PS3_NowPos")));
                    resultPacket.setPs3DeletePos(cursor.getString(cursor.getColumnIndex("PS3_DeletePos")));
                    resultPacket.setXinput(cursor.getInt(cursor.getColumnIndex("XINPUT")));
                    resultPacket.setXinputNowPos(cursor.getInt(cursor.getColumnIndex("XINPUT_NowPos")));
                    resultPacket.setXinputDeletePos(cursor.getString(cursor.getColumnIndex("XINPUT_DeletePos")));
                    resultPacket.setKeyboard(cursor.getInt(cursor.getColumnIndex("KEYBOARD")));
                    resultPacket.setKeyboardNowPos(cursor.getInt(cursor.getColumnIndex("KEYBOARD_NowPos")));
                    resultPacket.setKeyboardDeletePos(cursor.getString(cursor.getColumnIndex("KEYBOARD_DeletePos")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return resultPacket;
    }

    public ExtendedPacket getProfileByNameFromDefault(String name) {
        String query = null;
        Cursor cursor = null;
        ExtendedPacket resultPacket = new ExtendedPacket();
        // Quotes are doubled as in getProfileByName, and a null name throws before the try.
        name = name.replace("'", "''");
        try {
            openDatabase(context);
            // The table is picked from the stored DEVICE_MODE preference, not from an
            // argument. A change to that preference switches the table read here.
            query = "SELECT * FROM " + TableNames.getLocalProfileTableForType(PreferenceUtils.getInt(context, AppConstants.DEVICE_MODE)) + " where DeviceType='" + CodeMapper.selectedCode + "' and ProfileName=" +
                    "'" + name + "'" + " order by Id asc";
            // Matching rows follow the same rule as getProfileByName: sorted by Id ascending, the
            // last row wins, and no match leaves the packet unfilled.
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setType(cursor.getInt(cursor.getColumnIndex("Type")));
                    resultPacket.setGame(cursor.getString(cursor.getColumnIndex("Game")));
                    resultPacket.setProfilePos(cursor.getInt(cursor.getColumnIndex("ProfilePos")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setState(cursor.getInt(cursor.getColumnIndex("State")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return resultPacket;
    }

    public void resetTables() {
        openDatabase(context);
        // dbHelper is the helper that openDatabase just created, and createTables is given that
        // same open writable connection before it is closed.
        dbHelper.createTables(db);
        closeDatabase(context);
    }

    public void deleteTable(String tableName) {
        openDatabase(context);
        try {
            // A null where clause removes every row but keeps the table itself; any error is
            // printed and not rethrown.
            db.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
    }

    public List<ExtendedPacket> getProfilesAfterId(int mode,int id) {
        String query = null;
        Cursor cursor = null;
        List<ExtendedPacket> devicePackets = new ArrayList<>();
        try {
            openDatabase(context);
                // The comparison is strict, so the row with the given id is left out: with id 5, a
                // row with Id 5 is skipped. Results are limited to the selected device code in the
                // table picked by mode, sorted by Id ascending.
                query = "SELECT * FROM " + TableNames.getLocalProfileTableForType(mode)+ " where DeviceType='" + CodeMapper.selectedCode + "' and Id > "  + "'" + id + "'" + " order by Id asc";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExtendedPacket resultPacket = new ExtendedPacket();
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setType(cursor.getInt(cursor.getColumnIndex("Type")));
                    resultPacket.setGame(cursor.getString(cursor.getColumnIndex("Game")));
                    resultPacket.setProfilePos(cursor.getInt(cursor.getColumnIndex("ProfilePos")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setState(cursor.getInt(cursor.getColumnIndex("State")));
                    devicePackets.add(resultPacket);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return devicePackets;
    }
    
    public List<ExtendedPacket> getProfilesDescending(int mode) {
        String query = null;
        Cursor cursor = null;
        List<ExtendedPacket> devicePackets = new ArrayList<>();
        try {
            openDatabase(context);
            // Rows for the selected device code come back with the largest Id first; with no match
            // the list is empty.
            query = "SELECT * FROM " + TableNames.getLocalProfileTableForType(mode)+ " where DeviceType='" + CodeMapper.selectedCode  + "'" + "order by Id desc";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExtendedPacket resultPacket = new ExtendedPacket();
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setType(cursor.getInt(cursor.getColumnIndex("Type")));
                    resultPacket.setGame(cursor.getString(cursor.getColumnIndex("Game")));
                    resultPacket.setProfilePos(cursor.getInt(cursor.getColumnIndex("ProfilePos")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setState(cursor.getInt(cursor.getColumnIndex("State")));
                    devicePackets.add(resultPacket);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return devicePackets;
    }

    public List<ExtendedPacket> getProfilesDescendingById(int mode) {
        String query = null;
        Cursor cursor = null;
        List<ExtendedPacket> devicePackets = new ArrayList<>();
        try {
            openDatabase(context);
            // This gives the same rows and order as getProfilesDescending, since SQLite column
            // names are not case-sensitive and id and Id name the same column.
            query = "SELECT * FROM " + TableNames.getLocalProfileTableForType(mode)+ " where DeviceType='" + CodeMapper.selectedCode + "' order by id desc";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExtendedPacket resultPacket = new ExtendedPacket();
                    resultPacket.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    resultPacket.setProfileName(cursor.getString(cursor.getColumnIndex("ProfileName")));
                    resultPacket.setProfileContent(cursor.getBlob(cursor.getColumnIndex("ProfileContent")));
                    resultPacket.setType(cursor.getInt(cursor.getColumnIndex("Type")));
                    resultPacket.setGame(cursor.getString(cursor.getColumnIndex("Game")));
                    resultPacket.setProfilePos(cursor.getInt(cursor.getColumnIndex("ProfilePos")));
                    resultPacket.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
                    resultPacket.setState(cursor.getInt(cursor.getColumnIndex("State")));
                    devicePackets.add(resultPacket);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(context);
        }
        return devicePackets;
    }
}
