/*
 * Keeps the per-platform local profile tables, the game library's position bookkeeping and a
 * per-platform Id counter in preferences in step as profiles are created, reset, updated, moved
 * and deleted. Platform codes 0, 8, 16 and 24 pick the table, column prefix, preference key and
 * asset suffix, and most lookups fall back to an empty string for any other code. Each game row
 * keeps a next-position counter (NowPos) and a colon-separated list of freed positions
 * (DeletePos). advanceProfilePos takes a position from them and hands it to saveGameProfile, while
 * deleteProfile returns one through updateDeletePos. Profile content is a byte array whose first
 * 32 bytes hold the name and whose byte 31 is then set separately, so withProfileName must run
 * before withPosition. Every table read and write goes through the device manager reached via
 * ActivityStackManager's singleton, and several steps also depend on the static
 * CodeMapper.selectedCode.
 */
package com.ralmenix.device_manager.newapp.e.profile.database;

import android.content.ContentValues;
import android.content.Context;

import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialRecord;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.util.ProfileAssets;
import com.ralmenix.device_manager.newapp.ui.ads.ProfileFragment;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Utility class for local profile database matters.
 */
public class ProfileDao {

    /**
     * Returns a platform-specific suffix string (e.g., "_PS4") for use in filenames.
     *
     * @param platform platform code
     * @return suffix string
     */
    public static String getDeviceSuffix(int platform) {
        // Unknown codes keep the empty suffix, so asset paths built from it end in just the base
        // name, e.g. DEFAULT.txt; platform 16 instead gives "_XINPUT", as in <game>_XINPUT.txt.
        String suffix = "";
        switch (platform) {
            case 0: suffix = "_PS4"; break;
            case 8:  suffix = "_PS3"; break;
            case 16: suffix = "_XINPUT"; break;
            case 24: suffix = "_KEYBOARD"; break;
            default: break;
        }
        return suffix;
    }

