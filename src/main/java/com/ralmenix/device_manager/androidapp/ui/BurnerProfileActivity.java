/*
 * Burns one stored profile into a device slot through broadcasts: each outgoing 20-byte command
 * goes out as a "bytes_20" extra on detailsAction, and device replies arrive at replyReceiver. On
 * resume it sends an enter command. Once the device confirms, tapping a list entry encodes that
 * profile's ConfigRecord into 404 values and starts sending them 16 at a time, with each
 * acknowledged chunk triggering the next. A checksum trailer follows the last chunk. The next
 * acknowledgement stores the profile locally and sends a save command, its confirmation triggers
 * exit, and the exit confirmation closes the activity. The packet, packetIndex and checksum fields
 * carry this state between replies.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.BurnerListAdapter;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.ConfigEncoder;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class BurnerProfileActivity extends BaseActivity
{
    private Handler handler;
    private ListView listView;
    /**
     * Target slot from the "number" extra, -1 if absent; its low three bits become the top three
     * bits of packet[1] in enter, save and exit commands.
     */
    private int profileNumber = -1;
    /**
     * Encoded values of the selected profile; only a length of 404 starts a burn.
     */
    private int profileData[];
    private BurnerListAdapter adapter;
    private List<ReportEntry> profiles = new ArrayList<ReportEntry>();
    /**
     * Set when the device confirms the enter command; profile taps do nothing until then.
     */
    private boolean entered=false;
    private List profileNames;
    /**
     * Name from the "system_profile_name" extra; it selects the database row that a completed burn
     * rewrites.
     */
    private String systemProfileName;
    private String selectedProfileName;
    /**
     * Number of data chunks already built; chunk n carries values n*16 to n*16+15 and its offset
     * field is n*16.
     */
    private int packetIndex=0;
    /**
     * The single command buffer. The handler reads it when a message is handled, so each packet
     * must be fully built before its message is posted.
     */
    private byte packet[];
    /**
     * Running sum of every data byte sent in this burn, each taken as an unsigned value. A
     * rejected packet resets it with packetIndex.
     */
    private int checksum=0;

    /**
     * Must run before setupViews, which hands profileNames to the adapter. Titles keep the
     * database order so a list position maps to the same profile, and a null or empty result
     * leaves the list empty.
     */
    public void loadProfiles() {
        if (getIntent() != null) {
            profileNumber = getIntent().getIntExtra("number", -1);
            systemProfileName = getIntent().getStringExtra("system_profile_name");
        }
        profiles = new DatabaseAccess(BurnerProfileActivity.this).listProfilesByDeviceType(0);
        profileNames = new ArrayList();
        if (profiles != null && profiles.size() > 0) {
            for (int i = 0; i < profiles.size(); i++) {
                profileNames.add(i, profiles.get(i).getTitle());
            }
        }
    }

    public void setupViews(){
        configure(R.string.burner_profile_title, true, false);
        initToolbar();
        listView = (ListView)findViewById(R.id.burner_profile_listview);
        adapter = new BurnerListAdapter(this,profileNames);
        listView.setAdapter(adapter);
        // Toolbar navigation sends the exit command instead of closing; the activity closes only
        // after the device confirms exit.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildExitPacket();
                handler.sendEmptyMessage(0);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedProfileName = (String) profileNames.get(position);
                    if (entered) {
                        ConfigRecord configRecord = new PreferenceStore(BurnerProfileActivity.this, selectedProfileName).getObject("key", ConfigRecord.class);
                        if (configRecord != null) {
                            profileData = ConfigEncoder.encodeRecord(configRecord);
                            // A null encoding or any other length is ignored without feedback.
                            if(profileData!=null&&profileData.length==404) {
                                // First chunk: 0xA0 data command, 0x10 = 16 bytes, then the 16-bit
                                // offset packetIndex*16 with its high byte in packet[2].
                                packet[0] = (byte) 0xa0;
                                packet[1] = (byte) 0x10;
                                // Padding to 16 binary digits makes the two 8-digit halves the
                                // high and low bytes; offset 0 gives sixteen zeros and both bytes
                                // 0.
                                String posBin = Integer.toBinaryString(packetIndex * 16);
                                int length = posBin.length();
                                if (length <= 16) {
                                    for (int i = 0; i < 16 - length; i++) {
                                        posBin = "0" + posBin;
                                    }
                                }
                                packet[2] = (byte) Integer.parseInt(posBin.substring(0, 8), 2);
                                packet[3] = (byte) Integer.parseInt(posBin.substring(8, 16), 2);
                                Logger.log("Pos", "" + packetIndex);
                                for (int k = 4; k < 20; k++) {
                                    // The cast keeps the low 8 bits of each value, and the
                                    // checksum adds them back as 0 to 255 via & 0xFF, so a value
                                    // of 200 stored as byte -56 still adds 200.
                                    packet[k] = (byte) profileData[k - 4 + packetIndex * 16];
                                }
                                for (int k = 4; k < 20; k++) {
                                    checksum += (packet[k] & 0xFF);
                                }
                                // Restarts the reply timer; message 0 then sends the packet and
                                // shows the loading dialog.
                                BurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.startTimerAction));
                                handler.sendEmptyMessage(0);
                                packetIndex++;
                            }
                        }
                        else{
                            ToastUtil.show(BurnerProfileActivity.this,R.string.null_profile);
                        }
                    }


            }
        });
    }

    /**
     * Save command: 0x9C, slot byte, 0xCC, rest zero. For the slot byte, profileNumber 5 (binary
     * 101) gives orderBin "10100000" = 0xA0, and the default -1 gives 0xE0. Unlike
     * buildEnterPacket it does not post, so the caller must send it.
     */
    public void buildSavePacket(){
        packet = new byte[20];
        packet[0]=(byte)0x9C;
        int order0 = (profileNumber>>0)&1;
        int order1 = (profileNumber>>1)&1;
        int order2 = (profileNumber>>2)&1;
        String orderBin = ""+order2+order1+order0+"00000";
        packet[1] = (byte)Integer.parseInt(orderBin,2);
        packet[2] = (byte)0xCC;
        for(int i=3;i<20;i++){
            packet[i] = 0x00;
        }
    }



    /**
     * Same layout with code 0xAA, in a new buffer, posted as message 0 so the loading dialog shows
     * while the device answers.
     */
    public void buildEnterPacket(){
        packet = new byte[20];
        packet[0]=(byte)0x9C;
        int order0 = (profileNumber>>0)&1;
        int order1 = (profileNumber>>1)&1;
        int order2 = (profileNumber>>2)&1;
        String orderBin = ""+order2+order1+order0+"00000";
        packet[1] = (byte)Integer.parseInt(orderBin,2);
        packet[2] = (byte)0xAA;
        for(int i=3;i<20;i++){
            packet[i] = 0x00;
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Reuses the existing buffer, so buildEnterPacket or buildSavePacket must have allocated it
     * first; every byte is rewritten, with 0x55 as the command code.
     */
    public void buildExitPacket(){
        packet[0]=(byte)0x9C;
        int order0 = (profileNumber>>0)&1;
        int order1 = (profileNumber>>1)&1;
        int order2 = (profileNumber>>2)&1;
        String orderBin = ""+order2+order1+order0+"00000";
        packet[1] = (byte)Integer.parseInt(orderBin,2);
        packet[2] = (byte)0x55;
        for(int i=3;i<20;i++){
            packet[i] = 0x00;
        }
    }

    /**
     * Does not call super: back only requests exit, and finishing waits for the device's 0x55
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        buildExitPacket();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burner_profile);
        // Message 0 sends the current packet and shows the loading dialog, 1 dismisses the dialog,
        // and 2 sends the packet without touching the dialog.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 0:
                        Intent i = new Intent(SysProfileDetailsActivity.detailsAction);
                        i.putExtra("bytes_20",packet);
                        BurnerProfileActivity.this.sendBroadcast(i);
                        InputUtils.showLoadingDialog(BurnerProfileActivity.this, false);
                        break;
                    case 1:
                        InputUtils.dismissLoadingDialog();
                        break;
                    case 2:
                        Intent i1 = new Intent(SysProfileDetailsActivity.detailsAction);
                        i1.putExtra("bytes_20",packet);
                        BurnerProfileActivity.this.sendBroadcast(i1);
                        break;
                }
            }
        };
        loadProfiles();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the reply timer and drops the receiver registered in onResume.
        sendBroadcast(new Intent(MainFragment.stopTimerAction));
        unregisterReceiver(replyReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.profileGameSettingResponseAction);
        intentFilter.addAction(MainActivity.enterXoneProfileAction);
        // Priority 777 puts this receiver ahead of lower-priority ones for ordered broadcasts,
        // which the abortBroadcast at the end of onReceive then stops.
        intentFilter.setPriority(777);
        registerReceiver(replyReceiver, intentFilter);
        sendBroadcast(new Intent(MainFragment.startTimerAction));
        // Entering is requested on every resume, after the receiver is registered, so the receiver
        // is in place before the reply arrives.
        buildEnterPacket();
    }

    private BroadcastReceiver replyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            byte[] reply = intent.getByteArrayExtra("data");
            if(intent.getAction()==MainActivity.enterXoneProfileAction) {
                Logger.log("enter","BurnerProfileActivity");
                // 0x1D replies answer enter, save and exit: reply[2] echoes the command code and
                // reply[3] is 1 on success.
                if (reply[0] == (byte) 0x1D){
                    if(reply[3]==1){
                        switch(reply[2]&0xFF) {
                            case 0xAA:
                                BurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                entered=true;
                                Logger.log("SysProfileDetailsActivity", "Profile enter Success!");
                                handler.sendEmptyMessage(1);
                                break;
                            case 0xCC:
                                BurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.log("SysProfileDetailsActivity","Profile Save Success!");
                                // Save confirmed: the exit command follows at once, without the
                                // loading dialog.
                                buildExitPacket();
                                handler.sendEmptyMessage(2);
                                break;
                            case 0x55:
                                BurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.log("SysProfileDetailsActivity","Profile Exit Success!");
                                handler.sendEmptyMessage(1);
                                // Exit confirmed: the dialog is dismissed and the activity is
                                // closed.
                                AppActivityManager.getInstance().finishActivity(BurnerProfileActivity.this);
                                break;
                        }

                    }else {
                        // A failed 0x1D reply closes the activity and reports an enter failure,
                        // whichever command it answered.
                        BurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        AppActivityManager.getInstance().finishActivity(BurnerProfileActivity.this);
                        handler.sendEmptyMessage(1);
                        ToastUtil.show(BurnerProfileActivity.this, R.string.enter_fail);
                    }
                }else if(reply[0]==(byte)0x21){ // 0x21 burner reply

                    // reply[4]==1 acknowledges the previous packet. Any other value aborts the
                    // burn and resets packetIndex and checksum.
                    if(reply[4]==1){
                            // Chunks 0 to 25 cover the 404 values: 25 full chunks hold 400, and
                            // chunk 25 carries the last 4, with packet[1] = 404 - 400 = 4 as its
                            // length.
                            if(packetIndex<26){
                                packet[0] = (byte)0xa0;
                                if(404-packetIndex*16>=16){
                                    packet[1] = (byte)0x10;
                                }else{
                                    packet[1] = (byte)(404-packetIndex*16);
                                }
                                // Here the offset goes out low byte first. Chunk 20 has offset 320
                                // = binary 0000000101000000, so packet[2] = 0x40 and packet[3] =
                                // 0x01.
                                String posBin = Integer.toBinaryString(packetIndex*16);
                                int length = posBin.length();
                                if(length<=16){
                                    for(int i=0;i<16-length;i++){
                                        posBin = "0"+posBin;
                                    }
                                }
                                packet[2] = (byte)Integer.parseInt(posBin.substring(8,16),2);
                                packet[3] = (byte)Integer.parseInt(posBin.substring(0,8),2);
                                if(404-packetIndex*16>=16){
                                    for(int k=4; k<20; k++){
                                        packet[k] = (byte)profileData[k-4+packetIndex*16];
                                    }
                                    for(int k=4; k<20; k++){
                                        checksum+=(packet[k]&0xFF);
                                    }
                                }else{
                                    // For the short last chunk only the remaining values are
                                    // copied and summed.
                                    for(int k=4; k<404-packetIndex*16+4; k++){
                                        packet[k] = (byte)profileData[k-4+packetIndex*16];
                                    }
                                    for(int k=4; k<404-packetIndex*16+4; k++){
                                        checksum+=(packet[k]&0xFF);
                                    }
                                }
                                handler.sendEmptyMessage(2);
                                packetIndex++;
                            }else if(packetIndex==26){
                                packet[0] = (byte)0xa0;
                                packet[1] = (byte)0x00;
                                // Padding to 32 binary digits makes each 8-digit slice one byte,
                                // highest first.
                                String checksumBin = Integer.toBinaryString(checksum);
                                int length = checksumBin.length();
                                if(length<=32){
                                    for(int i=0;i<32-length;i++){
                                        checksumBin = "0"+checksumBin;
                                    }
                                }
                                packet[2] = (byte)0xFF;
                                packet[3] = (byte)0xFF;
                                packet[7] = (byte)Integer.parseInt(checksumBin.substring(0,8),2);
                                packet[6] = (byte)Integer.parseInt(checksumBin.substring(8,16),2);
                                packet[5]  = (byte)Integer.parseInt(checksumBin.substring(16,24),2);
                                packet[4] = (byte)Integer.parseInt(checksumBin.substring(24,32),2);
                                for(int i=8;i<20;i++){
                                    packet[i] = 0x00;
                                }
                                handler.sendEmptyMessage(2);
                                packetIndex++;
                            }else{
                                // Trailer acknowledged, so the burn is complete.
                                ToastUtil.show(BurnerProfileActivity.this, R.string.xone_burner_success);
                                packetIndex=0;
                                ConfigRecord configRecord = new PreferenceStore(BurnerProfileActivity.this, selectedProfileName).getObject("key", ConfigRecord.class);
                                // Any previous copy under the slot's key
                                // "system_system_<name>_<slot>" is removed, then the record is
                                // stored again under that key.
                                PreferenceStore deviceProfileRemover = new PreferenceStore(BurnerProfileActivity.this,"system"+"_"+"system"+"_"+selectedProfileName+"_"+ profileNumber);
                                if(deviceProfileRemover.exists()){
                                    deviceProfileRemover.remove();
                                }
                                new PreferenceStore(BurnerProfileActivity.this, "system"+"_"+"system"+"_"+selectedProfileName+"_"+ profileNumber).putObject("key", configRecord);
                                // The tSysprofile row keyed by the old systemProfileName is
                                // rewritten with the new name and key and state 1.
                                ContentValues values =new ContentValues();
                                values.put("id",profileNumber);
                                values.put("name",selectedProfileName);
                                values.put("prefrenceName","system"+"_"+"system"+"_"+selectedProfileName+"_"+ profileNumber);
                                values.put("state",1);
                                values.put("imageName","default");
                                values.put("path","data/data/com.ralmenix.device_manager.androidapp/shared_prefs");
                                DatabaseAccess databaseAccess = new DatabaseAccess(BurnerProfileActivity.this);
                                databaseAccess.updateRows("tSysprofile",values,"prefrenceName=?",new String[]{"system"+"_"+"system"+"_"+systemProfileName+"_"+ profileNumber});
                                // Finally asks the device to save; its 0xCC confirmation leads to
                                // the exit command.
                                buildSavePacket();
                                handler.sendEmptyMessage(2);
                            }
                    }else {
                        // entered stays true, so a new tap restarts the burn from chunk 0.
                        ToastUtil.show(BurnerProfileActivity.this, R.string.burner_fail);
                        packetIndex=0;
                        checksum=0;
                        handler.sendEmptyMessage(1);
                    }
                }
                // Runs for both actions, so when the broadcast is ordered, lower-priority
                // receivers do not get this reply.
                this.abortBroadcast();

            }
        }
    };

}
