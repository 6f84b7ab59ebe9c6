/*
 * Shows the device type 0 profiles from the device controller in a list and lets the user open,
 * copy, paste, restore or delete each one. refresh() first binds the ListView and its click
 * handler, then reloads profiles and attaches a new ProfileListAdapter. That adapter opens a
 * ProfileOperationDialog whose four callbacks change PreferenceStore configs and tProfile rows.
 * Paste and restore write a renamed ConfigRecord and then move the target row to the last id.
 * Delete removes the row, closes the id gap and records the freed position. The fragment's
 * profiles list and the static AppConstants.placeholderText, which acts as the copy clipboard, are
 * shared by all of these paths.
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
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.common.ProfileOperationDialog;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.ui.ProfileDetailsActivity;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each dialog callback reads profiles at the position captured when its dialog was opened, so the
 * list must not be replaced while a dialog is showing.
 */
public class XboxOneFragment extends Fragment implements View.OnClickListener, Refreshable {


    /**
     * Inflated once and then kept, so bindListView and refreshProfileList look up views in the
     * same layout on every call.
     */
    private View rootView;
    private ProfileListAdapter adapter;
    private ListView listView;
    private RelativeLayout listViewContainer;
    /**
     * Replaced on every refreshProfileList. Click positions from the ListView and the adapter
     * index into it, so it must hold the same list the current adapter shows.
     */
    private List<ReportEntry> profiles;

