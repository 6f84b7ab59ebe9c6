/*
 * Shows the game list from the device controller and, on a tap, creates a new profile for that
 * game both as a database row and as a preference store. onCreateView calls loadGames before
 * setupGameList, because the adapter and the click listener both read the games field. The
 * TypeDialog gets two callbacks. The first builds a deviceType 0 profile named gameName_(N) from a
 * 404-value ConfigRecord frame. The second builds a deviceType 1 profile named gameName_<N> from a
 * 256-value KeyboardProfile config. Both take N from the game's position row, take the tProfile id
 * from the tLocalProfilePos counter, and then switch to tab 2.
 */
package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.GameLibGridAdapter;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.ConfigDecoder;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.common.TypeDialog;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.LabeledCounter;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GameLibFragment extends ToolbarFragment {

    /**
     * Looked up from the host activity rather than from rootView; after a profile is created, the
     * code switches it to tab 2.
     */
    private FragmentTabHost tabHost;

    private View rootView;

    private GameLibGridAdapter adapter;

    /**
     * Filled by loadGames. The click listener indexes it by the tapped row, so it must still be
     * the list the adapter was built with.
     */
    private List<LabeledCounter> games;

    private ListView gameListView;

    /**
     * Replaces games with a fresh list but does not touch the adapter, so setupGameList must run
     * afterwards for the view to show it.
     */
    public void loadGames() {
        games = AppActivityManager.getInstance().getDeviceController().listGames();
    }

    public void setupGameList() {
        tabHost =(FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        gameListView = (ListView) rootView.findViewById(R.id.fragment_gamelib_gridView);
        adapter = new GameLibGridAdapter(getActivity(), games);
        gameListView.setAdapter(adapter);
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The game name is used three ways: as the prefix for the position tables, as part
                // of the new profile name, and as the asset file name
                // assets/profile/<gameName>.txt.
                final String gameName = games.get(i).getGameName();
                // When choice device type in dialog, switch profile type.
                new TypeDialog(getContext(), new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        boolean needDelete = false;
                        String position = "";
                        long newPosition = 0;
                        EventRecord event = AppActivityManager.getInstance().getDeviceController().getNewXoneProfilePositionByPrfix(gameName);
                        // A nowPosition of 0 means no position is available, and the tap then
                        // creates nothing.
                        if (0 != event.getNowPosition()) {
                            // With no freed positions, nowPosition is the next position and the
                            // counter is advanced below.
                            if (StringUtils.isEmpty(event.getDeletePosition())) {
                                newPosition = event.getNowPosition();
                            } else {
                                // deletePosition is a colon-separated list of freed positions. The
                                // smallest is reused and the rest are written back.
                                String[] pos = event.getDeletePosition().split(":");
                                long[] poss = new long[pos.length];
                                for (int i = 0; i < pos.length; i++) {
                                    poss[i] = Long.valueOf(pos[i]);
                                }
                                // Example: deletePosition "5:2:7" gives poss {5, 2, 7} and
                                // newPosition 2, and the backward loop below builds "7:5:". Every
                                // entry equal to the minimum is dropped, so "2:2" leaves an empty
                                // list.
                                newPosition = InputUtils.getMinValue(poss);
                                needDelete = true;
                                for (int i = poss.length - 1; i > -1; i--) {
                                    if (poss[i] != newPosition) {
                                        position = position + poss[i] + ":";
                                    }
                                }
                            }
                            // With newPosition 4 this gives gameName_(4), which serves as the
                            // tProfile name, the preference name and the store file name.
                            String nameFile = gameName + "_" + "(" + newPosition + ")";
                            ContentValues values = new ContentValues();
                            // Only one position field changes. Reusing a freed number rewrites
                            // deletePosition and leaves nowPosition alone, while a fresh number
                            // advances nowPosition. "7:5:" loses its trailing colon and is stored
                            // as "7:5". When the reused number was the only one, an empty string
                            // is stored.
                            if (needDelete) {
                                if (!StringUtils.isEmpty(position)) {
                                    values.put("deletePosition", position.substring(0, position.length() - 1));
                                } else {
                                    values.put("deletePosition", "");
                                }
                            } else {
                                values.put("nowPosition", newPosition + 1);
                            }
                            AppActivityManager.getInstance().getDeviceController().updateByPrfix("tNewXoneProfilePos", values, gameName);
                            // The local counter is one app-wide sequence: its nowPosition becomes
                            // this row's id and is then raised by one. KeyboardFragment lowers it
                            // again on delete and shifts later ids down, so the ids stay dense.
                            EventRecord record = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("id", record.getNowPosition());
                            insertValues.put("name", nameFile);
                            insertValues.put("prefrenceName", nameFile);
                            insertValues.put("game", gameName);
                            insertValues.put("profilePos", newPosition);
                            insertValues.put("type", 0);
                            insertValues.put("path", "data" + "/" + "data" + "/" + getContext().getPackageName() + "/" + "shared_prefs");
                            insertValues.put("deviceType", 0);
                            insertValues.put("imageName", "default");
                            AppActivityManager.getInstance().getDeviceController().insertRow("tProfile", insertValues);
                            ContentValues cvUpdate = new ContentValues();
                            cvUpdate.put("nowPosition",record.getNowPosition() + 1);
                            AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", cvUpdate, record.getId());
                            InputStream is = getClass().getClassLoader().getResourceAsStream("assets/profile/" + gameName + ".txt");
                            // By this point the rows and both counters are already written. If
                            // reading fails, only a stack trace is printed; the store is not
                            // written and the tab does not switch.
                            try {
                                // A single read fills up to 512 bytes. Only the first 404 are
                                // used, each masked with 0xff to 0 to 255, and any bytes the read
                                // did not fill stay 0.
                                byte buff[] = new byte[512];
                                is.read(buff);
                                int[] intArray = new int[404];
                                for (int t = 0; t < 404; t++) {
                                    intArray[t] = (int)(buff[t] & 0xff);
                                }
                                ConfigRecord profile = PacketDecoder.parseFrame(intArray);
                                // Copies the name's bytes in the default charset as signed values
                                // into 64 slots and leaves the rest 0; a 12-byte name fills slots
                                // 0 to 11.
                                int nameLength = nameFile.getBytes().length;
                                int[] nameInt = new int[64];
                                for (int t = 0; t < nameLength; t++) {
                                    nameInt[t] = (int)nameFile.getBytes()[t];
                                }
                                if (nameLength < 64) {
                                    while (nameLength < 64) {
                                        nameInt[nameLength] = 0;
                                        nameLength++;
                                    }
                                }
                                profile.setName(nameInt);
                                PreferenceStore store = new PreferenceStore(getContext(), nameFile);
                                store.putObject("key", profile);
                                is.close();
                                // The index is set to 0 after this deviceType 0 profile is made
                                // and to 1 after a keyboard profile.
                                tabHost.setCurrentTab(2);
                                ProfileFragment.currentPageIndex = 0;
                            } catch (FileNotFoundException es) {
                                es.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        boolean needDelete = false;
                        String position = "";
                        long newPosition = 0;
                        // Same steps as the first callback, but against the keyboard position
                        // table, with angle brackets in the name, deviceType 1 on the row, and
                        // only 256 values decoded by ConfigDecoder.
                        EventRecord event = AppActivityManager.getInstance().getDeviceController().getNewKeyboardProfilePositionByPrfix(gameName);
                        if (0 != event.getNowPosition()) {
                            if (StringUtils.isEmpty(event.getDeletePosition())) {
                                newPosition = event.getNowPosition();
                            } else {
                                String[] pos = event.getDeletePosition().split(":");
                                long[] poss = new long[pos.length];
                                for (int i = 0; i < pos.length; i++) {
                                    poss[i] = Long.valueOf(pos[i]);
                                }
                                newPosition = InputUtils.getMinValue(poss);
                                needDelete = true;
                                for (int i = poss.length - 1; i > -1; i--) {
                                    if (poss[i] != newPosition) {
                                        position = position + poss[i] + ":";
                                    }
                                }
                            }
                            // newPosition 4 gives gameName_<4>. KeyboardFragment.deleteProfile
                            // matches this _<N> ending when it gives the position back.
                            String nameFile = gameName + "_" + "<" + newPosition + ">";
                            ContentValues values = new ContentValues();
                            if (needDelete) {
                                if (!StringUtils.isEmpty(position)) {
                                    values.put("deletePosition", position.substring(0, position.length() - 1));
                                } else {
                                    values.put("deletePosition", "");
                                }
                            } else {
                                values.put("nowPosition", newPosition + 1);
                            }
                            AppActivityManager.getInstance().getDeviceController().updateByPrfix("tNewKeyboardProfilePos", values, gameName);
                            EventRecord record = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("id", record.getNowPosition());
                            insertValues.put("name", nameFile);
                            insertValues.put("prefrenceName", nameFile);
                            insertValues.put("type", 0);
                            insertValues.put("game", gameName);
                            insertValues.put("profilePos", newPosition);
                            insertValues.put("path", "data" + "/" + "data" + "/" + getContext().getPackageName() + "/" + "shared_prefs");
                            insertValues.put("deviceType", 1);
                            insertValues.put("imageName", "default");
                            AppActivityManager.getInstance().getDeviceController().insertRow("tProfile", insertValues);
                            ContentValues cvUpdate = new ContentValues();
                            cvUpdate.put("nowPosition",record.getNowPosition() + 1);
                            AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", cvUpdate, record.getId());
                            InputStream is = getClass().getClassLoader().getResourceAsStream("assets/profile/" + gameName + ".txt");
                            try {
                                byte buff[] = new byte[512];
                                is.read(buff);
                                int[] intArray = new int[256];
                                for (int t = 0; t < 256; t++) {
                                    intArray[t] = (int)(buff[t] & 0xff);
                                }
                                KeyboardProfile profile = ConfigDecoder.decodeConfig(intArray);
                                int nameLength = nameFile.getBytes().length;
                                int[] nameInt = new int[64];
                                for (int t = 0; t < nameLength; t++) {
                                    nameInt[t] = (int)nameFile.getBytes()[t];
                                }
                                if (nameLength < 64) {
                                    while (nameLength < 64) {
                                        nameInt[nameLength] = 0;
                                        nameLength++;
                                    }
                                }
                                profile.setName(nameInt);
                                PreferenceStore store = new PreferenceStore(getContext(), nameFile);
                                store.putObject("key", profile);
                                is.close();
                                tabHost.setCurrentTab(2);
                                ProfileFragment.currentPageIndex = 1;
                            } catch (FileNotFoundException es) {
                                es.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, gameName).show();
            }
        });
        // configure must come before setupToolbar, which does nothing while the title id is 0.
        // Here the toolbar shows the title with neither a back nor a save button.
        configure(R.string.fragment_gamelib_title, false, false);
        // Initialize toolbar UI.
        setupToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once with no parent and reused if the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gamelib, null);
        }
        // The games list must be loaded before setupGameList builds the adapter from it.
        loadGames();
        setupGameList();
        return rootView;
    }

}
