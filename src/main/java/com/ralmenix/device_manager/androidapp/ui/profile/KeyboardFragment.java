/*
 * Lists deviceType 1 profiles and lets the user open, copy, paste onto, reset or delete each one.
 * Each profile is a tProfile row, whose ids form a dense sequence counted by tLocalProfilePos,
 * plus a KeyboardProfile stored under "key" in a PreferenceStore named by its preference name. A
 * tap marks the row and opens the details activity. The action button opens a
 * ProfileOperationDialog with four callbacks. Paste and reset rewrite the store and move the row
 * to the end of the ids; delete frees the position number, closes the id gap and removes the
 * store.
 */
package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.ProfileListAdapter;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.ConfigDecoder;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.common.ProfileOperationDialog;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.ui.KeyboardProfileDetailsActivity;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyboardFragment extends Fragment implements View.OnClickListener, Refreshable {

    private View rootView;

    private ListView listView;

    private ProfileListAdapter adapter;

    private RelativeLayout emptyLayout;

    /**
     * Filled by loadProfiles. Every callback looks its entry up by position here, so the list must
     * match the adapter's rows.
     */
    private List<ReportEntry> keyboardProfiles;

    /**
     * Keeps the named row but moves it to the last id. Example: ids 1 to 5 with nowPosition 6,
     * moving id 2. The row is parked at 0, each row listProfilesAfterId returns (3, 4, 5) drops to
     * 2, 3, 4, and the parked row takes 5. The counter itself is left unchanged.
     */
    private void deleteProfileByName(String name) {
        // This is read before renumbering; its nowPosition is one past the highest id in use.
        EventRecord recordPos = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
        ReportEntry entry = new DatabaseAccess(getContext()).findProfileByName(name);
        long currentId = entry.getRecordId();
        // Set profile id to 0.
        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put("id", 0);
        // Parking at 0 frees currentId so the next row can move into it without two rows sharing
        // an id. The last update finds the parked row by id 0, which assumes no other row holds
        // that id.
        AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", cvUpdate, currentId);
        List<ReportEntry> lists = AppActivityManager.getInstance().getDeviceController().listProfilesAfterId(currentId);
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++ ) {
                ContentValues values = new ContentValues();
                values.put("id", lists.get(i).getRecordId() - 1);
                AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", values, lists.get(i).getRecordId());
            }
        }
        ContentValues cvUp = new ContentValues();
        cvUp.put("id", recordPos.getNowPosition() - 1);
        AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", cvUp, 0);
    }

    public void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.fragment_keyboard_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContentValues values = new ContentValues();
                values.put("state", 1);
                // Marks the tapped row with state 1 by title, then passes the same title to the
                // details activity as "name".
                AppActivityManager.getInstance().getDeviceController().updateByName("tProfile", values, keyboardProfiles.get(i).getTitle());
                Intent intent = new Intent(getContext(), KeyboardProfileDetailsActivity.class);
                intent.putExtra("name", keyboardProfiles.get(i).getTitle());
                startActivity(intent);
            }
        });
    }

    public void loadProfiles() {
        // deviceType 1 selects the rows that GameLibFragment's second dialog choice inserts.
        // listView must already be set by setupListView, since the adapter is attached to it at
        // the end.
        keyboardProfiles = AppActivityManager.getInstance().getDeviceController().listProfilesByDeviceType(1);
        adapter = new ProfileListAdapter(getContext(), keyboardProfiles,
                new ItemAction() {
                    @Override
                    public void onAction(View view, final int position) {
                        new ProfileOperationDialog(getContext(),
                                new ClickCallback() {
                                    @Override
                                    public void onClick(View view) {
                                        // Copy keeps only the title. The data is read from that
                                        // title's store when paste runs, and the value stays set
                                        // for later pastes.
                                        AppConstants.placeholderValue = keyboardProfiles.get(position).getTitle();
                                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_copy_success);
                                    }
                                },
                                new ClickCallback() {
                                    @Override
                                    public void onClick(View view) {
                                        // With nothing copied, the no-copy toast is shown and
                                        // nothing changes.
                                        if (StringUtils.isEmpty(AppConstants.placeholderValue)) {
                                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_nocopy);
                                        } else {
                                            // The target store name comes from getPrefrenceName(), and the
                                            // copied profile takes that name in its 64-slot name
                                            // field.
                                            String newNameFile = keyboardProfiles.get(position).getPrefrenceName();
                                            // The source store is opened by the copied title,
                                            // which equals the preference name for profiles made
                                            // in GameLibFragment. The target store is only
                                            // overwritten if it already exists.
                                            PreferenceStore remover = new PreferenceStore(getContext(), newNameFile);
                                            PreferenceStore storeOld = new PreferenceStore(getContext(), AppConstants.placeholderValue);
                                            KeyboardProfile profile = storeOld.getObject("key", KeyboardProfile.class);
                                            int nameLength = newNameFile.getBytes().length;
                                            int[] nameInt = new int[64];
                                            for (int t = 0; t < nameLength; t++) {
                                                nameInt[t] = (int)newNameFile.getBytes()[t];
                                            }
                                            if (nameLength < 64) {
                                                while (nameLength < 64) {
                                                    nameInt[nameLength] = 0;
                                                    nameLength++;
                                                }
                                            }
                                            // The pasted data now carries the target's name rather
                                            // than the source's.
                                            profile.setName(nameInt);
                                            /* Insert into preference. */
                                            if (remover.exists()) {
                                                PreferenceStore newStore = new PreferenceStore(getContext(), newNameFile);
                                                newStore.putObject("key", profile);
                                                ToastUtil.show(getContext(), R.string.fragment_xbox_one_paste_success);
                                            }
                                            // Whether or not the store existed, the target row is
                                            // then moved to the last id and the list is rebuilt.
                                            deleteProfileByName(keyboardProfiles.get(position).getTitle());
                                            refresh();
                                        }
                                    }
                                },
                                new ClickCallback() {
                                    @Override
                                    public void onClick(View view) {
                                // Default.
                                        ReportEntry entry = keyboardProfiles.get(position);
                                        // Type 0 with a title resets from the game's own asset,
                                        // named by getGame(). Type 0 without a title uses
                                        // keyboard_offical.txt, and any other type uses
                                        // keyboard_default.txt.
                                        int type = entry.getType();
                                        // Whatever asset is read, the result is stored under this
                                        // entry's own preference name and renamed to it.
                                        String newNameFile = entry.getPrefrenceName();
                                        if (type == 0) {
                                            // Data, put data into prefereces.
                                            if (entry.getTitle() != null) {
                                                InputStream is = null;
                                                // The asset is named by getGame(), the game
                                                // prefix, not by the profile's own name.
                                                String nameFile = entry.getGame() + ".txt";
                                                is = getClass().getClassLoader().getResourceAsStream("assets/profile/" + nameFile);
                                                try {
                                                    // One read of up to 512 bytes. The first 256 are
                                                    // masked to 0 to 255 for ConfigDecoder, and any the
                                                    // read did not fill stay 0.
                                                    byte buff[] = new byte[512];
                                                    is.read(buff);
                                                    int[] intArray = new int[256];
                                                    for (int t = 0; t < 256; t++) {
                                                        intArray[t] = (int)(buff[t] & 0xff);
                                                    }
                                                    KeyboardProfile profile = ConfigDecoder.decodeConfig(intArray);
                                                    int nameLength = newNameFile.getBytes().length;
                                                    int[] nameInt = new int[64];
                                                    for (int t = 0; t < nameLength; t++) {
                                                        nameInt[t] = (int)newNameFile.getBytes()[t];
                                                    }
                                                    if (nameLength < 64) {
                                                        while (nameLength < 64) {
                                                            nameInt[nameLength] = 0;
                                                            nameLength++;
                                                        }
                                                    }
                                                    profile.setName(nameInt);
                                                    PreferenceStore remover = new PreferenceStore(getContext(), newNameFile);
                                                    // As with paste, only an existing store is
                                                    // overwritten, then the row moves to the last id and
                                                    // the list reloads.
                                                    if (remover.exists()) {
                                                        PreferenceStore store = new PreferenceStore(getContext(), newNameFile);
                                                        store.putObject("key", profile);
                                                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);
                                                    }
                                                    deleteProfileByName(keyboardProfiles.get(position).getTitle());
                                                    refresh();
                                                } catch (IOException e) {
                                                    // A failed read prints the trace and skips the store
                                                    // write, the row move and the refresh; the finally
                                                    // block still closes the stream.
                                                    e.printStackTrace();
                                                } finally {
                                                    StreamUtil.closeQuietly(is);
                                                }
                                            } else {
                                                // Data, put data into prefereces.
                                                InputStream is = null;
                                                is = getClass().getClassLoader().getResourceAsStream("assets/profile/" + "keyboard_offical.txt");
                                                // Same decode, rename and store steps as the branch
                                                // above; only the asset read differs.
                                                try {
                                                    byte buff[] = new byte[512];
                                                    is.read(buff);
                                                    int[] intArray = new int[256];
                                                    for (int t = 0; t < 256; t++) {
                                                        intArray[t] = (int)(buff[t] & 0xff);
                                                    }
                                                    KeyboardProfile profile = ConfigDecoder.decodeConfig(intArray);
                                                    int nameLength = newNameFile.getBytes().length;
                                                    int[] nameInt = new int[64];
                                                    for (int t = 0; t < nameLength; t++) {
                                                        nameInt[t] = (int)newNameFile.getBytes()[t];
                                                    }
                                                    if (nameLength < 64) {
                                                        while (nameLength < 64) {
                                                            nameInt[nameLength] = 0;
                                                            nameLength++;
                                                        }
                                                    }
                                                    profile.setName(nameInt);
                                                    PreferenceStore remover = new PreferenceStore(getContext(), newNameFile);
                                                    if (remover.exists()) {
                                                        PreferenceStore store = new PreferenceStore(getContext(), newNameFile);
                                                        store.putObject("key", profile);
                                                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);
                                                    }
                                                    deleteProfileByName(keyboardProfiles.get(position).getTitle());
                                                    refresh();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    StreamUtil.closeQuietly(is);
                                                }
                                            }
                                        } else {
                                            // Data, put data into prefereces.
                                            InputStream is = null;
                                            is = getClass().getClassLoader().getResourceAsStream("assets/profile/" + "keyboard_default.txt");
                                            // Same steps again, using the default keyboard asset
                                            // for every type other than 0.
                                            try {
                                                byte buff[] = new byte[512];
                                                is.read(buff);
                                                int[] intArray = new int[256];
                                                for (int t = 0; t < 256; t++) {
                                                    intArray[t] = (int)(buff[t] & 0xff);
                                                }
                                                KeyboardProfile profile = ConfigDecoder.decodeConfig(intArray);
                                                int nameLength = newNameFile.getBytes().length;
                                                int[] nameInt = new int[64];
                                                for (int t = 0; t < nameLength; t++) {
                                                    nameInt[t] = (int)newNameFile.getBytes()[t];
                                                }
                                                if (nameLength < 64) {
                                                    while (nameLength < 64) {
                                                        nameInt[nameLength] = 0;
                                                        nameLength++;
                                                    }
                                                }
                                                profile.setName(nameInt);
                                                PreferenceStore remover = new PreferenceStore(getContext(), newNameFile);
                                                if (remover.exists()) {
                                                    PreferenceStore store = new PreferenceStore(getContext(), newNameFile);
                                                    store.putObject("key", profile);
                                                    ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);
                                                }
                                                deleteProfileByName(keyboardProfiles.get(position).getTitle());
                                                refresh();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                StreamUtil.closeQuietly(is);
                                            }
                                        }
                                    }
                                },
                                new ClickCallback() {
                                    @Override
                                    public void onClick(View view) {
                                        // Deletes the entry at this position in the list the
                                        // dialog was opened from.
                                        deleteProfile(keyboardProfiles.get(position));
                                    }
                                }).show();
                    }
                }
        );
        listView.setAdapter(adapter);
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.listViewRL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here. The list is built in onResume through refresh, since setupListView
        // needs rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_keyboard, null);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Example: deleting id 3 of ids 1 to 5 with nowPosition 6 moves rows 4 and 5 to 3 and 4 and
     * sets nowPosition to 5. The next profile GameLibFragment inserts then takes id 5.
     */
    public void deleteProfile(ReportEntry entry) {
        // Delete.
        Pattern pDefault;
        if (entry.getType() == 1) {
            // Type 1 matches names like "DEFAULT(KEYBOARD)(12)". Other types match names
            // ending in _<N>, as created in GameLibFragment.
            pDefault = Pattern.compile("DEFAULT\\(KEYBOARD\\)\\([0-9]+\\)", Pattern.CASE_INSENSITIVE);
        } else {
            pDefault = Pattern.compile(".*(\\_\\<[0-9]+\\>)", Pattern.CASE_INSENSITIVE);
        }
        Matcher mDefault = pDefault.matcher(entry.getTitle());
        // A title matching neither pattern frees no position number, but its row and store are
        // still removed below.
        if (mDefault.matches()) {
            if (entry.getType() == 1) {
                EventRecord event = AppActivityManager.getInstance().getDeviceController().getNewKeyboardProfilePosition("DEFAULT");
                ContentValues values = new ContentValues();
                // "DEFAULT(KEYBOARD)(" is 18 characters long. For DEFAULT(KEYBOARD)(12) this takes
                // characters 18 and 19, "12", and drops the closing bracket. It is appended to any
                // existing list, so "3" becomes "3:12".
                String deletePosition = entry.getTitle().substring(18, entry.getTitle().length() - 1);
                if (StringUtils.isEmpty(event.getDeletePosition())) {
                    values.put("deletePosition", deletePosition);
                } else {
                    values.put("deletePosition", event.getDeletePosition() + ":" + deletePosition);
                }
                // The default entry's row is keyed by the type as a string, here "1".
                AppActivityManager.getInstance().getDeviceController().updateByStringId("tNewKeyboardProfilePos", values, String.valueOf(entry.getType()));
            } else {
                EventRecord event = AppActivityManager.getInstance().getDeviceController().getNewKeyboardProfilePosition(entry.getGame());
                ContentValues values = new ContentValues();
                // For game profiles the number comes from the entry's profilePos, not from the
                // name.
                long deletePosition = entry.getProfilePos();
                if (StringUtils.isEmpty(event.getDeletePosition())) {
                    values.put("deletePosition", deletePosition);
                } else {
                    values.put("deletePosition", event.getDeletePosition() + ":" + deletePosition);
                }
                AppActivityManager.getInstance().getDeviceController().updateByPrfix("tNewKeyboardProfilePos", values, String.valueOf(entry.getGame()));
            }
        }
        // The row is deleted by name. Each row after its id then moves down one, the same shift
        // deleteProfileByName uses.
        AppActivityManager.getInstance().getDeviceController().deleteWhere("tProfile", "name = ?", entry.getTitle());
        List<ReportEntry> lists = AppActivityManager.getInstance().getDeviceController().listProfilesAfterId(entry.getRecordId());
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++ ) {
                ContentValues values = new ContentValues();
                values.put("id", lists.get(i).getRecordId() - 1);
                AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", values, lists.get(i).getRecordId());
            }
        }
        EventRecord recordPos = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
        ContentValues cvUpdate = new ContentValues();
        // With one row fewer, the counter drops by one so that it stays one past the highest id.
        cvUpdate.put("nowPosition", recordPos.getNowPosition() - 1);
        AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", cvUpdate, recordPos.getId());

        PreferenceStore remover = new PreferenceStore(getContext(), entry.getPrefrenceName());
        // The toast and list reload happen only when the store existed. Otherwise the database
        // changes stand, but the list is not rebuilt here.
        if (remover.exists()) {
            remover.remove();
            ToastUtil.show(getContext(), R.string.fragment_xbox_one_delete_success);
            loadProfiles();
            setupListView();
        }
    }

    @Override
    public void refresh() {
        // setupListView must run first: it finds listView, which loadProfiles then gives the new
        // adapter. The item-click listener is set again on each refresh.
        setupListView();
        loadProfiles();
    }

    @Override
    public void onResume() {
        // The list is rebuilt every time the fragment resumes.
        super.onResume();
        refresh();
    }
}