    /**
     * 将指定名称的方案移到本地方案的末位
     *
     * @param profilename
     */
    private void removeProfileByName(String profilename) {
        //得到本地方案的位置
        final EventRecord localProfilePostion = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
        //根据名称得到该方案
        ReportEntry defaultProfile = new DatabaseAccess(getContext()).findProfileByName(profilename);

        //先将该方案的id置为0
        ContentValues cvTemporary = new ContentValues();
        // Parking the row at id 0 frees its old id, so every row above it can drop by one. For
        // example, moving id 3 with rows 4 and 5 after it gives 3→0, 4→3, 5→4, then
        // 0→nowPosition−1.
        cvTemporary.put("id", 0);
        // The name lookup result is used without a check, so the profile must exist in the
        // database.
        AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", cvTemporary, defaultProfile.getRecordId());

        //取出所有id比该方案大的数据，将其上移一位
        List<ReportEntry> profileMoves = AppActivityManager.getInstance().getDeviceController().listProfilesAfterId(defaultProfile.getRecordId());
        // When the row is already the highest id, this loop is skipped and the parked row goes
        // straight back to the last slot.
        if (profileMoves != null && profileMoves.size() > 0) {
            for (int i = 0; i < profileMoves.size(); i++) {
                ContentValues cv = new ContentValues();
                // Each later row takes the id one below its own, which closes the gap left by the
                // parked row.
                cv.put("id", profileMoves.get(i).getRecordId() - 1);
                AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", cv, profileMoves.get(i).getRecordId());
            }
        }


        //将id为0的方案放到末位
        ContentValues cv = new ContentValues();
        // The last slot is one below the local profile position's nowPosition value, so a value of 6
        // makes the parked row id 5. The parked row is found again by id 0, so no other row may
        // hold id 0 at this point.
        cv.put("id", localProfilePostion.getNowPosition() - 1);
        // The row is found by the id 0 set above rather than by name.
        AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", cv, 0);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView call returns the same view instead of inflating again. The layout
        // is inflated without a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_xboxone, null);
        }
        return rootView;
    }

    /**
     * 绑定listview，设置监听等
     */
    public void bindListView() {
        // Must run after onCreateView has set rootView. refreshProfileList relies on the listView
        // assigned here.
        listView = (ListView) rootView.findViewById(R.id.fragment_xbox_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //当点击每个item的时候，将该方案的state置为1
                ContentValues physiceCV = new ContentValues();
                // The clicked profile is marked state 1 by its title before the details screen
                // opens.
                physiceCV.put("state", 1);
                //根据名称，更新状态
                AppActivityManager.getInstance().getDeviceController().updateByName("tProfile", physiceCV, profiles.get(position).getTitle());


                //进入方案详情
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                // The details screen gets the profile's title, not its preference name, under
                // "name".
                intent.putExtra("name", profiles.get(position).getTitle());
                startActivity(intent);

            }
        });

    }
    /**
     * Loads type 0 profiles and builds a fresh adapter. Its item action opens a dialog with four
     * callbacks in this order: copy, paste, restore default, delete.
     */
    public void refreshProfileList() {
        //刷新列表
        profiles = AppActivityManager.getInstance().getDeviceController().listProfilesByDeviceType(0);
        adapter = new ProfileListAdapter(getContext(), profiles, new ItemAction() {
            @Override
            public void onAction(View view, final int position) {
                /**
                 * 点击每一项之后，会有复制、粘贴、恢复默认、删除四种操作
                 */
                new ProfileOperationDialog(getContext(), new ClickCallback() {
                    // Copy only stores the source title in the static placeholderText. Nothing is
                    // read until paste uses that title as the PreferenceStore name.
                    @Override
                    public void onClick(View view) {
                        //复制，只是将内存中记住其标题即可

                        AppConstants.placeholderText=profiles.get(position).getTitle();

                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_copy_success);

                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {

                        // Paste needs a copy made earlier in the same process. Without one, only a
                        // toast is shown.
                        if (StringUtils.isEmpty(AppConstants.placeholderText)) {//如果是空

                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_nocopy);

                        } else {//粘贴：读出复制方案存储的配置，将名称改为当前方案的名称后保存

                            // The target's config is saved under getPrefrenceName(), while its table row is
                            // found by getTitle() further down.
                            String newProfileName = profiles.get(position).getPrefrenceName();//得到该项名字
                            // This store is used only to check whether the target already has a
                            // saved config.
                            PreferenceStore remover = new PreferenceStore(getContext(), newProfileName);//实例化一个remove配置方案的类

                            // The source config is opened by the copied title.
                            PreferenceStore preferenceStore = new PreferenceStore(getContext(), AppConstants.placeholderText);//根据name，得到他原来存储的配置

                            // The config is kept under the fixed key "key", the same key used when
                            // writing below.
                            ConfigRecord configRecord = preferenceStore.getObject("key", ConfigRecord.class);
                            //名称的字节长度
                            int nameLengthX = newProfileName.getBytes().length;

                            //将名称的字节放入64位数组，不足补0
                            int[] newName = new int[64];
                            // Bytes come from the platform default charset and are stored as
                            // signed ints, so a byte of 0xE4 becomes −28.
                            for (int i = 0; i < nameLengthX; i++) {
                                newName[i] = newProfileName.getBytes()[i];
                            }

                            if (nameLengthX < 64) {
                                for (int j = nameLengthX; j < 64; j++) {
                                    newName[j] = 0;
                                }
                            }


                            // The copied config now carries the target's name. The rest of its
                            // settings come from the source profile.
                            configRecord.setName(newName);

                            // The config is written, and success is shown, only when the target
                            // already had a saved config.
                            if (remover.exists()) {

                                PreferenceStore preferenceStore1 = new PreferenceStore(getContext(), newProfileName);
                                preferenceStore1.putObject("key", configRecord);
                                ToastUtil.show(getContext(), R.string.fragment_xbox_one_paste_success);
                            }

                             // The row is moved to the end whether or not a config was written.
                             // The list is reloaded before bindListView here, which works because
                             // listView was already set by an earlier bind.
                             removeProfileByName(profiles.get(position).getTitle());
                            //刷新
                            refreshProfileList();
                            //绑定
                            bindListView();

                        }

                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        //恢复默认：读取对应的默认配置文件，改名后保存
                        ReportEntry xbox = profiles.get(position);
                        // The type and title pick which bundled default file is read, as described
                        // below.
                        int newXboxStyle = xbox.getType();
                        String newName = xbox.getPrefrenceName();
                        String fileName;
                        // Type 0 with a title uses the asset named by the game plus ".txt".
                        // Type 0 without a title uses xone_offical.txt. Any other type uses
                        // xone_default.txt. All of these are under assets/profile/.
                        if (newXboxStyle == 0) {
                            if (xbox.getTitle() != null) {
                                fileName = xbox.getGame() + ".txt";

                            } else {
                                fileName = "xone_offical.txt";

                            }
                        } else {
                            fileName = "xone_default.txt";
                        }


                        // The asset is loaded as a class-loader resource, so the path includes the
                        // "assets/" prefix.
                        ClassLoader loader = getClass().getClassLoader();
                        InputStream fis = loader.getResourceAsStream("assets/profile/" + fileName);
                        try {
                            // One read call fills at most 512 bytes. Any bytes not filled stay 0.
                            byte[] readBytes = new byte[512];

                            fis.read(readBytes);
                            //由inputstream得到配置方案的字节流，读取对应byte字节
                            int[] nbytes = new int[404];
                            // Masking with 0xFF turns each signed byte into 0–255. For example,
                            // byte −1 becomes 255. Only the first 404 bytes go to
                            // PacketDecoder.parseFrame.
                            for (int i = 0; i < nbytes.length; i++) {
                                nbytes[i] = (int) (readBytes[i] & 0xFF);
                            }

                            //由字节流得到了config对象
                            ConfigRecord configRecord = PacketDecoder.parseFrame(nbytes);

                            // The name comes from getPrefrenceName(), which is also the store
                            // written below.
                            int lengthX = newName.getBytes().length;

                            //将名称的字节放入64位数组，不足补0
                            int[] name = new int[64];
                            for (int i = 0; i < lengthX; i++) {
                                name[i] = newName.getBytes()[i];
                            }

                            if (lengthX < 64) {
                                for (int j = lengthX; j < 64; j++) {
                                    name[j] = 0;
                                }
                            }

                            // The same 64-slot name rule as paste applies here, using getPrefrenceName().
                            configRecord.setName(name);

                            PreferenceStore remover = new PreferenceStore(getContext(), newName);
                            if (remover.exists()) {

                                PreferenceStore preferenceStore = new PreferenceStore(getContext(), newName);
                                preferenceStore.putObject("key", configRecord);

                                ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);

                            }


                            // Like paste, the row is moved to the end even when no config was
                            // written. Then refresh() rebinds and reloads the list.
                            removeProfileByName(profiles.get(position).getTitle());

                            refresh();
                        } catch (IOException e) {
                            // A read failure is only logged. No toast is shown and the row is not
                            // moved.
                            e.printStackTrace();
                        } finally {
                            // The stream is closed on both the success path and the failure path.
                            StreamUtil.closeQuietly(fis);
                        }
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        //删除本地方案的一项
                        deleteProfileItem(profiles.get(position));
                    }
                }).show();
            }
        });
        listView.setAdapter(adapter);
        listViewContainer = (RelativeLayout) rootView.findViewById(R.id.listViewRL);


    }


    /**
     * A title that matches its pattern only decides whether a freed position is recorded. The row
     * delete, id shift and nowPosition decrement happen for every entry.
     */
    public void deleteProfileItem(ReportEntry entry) {
        boolean validInput;
        Pattern pattern;

        if (entry.getType() == 1) {//默认方案
            // Default profiles (type 1) are titled like DEFAULT(XBOX_ONE)(3), matched
            // case-insensitively.
            pattern = Pattern.compile("DEFAULT\\(XBOX_ONE\\)\\([0-9]+\\)", Pattern.CASE_INSENSITIVE);

        } else {

            // Non-default titles must end in "_(n)", for example "Race_(2)". Other titles record
            // no freed position.
            pattern = Pattern.compile(".*(\\_\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);

        }

        Matcher matcher = pattern.matcher(entry.getTitle());
        validInput = matcher.matches();
        // When the match fails, both the position read and the position update below are skipped.
        if (validInput) {

            if (entry.getType() == 1) {
                //取出新版的profileposition
                EventRecord eventRecord = AppActivityManager.getInstance().getDeviceController().getNewXoneProfilePosition("DEFAULT");

                // The default row is addressed by the type as a string, which is always "1" in
                // this branch.
                ContentValues exitCV = new ContentValues();
                // The prefix "DEFAULT(XBOX_ONE)(" is 18 characters long, so "DEFAULT(XBOX_ONE)(3)"
                // gives "3".
                String delorder = entry.getTitle().substring(18, entry.getTitle().length() - 1);

                // deletePosition grows as a colon-separated list. An empty one gives "3", and an
                // existing "1" gives "1:3".
                if (StringUtils.isEmpty(eventRecord.getDeletePosition())) {
                    exitCV.put("deletePosition", delorder);

                } else {
                    exitCV.put("deletePosition", eventRecord.getDeletePosition() + ":" + delorder);

                }


                //更新新版profileposition的删除位置
                AppActivityManager.getInstance().getDeviceController().updateByStringId("tNewXoneProfilePos", exitCV, String.valueOf(entry.getType()));


            } else {
                //取出新版的profileposition
                EventRecord eventRecord = AppActivityManager.getInstance().getDeviceController().getNewXoneProfilePosition(entry.getGame());

                ContentValues exitCV = new ContentValues();
                // Non-default profiles record their profilePos as the freed position, in the row
                // chosen by updateByPrfix with the game.
                long delOrder = entry.getProfilePos();
                if (StringUtils.isEmpty(eventRecord.getDeletePosition())) {
                    // An empty list stores the position as a number. A non-empty one stores a
                    // colon-joined string.
                    exitCV.put("deletePosition", delOrder);
                } else {
                    exitCV.put("deletePosition", eventRecord.getDeletePosition() + ":" + delOrder);
                }


                //更新新版profileposition的删除位置
                AppActivityManager.getInstance().getDeviceController().updateByPrfix("tNewXoneProfilePos", exitCV, String.valueOf(entry.getGame()));


            }

        }


        //根据名称删除该方案
        AppActivityManager.getInstance().getDeviceController().deleteWhere("tProfile", "name = ?", entry.getTitle());

        //得到所有id比当前方案大的profile列表
        List<ReportEntry> profileMoves = AppActivityManager.getInstance().getDeviceController().listProfilesAfterId(entry.getRecordId());
        // Rows with larger ids each move down one. Deleting id 2 from ids 1–4 leaves ids 1–3.
        if (profileMoves != null && profileMoves.size() > 0) {
            for (int i = 0; i < profileMoves.size(); i++) {
                //将其id全部-1
                ContentValues cv = new ContentValues();
                cv.put("id", profileMoves.get(i).getRecordId() - 1);
                AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", cv, profileMoves.get(i).getRecordId());
            }
        }


        //更新本地方案的当前位置
        EventRecord localProfilePostion = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();

         ContentValues cv = new ContentValues();
        // nowPosition drops by one for each delete, matching the value removeProfileByName uses to
        // find the last slot.
        cv.put("nowPosition", localProfilePostion.getNowPosition() - 1);
        AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", cv, localProfilePostion.getId());




        //最后再提示删除
        PreferenceStore remover = new PreferenceStore(getContext(), entry.getPrefrenceName());
        // The saved config is removed, and the list reloaded, only when a config exists for the
        // entry's preference name.
        if (remover.exists()) {
            remover.remove();
            ToastUtil.show(getContext(), R.string.fragment_xbox_one_delete_success);
            refresh();
        }


    }


    @Override
    public void refresh() {

        //刷新
        bindListView();
        refreshProfileList();



    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the details screen show when the user
        // returns.
        refresh();


    }
}