    /**
     * Updates the delete position list for a specific platform and type in the game library table.
     * Appends the deletion entry to the existing list; if the list is empty, creates a new one.
     *
     * @param platform platform code (0, 8, 16 or 24)
     * @param packet   the packet containing the delete position information
     */
    public static void updateDeletePos(int platform, ExtendedPacket packet) {
        // Type 0 records the freed position on the game row named by the packet's game. Type 1
        // records it on the "DEFAULT" row. Any other type leaves the game library untouched.
        switch (packet.getType()) {
            case 0:
                // Only profiles whose name passes isNumberedDeviceName add a freed position; for
                // any other name nothing is written.
                if (AppUiUtils.isNumberedDeviceName(packet.getProfileName())) {
                    // The game row is looked up by the packet's game name, and the update below
                    // matches on the name the row itself reports.
                    ConfigPacket gameInfo = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName(packet.getGame());
                    String curDeletePos = "";
                    String curDeletePosField = "";
                    // One switch picks both the current list and the column it is written back to,
                    // so the value read and the column written belong to the same platform.
                    switch (platform) {
                        case 0:
                            curDeletePos = gameInfo.getPs4DeletePos();
                            curDeletePosField = "PS4_DeletePos";
                            break;
                        case 8:
                            curDeletePos = gameInfo.getPs3DeletePos();
                            curDeletePosField = "PS3_DeletePos";
                            break;
                        case 16:
                            curDeletePos = gameInfo.getXinputDeletePos();
                            curDeletePosField = "XINPUT_DeletePos";
                            break;
                        case 24:
                            curDeletePos = gameInfo.getKeyboardDeletePos();
                            curDeletePosField = "KEYBOARD_DeletePos";
                            break;
                        default:
                            break;
                    }
                    ContentValues contentValues = new ContentValues();
                    // The freed value is the profile's ProfilePos, not its Id.
                    int length = packet.getProfilePos();
                    // Example: an empty list with ProfilePos 7 stores 7, and a list "3" becomes
                    // "3:7". New entries are appended at the end, and duplicates are not filtered
                    // out.
                    if (StringUtils.isEmpty(curDeletePos)) {
                        contentValues.put(curDeletePosField, length);
                    } else {
                        contentValues.put(curDeletePosField, curDeletePos + ":" + length);
                    }
                    ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), contentValues,
                                  "GameName=?", new String[]{ gameInfo.getGameName() });
                }
                break;
            case 1:
                if (AppUiUtils.isNumberedDeviceName(packet.getProfileName())) {
                    // This is the same as type 0, but the game is ignored and the "DEFAULT" row
                    // is always used.
                    ConfigPacket gameInfo = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName("DEFAULT");
                    String curDeletePos = "";
                    String curDeletePosField = "";
                    switch (platform) {
                        case 0:
                            curDeletePos = gameInfo.getPs4DeletePos();
                            curDeletePosField = "PS4_DeletePos";
                            break;
                        case 8:
                            curDeletePos = gameInfo.getPs3DeletePos();
                            curDeletePosField = "PS3_DeletePos";
                            break;
                        case 16:
                            curDeletePos = gameInfo.getXinputDeletePos();
                            curDeletePosField = "XINPUT_DeletePos";
                            break;
                        case 24:
                            curDeletePos = gameInfo.getKeyboardDeletePos();
                            curDeletePosField = "KEYBOARD_DeletePos";
                            break;
                        default:
                            break;
                    }
                    ContentValues contentValues = new ContentValues();
                    int length = packet.getProfilePos();
                    if (StringUtils.isEmpty(curDeletePos)) {
                        contentValues.put(curDeletePosField, length);
                    } else {
                        contentValues.put(curDeletePosField, curDeletePos + ":" + length);
                    }
                    // The DEFAULT row is matched by the literal name rather than the name read
                    // back from it.
                    ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), contentValues,
                            "GameName=?", new String[] {"DEFAULT"});
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves a local profile to the last position, shifting the IDs of the following profiles down by one.
     *
     * @param context   application context
     * @param platform  platform code
     * @param profileId the Id of the profile to move
     */
    public static void removeLocalProfile(Context context, int platform, int profileId) {
        ActivityStackManager.getInstance().getDeviceManager().getProfilesDescendingById(platform);
        // The counter under this key is the Id that the next inserted profile gets (see
        // saveGameProfile), so localPos - 1 is the last Id in use.
        String name = getLocalPosKey(platform);
        int localPos = PreferenceUtils.getInt(context, name);
        ContentValues  contentValues= new ContentValues();
        // Id 0 serves as a parking slot for the moved row while the others shift, so no other row
        // may hold Id 0 when this runs, or it would be moved along with it.
        contentValues.put("Id", 0);
        ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(platform), contentValues,
                "Id=?", new String[]{String.valueOf(profileId)});
        ActivityStackManager.getInstance().getDeviceManager().getProfilesDescendingById(platform);
        // Each row with a larger Id moves down by one to close the gap left by the parked row.
        List<ExtendedPacket> mExtendedPackets = ActivityStackManager.getInstance().getDeviceManager().getProfilesAfterId(platform, profileId);
        if(mExtendedPackets != null && mExtendedPackets.size() > 0){
            for(int i = 0; i < mExtendedPackets.size(); i++){
                contentValues = new ContentValues();
                contentValues.put("Id", mExtendedPackets.get(i).getId() - 1);
                ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(platform), contentValues,
                        "Id=?", new String[]{String.valueOf(mExtendedPackets.get(i).getId())});
            }
        }
        ActivityStackManager.getInstance().getDeviceManager().getProfilesDescendingById(platform);
        contentValues = new ContentValues();
        // Example: with Ids 1 to 4 and counter 5, moving Id 2 parks it at 0, turns Ids 3 and 4
        // into 2 and 3, and then gives the parked row Id 4.
        contentValues.put("Id", localPos - 1);
        ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(platform), contentValues,
                "Id=?", new String[]{String.valueOf(0)});
        ActivityStackManager.getInstance().getDeviceManager().getProfilesDescendingById(platform);
    }

    /**
     * Resets a local profile's content to the default asset for the current device.
     *
     * @param context     the context
     * @param localPacket the packet containing the profile information
     * @param type        the platform type code
     */
    public static void insertDefaultProfile(Context context, ExtendedPacket localPacket, int type) {
        String url = "";
        // The path has the form assets/profile/tac/DEFAULT<code>/DEFAULT<suffix>.txt and is loaded
        // through the class loader. Every type yields the same path.
        switch (localPacket.getType()) {
            case 1:
                url = "assets/profile/tac/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + getDeviceSuffix(type) + ".txt";
                break;
            case 2:
                url = "assets/profile/tac/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + getDeviceSuffix(type) + ".txt";
                break;
            default:
                url = "assets/profile/tac/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + getDeviceSuffix(type) + ".txt";
                break;
        }
        // The asset must exist: getResourceAsStream returns null for a missing path, and reading
        // from null throws NullPointerException out of this method.
        InputStream input =  context.getClass().getClassLoader().getResourceAsStream(url);
        // The content is a fixed 256-byte buffer. One read call fills at most that many bytes, and
        // any bytes it leaves unfilled stay zero.
        byte[] bytes = new byte[256];
        try {
            input.read(bytes);
            ContentValues  contentValues = new ContentValues();
            // Id, name, state and type are written back from the packet unchanged; only the
            // content and DeviceType are replaced.
            contentValues.put("Id", localPacket.getId());
            contentValues.put("ProfileName", localPacket.getProfileName());
            // The name overwrites and zero-pads bytes 0 to 31. Unlike saveGameProfile and
            // updateProfile, no position byte is written afterwards here.
            bytes = withProfileName(bytes, localPacket.getProfileName());
            contentValues.put("ProfileContent", bytes);
            contentValues.put("State", localPacket.getState());
            contentValues.put("DeviceType", CodeMapper.selectedCode);
            contentValues.put("Type", localPacket.getType());
            // The table and the asset suffix both follow type, the page's mode. The row is matched
            // by name and the selected device code.
            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(type), contentValues,
                    "ProfileName=? and DeviceType=?", new String[]{localPacket.getProfileName(), String.valueOf( CodeMapper.selectedCode)});
        } catch (IOException e) {
            // A read failure is only logged, because the update sits after the read inside the
            // try; the row is then left as it was.
            e.printStackTrace();
        } finally {
            // This runs on success and on failure alike, so the asset stream is closed even when
            // the update throws.
            StreamUtil.closeQuietly(input);
        }
    }

    /**
     * Advances the profile position for a specific platform and game.
     * Determines the next available profile position, updates the game library table,
     * and saves the game profile with the new name and position.
     *
     * @param context       application context
     * @param gameInfo      the current game data packet
     * @param platform      platform code
     */
    public static void advanceProfilePos(Context context, ConfigPacket gameInfo, int platform) {
        // This chooses the position for a new profile of the game. Each platform has a current
        // position (getPs4NowPos, getPs3NowPos, getXinputNowPos or getKeyboardNowPos) and a
        // colon-separated list of freed positions (getPs4DeletePos, getPs3DeletePos,
        // getXinputDeletePos or getKeyboardDeletePos). With an empty list
        // the current position is used and NowPos later advances to pos + 1. Otherwise the
        // smallest freed position is reused and removed from the list.
        boolean isDel = false;
        // pos ends as the position the new profile takes. isDel records whether the freed list is
        // rewritten instead of NowPos.
        int pos = 0;
        String curDeletePos = "";
        switch (platform) {
            case 0:
                pos = gameInfo.getPs4NowPos();
                if (!StringUtils.isEmpty(gameInfo.getPs4DeletePos())) {
                    // Example: "3:1:4" parses to keys {3, 1, 4}. A segment that is not a number
                    // makes Integer.parseInt throw NumberFormatException.
                    String[] split = gameInfo.getPs4DeletePos().split(":");
                    int[]  keys = new int[split.length];
                    for (int i = 0; i < split.length; i++) {
                        if (split[i] != null) {
                            keys[i] = Integer.parseInt(split[i]);
                        }
                    }
                    // Only the smallest freed position is considered; larger ones stay in the
                    // list.
                    int min = AppUiUtils.findMin(keys);
                    // Example: NowPos 5 with min 1 takes position 1. NowPos 2 with list "5" keeps
                    // 2 and leaves the list alone, because pos < min.
                    if (pos >= min) {
                        // When the counter already equals the smallest freed value, that value is
                        // skipped: pos becomes min + 1 and PS4_NowPos is written at once as min +
                        // 2. Example: NowPos 2 with list "2" gives pos 3, NowPos 4 and an empty
                        // list.
                        if (pos == min) {
                            pos = min + 1;
                            ContentValues  contentValues = new ContentValues();
                            contentValues.put("PS4_NowPos", pos + 1);
                            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), contentValues,
                                    "Id=?", new String[]{String.valueOf(gameInfo.getId())});
                        } else {
                            pos = min;
                        }
                        // Rebuilds the list without any entry equal to min, walking keys backwards
                        // and adding a trailing colon. Keys {3, 1, 4} with min 1 give "4:3:",
                        // which is stored as "4:3", so the list order flips on each call.
                        for (int i = keys.length - 1; i > -1; i--) {
                            if (keys[i] != min) {
                                curDeletePos += keys[i] + ":";
                            }
                        }
                        // Marks the list for rewriting below. NowPos then keeps its value, except
                        // in the pos == min case, which already wrote it above.
                        isDel = true;
                    } else if (pos < min) {
                        // Reloads the value pos already holds, so NowPos advances to pos + 1 below
                        // and the list stays as it was.
                        pos = gameInfo.getPs4NowPos();
                    } else {
                        isDel = true;
                    }
                }
                break;
            case 8:
                // Same steps as the PS4 case, on the PS3 columns.
                pos = gameInfo.getPs3NowPos();
                if (!StringUtils.isEmpty(gameInfo.getPs3DeletePos())) {
                    String[] split = gameInfo.getPs3DeletePos().split(":");
                    int[]  keys = new int[split.length];
                    for (int i = 0; i < split.length; i++) {
                        if (split[i] != null) {
                            keys[i] = Integer.parseInt(split[i]);
                        }
                    }
                    int min = AppUiUtils.findMin(keys);
                    if (pos >= min) {
                        if (pos == min) {
                            pos = min + 1;
                            ContentValues  contentValues = new ContentValues();
                            // As in the PS4 branch, this writes min + 2, because pos was just set
                            // to min + 1.
                            contentValues.put("PS3_NowPos", pos + 1);
                            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), contentValues,
                                    "Id=?", new String[]{String.valueOf(gameInfo.getId())});
                        } else {
                            pos = min;
                        }
                        for (int i = keys.length - 1; i > -1; i--) {
                            if (keys[i] != min) {
                                curDeletePos += keys[i] + ":";
                            }
                        }
                        isDel = true;
                    } else if (pos < min) {
                        pos = gameInfo.getPs3NowPos();
                    } else {
                        isDel = true;
                    }
                }
                break;
            case 16:
                // Same steps as the PS4 case, on the XINPUT columns.
                pos = gameInfo.getXinputNowPos();
                if (!StringUtils.isEmpty(gameInfo.getXinputDeletePos())) {
                    String[] split = gameInfo.getXinputDeletePos().split(":");
                    int[]  keys = new int[split.length];
                    for (int i = 0; i < split.length; i++) {
                        if (split[i] != null) {
                            keys[i] = Integer.parseInt(split[i]);
                        }
                    }
                    int min = AppUiUtils.findMin(keys);
                    if (pos >= min) {
                        if (pos == min) {
                            pos = min + 1;
                            ContentValues  contentValues = new ContentValues();
                            contentValues.put("XINPUT_NowPos", pos + 1);
                            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), contentValues,
                                    "Id=?", new String[]{String.valueOf(gameInfo.getId())});
                        } else {
                            pos = min;
                        }
                        for (int i = keys.length - 1; i > -1; i--) {
                            if (keys[i] != min) {
                                curDeletePos += keys[i] + ":";
                            }
                        }
                        isDel = true;
                    } else if (pos < min) {
                        pos = gameInfo.getXinputNowPos();
                    } else {
                        isDel = true;
                    }
                }
                break;
            case 24:
                // Same steps as the PS4 case, on the KEYBOARD columns.
                pos = gameInfo.getKeyboardNowPos();
                if (!StringUtils.isEmpty(gameInfo.getKeyboardDeletePos())) {
                    String[] split = gameInfo.getKeyboardDeletePos().split(":");
                    int[]  keys = new int[split.length];
                    for (int i = 0; i < split.length; i++) {
                        if (split[i] != null) {
                            keys[i] = Integer.parseInt(split[i]);
                        }
                    }
                    int min = AppUiUtils.findMin(keys);
                    if (pos >= min) {
                        if (pos == min) {
                            pos = min + 1;
                            ContentValues  contentValues = new ContentValues();
                            contentValues.put("KEYBOARD_NowPos", pos + 1);
                            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), contentValues,
                                    "Id=?", new String[]{String.valueOf(gameInfo.getId())});
                        } else {
                            pos = min;
                        }
                        for (int i = keys.length - 1; i > -1; i--) {
                            if (keys[i] != min) {
                                curDeletePos += keys[i] + ":";
                            }
                        }
                        isDel = true;
                    } else if (pos < min) {
                        pos = gameInfo.getKeyboardNowPos();
                    } else {
                        isDel = true;
                    }
                }
                break;
            default:
                // An unknown platform gives position -1 and an empty name prefix, and no column is
                // chosen below.
                pos = -1;
                break;
        }

        String name = "";
        switch (platform) {
            case 0:
                name =  "PS4";
                break;
            case 8:
                name =  "PS3";
                break;
            case 16:
                name =  "XINPUT";
                break;
            case 24:
                name =  "KEYBOARD";
                break;
        }
        String profileName = "";
        // Example: on the DEFAULT row with platform 0 and pos 3 the name is "PS4-PROFILE(3)"; for
        // a game row named X it is "X_(3)".
        if(gameInfo.getGameName().equals("DEFAULT")){
           profileName =  name + "-PROFILE(" + pos + ")";
        }else{
            profileName =  gameInfo.getGameName()+ "_(" + pos + ")";
        }
        ContentValues  contentValues = new ContentValues();
        switch (platform) {
            case 0:
                // Strips the trailing colon left by the rebuild. If every entry equalled min, the
                // list is cleared to an empty string.
                if (isDel) {
                    if (!StringUtils.isEmpty(curDeletePos)) {
                        contentValues.put("PS4_DeletePos", curDeletePos.substring(0, curDeletePos.length() - 1));
                    } else {
                        contentValues.put("PS4_DeletePos", "");
                    }
                } else {
                    // With no reused slot, the counter moves past the position just taken.
                    contentValues.put("PS4_NowPos", pos + 1);
                }
                break;
            case 8:
                if (isDel) {
                    if (!StringUtils.isEmpty(curDeletePos)) {
                        contentValues.put("PS3_DeletePos", curDeletePos.substring(0, curDeletePos.length() - 1));
                    } else {
                        contentValues.put("PS3_DeletePos", "");
                    }
                } else {
                    contentValues.put("PS3_NowPos", pos + 1);
                }
                break;
            case 16:
                if (isDel) {
                    if (!StringUtils.isEmpty(curDeletePos)) {
                        contentValues.put("XINPUT_DeletePos", curDeletePos.substring(0, curDeletePos.length() - 1));
                    } else {
                        contentValues.put("XINPUT_DeletePos", "");
                    }
                } else {
                    contentValues.put("XINPUT_NowPos", pos + 1);
                }
                break;
            case 24:
                if (isDel) {
                    if (!StringUtils.isEmpty(curDeletePos)) {
                        contentValues.put("KEYBOARD_DeletePos", curDeletePos.substring(0, curDeletePos.length() - 1));
                    } else {
                        contentValues.put("KEYBOARD_DeletePos", "");
                    }
                } else {
                    contentValues.put("KEYBOARD_NowPos", pos + 1);
                }
                break;
        }
        // In the pos == min case this is a second update to the same row, writing only the list,
        // so the earlier NowPos write stands.
        ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), contentValues,
                "Id=?", new String[]{String.valueOf(gameInfo.getId())});
        // saveGameProfile receives the chosen pos and name, and it creates or overwrites the
        // matching local profile row.
        saveGameProfile(context, gameInfo.getGameName(), profileName, pos, platform);
    }

    /**
     * Save game profile.
     *
     * @param context     the context
     * @param gameName    the gameName
     * @param profileName the profileName
     * @param pos         the pos
     * @param deviceType  the deviceType
     */
    public static void saveGameProfile(Context context, String gameName, String profileName, int pos,  int deviceType) {
        String name = "";
        // Whether a row with this name already exists decides between overwriting it in place and
        // inserting a new row.
        ExtendedPacket mExtendedPacket = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(profileName, deviceType);
        // Besides the preference key, each known type sets the static ProfileFragment.selectedTab
        // to 0 to 3. An unknown type leaves the key empty and the tab as it was.
        switch (deviceType) {
            case 0:
                name =  "ps4_localProfilePos";
                ProfileFragment.selectedTab = 0;
                break;
            case 8:
                name =  "ps3_localProfilePos";
                ProfileFragment.selectedTab = 1;
                break;
            case 16:
                name =  "xinput_localProfilePos";
                ProfileFragment.selectedTab = 2;
                break;
            case 24:
                name =  "keyboard_localProfilePos";
                ProfileFragment.selectedTab = 3;
                break;
        }
        // An existing row keeps its Id, and the counter is left unchanged.
        if(mExtendedPacket != null && !StringUtils.isEmpty(mExtendedPacket.getProfileName())){
            ContentValues  contentValues = new ContentValues();
            contentValues.put("Id", mExtendedPacket.getId());
            contentValues.put("ProfileName", profileName);
            contentValues.put("ProfilePos", pos);
            contentValues.put("Game", gameName);
            byte[] bytes = new byte[256];
            InputStream input = null;
            // The asset lives at assets/profile/tac/<game><code>/<game><suffix>.txt. A missing
            // asset makes getResourceAsStream return null, and the read then throws
            // NullPointerException out of this method.
            input = context.getClass().getClassLoader().getResourceAsStream("assets/profile/tac/" + gameName + CodeMapper.selectedCode + "/" + gameName + getDeviceSuffix(deviceType) +".txt");
            try {
                input.read(bytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(input);
            }
            // Byte 31 receives ProfileAssets.getAssetType(gameName), not pos, which is kept in the
            // ProfilePos column. It is applied after the name because the name step rewrites bytes
            // 0 to 31.
            int pos32 = ProfileAssets.getAssetType(gameName);
            bytes = withPosition(withProfileName(bytes, profileName), pos32);
            contentValues.put("ProfileContent", bytes);
            // Both branches reset State and Type to 0 and stamp the selected device code, whatever
            // the row held before.
            contentValues.put("State", 0);
            contentValues.put("DeviceType", CodeMapper.selectedCode);
            contentValues.put("Type", 0);
            // The update matches on both Id and the selected device code, so a row with that Id
            // under another code is left untouched.
            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(deviceType), contentValues,
                    "Id=? and DeviceType=?", new String[]{String.valueOf(mExtendedPacket.getId()), String.valueOf(CodeMapper.selectedCode)});
        }else{
            // The counter is read and bumped before the insert, and the new row takes the old
            // value as its Id. Example: counter 5 gives Id 5 and leaves 6 stored.
            int localProfilePos = PreferenceUtils.getInt(context, name);
            PreferenceUtils.putInt(context, name, localProfilePos + 1);
            ContentValues  contentValues = new ContentValues();
            contentValues.put("Id", localProfilePos);
            contentValues.put("ProfileName", profileName);
            contentValues.put("ProfilePos", pos);
            contentValues.put("Game", gameName);
            byte[] bytes = new byte[256];
            InputStream input = null;
            input = context.getClass().getClassLoader().getResourceAsStream("assets/profile/tac/" + gameName + CodeMapper.selectedCode + "/" + gameName + getDeviceSuffix(deviceType) + ".txt");
            try {
                input.read(bytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(input);
            }
            int pos32 = ProfileAssets.getAssetType(gameName);
            bytes = withPosition(withProfileName(bytes, profileName), pos32);
            contentValues.put("ProfileContent", bytes);
            contentValues.put("State", 0);
            contentValues.put("DeviceType", CodeMapper.selectedCode);
            contentValues.put("Type", 0);
            ActivityStackManager.getInstance().getDeviceManager().insert(TableNames.getLocalProfileTableForType(deviceType), contentValues);
        }
    }

    /**
     * Updates an existing profile with the given packet data.
     *
     * @param packet       the packet containing updated profile info
     * @param platform     platform code
     */
    public static void updateProfile(ExtendedPacket packet, int platform) {
        String prefKey = "";
        // Each platform reads its SerialRecord from a different preference key; an unknown
        // platform leaves the key empty.
        switch (platform) {
            case 0:
                prefKey = AppConstants.PS4_PROFILE_KEY;
                break;
            case 8:
                prefKey = AppConstants.PS3_PROFILE_KEY;
                break;
            case 16:
                prefKey = AppConstants.XINPUT_PROFILE_KEY;
                break;
            case 24:
                prefKey = AppConstants.KEYBOARD_PROFILE_KEY;
                break;
            default:
                break;
        }
        // Byte 31 of the current content is saved first because the rebuild below replaces the
        // whole array, and it is written back last. The packet's content must therefore hold at
        // least 32 bytes.
        byte position = packet.getProfileContent()[31];
        SerialRecord serialRecord = PreferenceUtils.getObject(prefKey, SerialRecord.class);
        ContentValues  contentValues = new ContentValues();
        contentValues.put("Id", packet.getId());
        contentValues.put("ProfileName", packet.getProfileName());
        contentValues.put("ProfilePos", packet.getProfilePos());
        contentValues.put("Game", packet.getGame());
        // The new content comes from the stored SerialRecord, encoded to ints by SerialCodec and
        // converted to bytes, not from the packet's own content.
        byte[] resultBytes = AppUiUtils.intsToBytes(SerialCodec.encode(serialRecord));
        // The name goes in first and the saved byte 31 second, because the name step rewrites
        // bytes 0 to 31.
        resultBytes = withProfileName(resultBytes, packet.getProfileName());
        resultBytes = withPosition(resultBytes, position);
        contentValues.put("ProfileContent", resultBytes);
        contentValues.put("State", packet.getState());
        contentValues.put("DeviceType", CodeMapper.selectedCode);
        contentValues.put("Type", packet.getType());
        // The row is matched by profile name and selected device code. "deviceType" still matches
        // the DeviceType column because SQLite column names are not case sensitive, and the Id
        // column is rewritten with the packet's Id.
        ActivityStackManager.getInstance().getDeviceManager().update( TableNames.getLocalProfileTableForType(platform), contentValues,
                "ProfileName=? and deviceType=?", new String[]{packet.getProfileName(), String.valueOf(CodeMapper.selectedCode)});
    }

    /**
     * Sets the profile position byte at index 31 in the array.
     *
     * @param profileData byte array containing profile data
     * @param position    position value to set
     * @return modified profile data
     */
    public static byte[] withPosition(byte[] profileData, int position) {
        // The cast keeps the low 8 bits, so 300 is stored as 44, and 200 reads back from a Java
        // byte as -56. It writes into the given array, which needs at least 32 bytes, and returns
        // that same array.
        profileData[31] = (byte) (position);
        return profileData;
    }

    /**
     * Sets the profile name into the first 32 bytes of the byte array.
     *
     * @param profileData byte array containing profile data
     * @param name        profile name string
     * @return modified profile data with embedded name
     */
    public static byte[] withProfileName(byte[] profileData, String name) {
        // A fresh 32-byte buffer provides zero padding: "PS4-PROFILE(3)" fills bytes 0 to 13, and
        // bytes 14 to 31 become 0, byte 31 included.
        byte[] data = new byte[32];
        // The name is encoded with the platform default charset. More than 32 encoded bytes make
        // data[j] throw ArrayIndexOutOfBoundsException.
        for (int j = 0; j < name.getBytes().length; j++) {
            data[j] = name.getBytes()[j];
        }
        // Copies all 32 bytes into the caller's array in place. The array must hold at least 32
        // bytes, and bytes from 32 onward are left untouched.
        for (int i = 0; i < 32; i++) {
            profileData[i] = data[i];
        }
        return profileData;
    }

    /**
     * Returns the localPos preference key for a given platform.
     *
     * @param platform platform code
     * @return preference key string
     */
    public static String getLocalPosKey(int platform) {
        // These keys equal the ones saveGameProfile uses for the same codes, so both read and
        // write one counter per platform. An unknown platform gives an empty key.
        String localPos = "";
        switch (platform) {
            case 0:
                localPos =  "ps4_" + "localProfilePos";
                break;
            case 8:
                localPos =  "ps3_" + "localProfilePos";
                break;
            case 16:
                localPos =  "xinput_" + "localProfilePos";
                break;
            case 24:
                localPos =  "keyboard_" + "localProfilePos";
                break;
        }
        return localPos;
    }

    /**
     * Delete a local profile from the database and updates the profile position preference.
     *
     * @param context     the context
     * @param deletePacket the profile to delete
     * @param platform the platform type code
     */
    public static void deleteProfile(Context context, ExtendedPacket deletePacket, int platform) {
        // Removes every row with this name under the selected device code, whatever its Id.
        ActivityStackManager.getInstance().getDeviceManager().deleteWhere(TableNames.getLocalProfileTableForType(platform),
                "ProfileName =? and DeviceType=?", new String[]{deletePacket.getProfileName(), String.valueOf(CodeMapper.selectedCode)});
        // The counter drops by one to match the Id shift below, which keeps it equal to the next
        // free Id.
        int localProfilePos = PreferenceUtils.getInt(context, getLocalPosKey(platform));
        PreferenceUtils.putInt(context, getLocalPosKey(platform), localProfilePos - 1);
            // The packet's ProfilePos is the position appended to the freed list. Its type picks
            // which game row receives it.
            updateDeletePos(platform, deletePacket);
            // This uses the packet's Id rather than a re-read row, so the packet must carry the
            // deleted row's Id.
            List<ExtendedPacket> mExtendedPackets = ActivityStackManager.getInstance().getDeviceManager().getProfilesAfterId(platform, deletePacket.getId());
            if(mExtendedPackets != null && mExtendedPackets.size() > 0){
                for(int i = 0; i < mExtendedPackets.size(); i++){
                    ContentValues  contentValues = new ContentValues();
                    // "id" matches the Id column because SQLite column names are not case
                    // sensitive. Example: deleting Id 2 out of Ids 1 to 4 renumbers 3 and 4 to 2
                    // and 3.
                    contentValues.put("id", mExtendedPackets.get(i).getId() - 1);
                    ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(platform), contentValues,
                            "Id=?", new String[]{String.valueOf(mExtendedPackets.get(i).getId())});
                }
            }
    }

}
