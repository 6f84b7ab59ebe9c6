/*
 * Shows a full-screen, bottom-anchored dialog that lights up the on-screen keys of a controller or
 * mouse as live key-state reports arrive by broadcast. onCreate registers the receiver, reads the
 * stored button assignment through loadProfile, paints the idle icons in bindViews, and broadcasts
 * a 20-byte packet whose second byte is 1. The receiver turns each report into a bit mask and
 * posts one press or release message per control to handler, which swaps that control's background
 * and icon. closeDialog sends the packet with that byte set to 0 and unregisters, while device or
 * mouse info broadcasts trigger reopen, which reloads and repaints everything.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.ui.DeviceActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;

/**
 * Implements View.OnClickListener only for the two layouts given a listener in bindViews, and both
 * of them close the dialog.
 */
public class KeymapDialog2 extends Dialog implements View.OnClickListener {
    /**
     * The Context given at construction; it registers the receiver, sends the enter and exit
     * broadcasts, reads the preferences and supplies every drawable that handler sets.
     */
    private Context context;
    private LinearLayout backLayout;
    private LinearLayout scrollLayout;

    /**
     * keymap1Button to keymap21Button show the assignments at keyImageIds indices 0 to 20. keymapN
     * is driven by report bit N-1 through messages 2(N-1) for pressed and 2(N-1)+1 for released,
     * except keymap21Button, which uses messages 76 and 77 for bit 20.
     */
    private ImageView keymap1Button;
    private ImageView keymap2Button;
    private ImageView keymap3Button;
    private ImageView keymap4Button;
    private ImageView keymap5Button;
    private ImageView keymap6Button;
    private ImageView keymap7Button;
    private ImageView keymap8Button;
    private ImageView keymap9Button;
    private ImageView keymap10Button;
    private ImageView keymap11Button;
    private ImageView keymap12Button;
    private ImageView keymap13Button;
    private ImageView keymap14Button;
    private ImageView keymap15Button;
    private ImageView keymap16Button;
    private ImageView keymap17Button;
    private ImageView keymap18Button;
    private ImageView keymap19Button;
    private ImageView keymap20Button;
    private ImageView keymap21Button;
    /**
     * homeButton and viewButton are not painted in bindViews; handler draws them with the fixed
     * icon codes 31 and 3 instead of entries of keyImageIds, for report bits 40 and 39.
     */
    private ImageView homeButton;
    private ImageView viewButton;

    /**
     * Its icon depends on the profile pad mode, so it is set through updateCenterImage and
     * updateCenterPressedImage rather than a fixed index.
     */
    private ImageView centerButton;
    /**
     * The eight direction images are swapped with setImageDrawable only, with no background change
     * and no entry of keyImageIds; messages 60 to 67 drive the four straight directions and 68 to
     * 75 the diagonals.
     */
    private ImageView sbUpButton;
    private ImageView sbLeftButton;
    private ImageView sbRightButton;
    private ImageView sbDownButton;
    private ImageView sbUpRightButton;
    private ImageView sbUpLeftButton;
    private ImageView sbDownLeftButton;
    private ImageView sbDownRightButton;
    private ImageView scrollUpButton;
    private ImageView scrollPressButton;
    private ImageView scrollDownButton;
    private ImageView mouseLeftButton;
    private ImageView mouseRightButton;
    /**
     * Unlike the other controls this one is a LeftImageView, so its icon is set with
     * setmImageSource, both in bindViews and in handler messages 48 and 49.
     */
    private LeftImageView mouseForwardButton;
    private ImageView mouseAfterButton;
    private ImageView volumeAddButton;
    private ImageView volumeMinusButton;
    private ImageView mouseRight1Button;
    private ImageView mouseRight2Button;
    private ImageView mouseRight3Button;
    private TextView profileNameView;
    private String profileName;

    /**
     * Created in onCreate; every UI change made for a key report goes through it, so the receiver
     * only posts message codes. Codes come in pairs per control, the even one showing the pressed
     * state and the odd one the released state.
     */
    private Handler handler;

    /**
     * Button assignment codes indexed by report bit position. loadProfile fills indices 0 to 47
     * from the first profile; indices 48 to 95 are never written, so they stay 0. Each entry is
     * turned into a drawable by InputUtils.getButtonIcon or getButtonClickIcon.
     */
    private int[] keyImageIds = new int[96];

    /**
     * In the two branches of the receiver that decode diagonals from pairs of direction bits,
     * these are set when a pair is held: leftStickFlag for up-left, rightStickFlag for down-left,
     * triggerFlag for up-right and dpadFlag for down-right. If any is true, the straight
     * directions are not updated for that report.
     */
    private boolean triggerFlag = false;
    private boolean leftStickFlag = false;
    private boolean dpadFlag = false;
    private boolean rightStickFlag = false;

    /**
     * Pad mode of the first stored profile, or -1 when nothing is stored. Unless the device type
     * preference is 3, the receiver decodes directions from bits 31 to 34 when this is 0 and from
     * bits 48 to 51 for any other value.
     */
    private int mouseType = -1;
    /**
     * The whole stored record; currentProfile is its first profile and keeps its previous value
     * when loadProfile finds no record.
     */
    private ConfigRecord profileData;
    private Profile currentProfile;

    /**
     * Only stores the context; the views, the receiver and handler are set up in onCreate, which
     * Dialog runs on the first show().
     */
    public KeymapDialog2(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    /**
     * The 20-byte packet sent under the extra key bytes_20 on enter and exit. loadProfile rewrites
     * all of it, with byte 1 set to 1 and bytes 2 to 19 set to 0, and closeDialog changes only
     * byte 1, to 0, before sending.
     */
    private byte[] commandPacket = new byte[20];

    /**
     * Refreshes the dialog after device or mouse info changes: hide it, reload the stored record,
     * repaint every icon, then show it again. Dialog does not run onCreate again once it has been
     * created, so the receiver stays registered, handler is kept, and no enter packet is sent
     * here.
     */
    private void reopen() {
        dismiss();
        loadProfile();
        bindViews();
        // Set before show so that the animation style applies when the window appears again.
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        show();
    }

    /**
     * Looks up every view in the layout set by onCreate, so it must run after setContentView. It
     * repaints the idle icon of each mapped control from keyImageIds and shows or hides the volume
     * and side buttons according to the mouse_type preference. reopen runs it again against the
     * same content view.
     */
    private void bindViews() {
        keymap1Button = (ImageView) findViewById(R.id.keymap_1);
        keymap2Button = (ImageView) findViewById(R.id.keymap_2);
        keymap3Button = (ImageView) findViewById(R.id.keymap_3);
        keymap4Button = (ImageView) findViewById(R.id.keymap_4);
        keymap5Button = (ImageView) findViewById(R.id.keymap_5);
        keymap6Button = (ImageView) findViewById(R.id.keymap_6);
        keymap7Button = (ImageView) findViewById(R.id.keymap_7);
        keymap8Button = (ImageView) findViewById(R.id.keymap_8);
        keymap9Button = (ImageView) findViewById(R.id.keymap_9);
        keymap10Button = (ImageView) findViewById(R.id.keymap_10);
        keymap11Button = (ImageView) findViewById(R.id.keymap_11);
        keymap12Button = (ImageView) findViewById(R.id.keymap_12);
        keymap13Button = (ImageView) findViewById(R.id.keymap_13);
        keymap14Button = (ImageView) findViewById(R.id.keymap_14);
        keymap15Button = (ImageView) findViewById(R.id.keymap_15);
        keymap16Button = (ImageView) findViewById(R.id.keymap_16);
        keymap17Button = (ImageView) findViewById(R.id.keymap_17);
        keymap18Button = (ImageView) findViewById(R.id.keymap_18);
        keymap19Button = (ImageView) findViewById(R.id.keymap_19);
        keymap20Button = (ImageView) findViewById(R.id.keymap_20);
        keymap21Button = (ImageView) findViewById(R.id.keymap_21);
        homeButton = (ImageView) findViewById(R.id.keymap_home);
        viewButton = (ImageView) findViewById(R.id.keymap_view);
        centerButton = (ImageView) findViewById(R.id.SB_center);
        sbUpButton = (ImageView) findViewById(R.id.sb_up);
        sbLeftButton = (ImageView) findViewById(R.id.sb_left);
        sbRightButton = (ImageView) findViewById(R.id.sb_right);
        sbDownButton = (ImageView) findViewById(R.id.sb_down);
        sbUpRightButton = (ImageView) findViewById(R.id.sb_ur);
        sbUpLeftButton = (ImageView) findViewById(R.id.sb_ul);
        sbDownLeftButton = (ImageView) findViewById(R.id.sb_dl);
        sbDownRightButton = (ImageView) findViewById(R.id.sb_dr);
        scrollUpButton = (ImageView) findViewById(R.id.scroll_up);
        scrollPressButton = (ImageView) findViewById(R.id.scroll_press);
        scrollDownButton = (ImageView) findViewById(R.id.scroll_down);
        mouseLeftButton = (ImageView) findViewById(R.id.mouse_left);
        mouseRightButton = (ImageView) findViewById(R.id.mouse_right);
        // The layout must declare a LeftImageView at this id, or the cast throws
        // ClassCastException.
        mouseForwardButton = (LeftImageView) findViewById(R.id.mouse_forward);
        mouseAfterButton = (ImageView) findViewById(R.id.mouse_after);
        volumeAddButton = (ImageView) findViewById(R.id.volume_add);
        volumeMinusButton = (ImageView) findViewById(R.id.volume_minus);
        mouseRight1Button = (ImageView) findViewById(R.id.mouse_right_1);
        mouseRight2Button = (ImageView) findViewById(R.id.mouse_right_2);
        mouseRight3Button = (ImageView) findViewById(R.id.mouse_right_3);
        backLayout = (LinearLayout) findViewById(R.id.backLL);
        scrollLayout = (LinearLayout) findViewById(R.id.scrollLL);
        profileNameView = (TextView) findViewById(R.id.profile_name_textview);

        // Tapping either the back row or the scroll row ends up in onClick, which closes the
        // dialog.
        backLayout.setOnClickListener(this);
        scrollLayout.setOnClickListener(this);

        if (keyImageIds != null) {
            // Indices 0 to 20 map one to one onto keymap1 to keymap21; for example the code at
            // keyImageIds[5] becomes the idle icon of keymap6Button.
            keymap1Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[0]));
            keymap2Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[1]));
            keymap3Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[2]));
            keymap4Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[3]));
            keymap5Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[4]));
            keymap6Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[5]));
            keymap7Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[6]));
            keymap8Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[7]));
            keymap9Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[8]));
            keymap10Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[9]));
            keymap11Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[10]));
            keymap12Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[11]));
            keymap13Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[12]));
            keymap14Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[13]));
            keymap15Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[14]));
            keymap16Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[15]));
            keymap17Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[16]));
            keymap18Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[17]));
            keymap19Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[18]));
            keymap20Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[19]));
            keymap21Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[20]));

            // The scroll and mouse indices are not in screen order: scroll up is 29, wheel press
            // 24 and scroll down 30, then left 22, right 23, forward 25 and after 26. handler uses
            // the same indices for the pressed icons.
            scrollUpButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[29]));
            scrollPressButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[24]));
            scrollDownButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[30]));

            mouseLeftButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[22]));
            mouseRightButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[23]));
            mouseForwardButton.setmImageSource(InputUtils.getButtonIcon(keyImageIds[25]));
            mouseAfterButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[26]));

            // The mouse_type preference, not the mouseType field, decides which extra mouse
            // buttons exist. Type 1 and any unlisted value hide all five, and type 2 shows the two
            // volume buttons with indices 27 and 28. The receiver checks the same preference
            // before sending volume and side-button messages, so hidden views get no updates.
            switch (PreferenceUtils.getInt(context, "mouse_type")) {
                case 1:
                    volumeAddButton.setVisibility(View.INVISIBLE);
                    volumeMinusButton.setVisibility(View.INVISIBLE);
                    mouseRight1Button.setVisibility(View.INVISIBLE);
                    mouseRight2Button.setVisibility(View.INVISIBLE);
                    mouseRight3Button.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    volumeAddButton.setVisibility(View.VISIBLE);
                    volumeMinusButton.setVisibility(View.VISIBLE);
                    mouseRight1Button.setVisibility(View.INVISIBLE);
                    mouseRight2Button.setVisibility(View.INVISIBLE);
                    mouseRight3Button.setVisibility(View.INVISIBLE);
                    volumeAddButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[27]));
                    volumeMinusButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[28]));
                    break;
                // Only volume up and the three side buttons are shown here. Volume down is hidden.
                case 3:
                    volumeAddButton.setVisibility(View.VISIBLE);
                    volumeMinusButton.setVisibility(View.INVISIBLE);
                    mouseRight1Button.setVisibility(View.VISIBLE);
                    mouseRight2Button.setVisibility(View.VISIBLE);
                    mouseRight3Button.setVisibility(View.VISIBLE);

                    // The side buttons take their icons from indices 41, 42 and 43, the same bit
                    // positions the receiver tests for them under mouse_type 3.
                    volumeAddButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[27]));
                    mouseRight1Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[41]));
                    mouseRight2Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[42]));
                    mouseRight3Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[43]));
                    break;
                default:
                    volumeAddButton.setVisibility(View.INVISIBLE);
                    volumeMinusButton.setVisibility(View.INVISIBLE);
                    mouseRight1Button.setVisibility(View.INVISIBLE);
                    mouseRight2Button.setVisibility(View.INVISIBLE);
                    mouseRight3Button.setVisibility(View.INVISIBLE);
                    break;
            }

            profileNameView.setText(profileName);

            // The center icon is picked by pad mode, so it is delegated to updateCenterImage
            // instead of reading a fixed index.
            updateCenterImage();
        }
    }

    /**
     * Chooses the idle center icon from the current profile's pad mode: mode 0 uses
     * keyImageIds[21], mode 1 index 46 and mode 2 index 47, while a null profile or any other mode
     * uses code 0. For example pad mode 2 shows the idle icon of the code stored at
     * keyImageIds[47].
     */
    private void updateCenterImage() {
        int icon;
        switch (currentProfile == null ? -1 : currentProfile.getPadMode()) {
            case 0:
                icon = InputUtils.getButtonIcon(keyImageIds[21]);
                break;
            case 1:
                icon = InputUtils.getButtonIcon(keyImageIds[46]);
                break;
            case 2:
                icon = InputUtils.getButtonIcon(keyImageIds[47]);
                break;
            default:
                icon = InputUtils.getButtonIcon(0);
                break;
        }
        centerButton.setImageResource(icon);
    }

    /**
     * Same selection as updateCenterImage, but through getButtonClickIcon; handler message 40
     * calls it and message 41 switches back to the idle version.
     */
    private void updateCenterPressedImage() {
        int iconId;
        switch (currentProfile == null ? -1 : currentProfile.getPadMode()) {
            case 0:
                iconId = InputUtils.getButtonClickIcon(keyImageIds[21]);
                break;
            case 1:
                iconId = InputUtils.getButtonClickIcon(keyImageIds[46]);
                break;
            case 2:
                iconId = InputUtils.getButtonClickIcon(keyImageIds[47]);
                break;
            default:
                iconId = InputUtils.getButtonClickIcon(0);
                break;
        }
        centerButton.setImageResource(iconId);
    }

    /**
     * Reads the stored record and derives all the state that bindViews and the receiver use:
     * profileName, mouseType, currentProfile, keyImageIds and a fresh enter packet. It must run
     * before bindViews, which paints from these fields.
     */
    private void loadProfile() {
        // Only device record 0 is read. Its prefrenceName selects which stored preference set holds the
        // configuration.
        DeviceConfig deviceConfig = new DatabaseAccess(context).findFlaggedSysProfile(0);
        PreferenceStore mPreferenceStore = new PreferenceStore(context, deviceConfig.getPrefrenceName());
        // A null result is handled below: the name becomes 64 zero bytes, mouseType becomes -1,
        // and keyImageIds and currentProfile keep their previous values.
        profileData = mPreferenceStore.getObject("key", ConfigRecord.class);

        // get(0) needs at least one profile in the record; an empty list throws
        // IndexOutOfBoundsException.
        mouseType = profileData != null ? profileData.getProfiles().get(0).getPadMode() : -1;

        // The name is stored as ints, one per byte, and each is narrowed to its low 8 bits, so
        // 0x141 becomes 0x41. Exactly 64 entries are copied: a shorter array throws
        // ArrayIndexOutOfBoundsException and entries past 64 are ignored.
        int[] tmp = profileData != null ? profileData.getName() : new int[64];
        byte[] name = new byte[64];

        for (int i = 0; i < name.length; i++) {
            name[i] = (byte) tmp[i];
        }
        // The bytes are decoded with the platform default charset; trim then drops the trailing
        // zero bytes, because it strips every leading and trailing character up to U+0020.
        profileName = new String(name, 0, name.length).trim();

        if (profileData != null) {
            currentProfile = profileData.getProfiles().get(0);
            // Only the first 48 button codes are copied, which reaches bit 47, the highest bit the
            // receiver maps to an icon; getButtons must hold at least 48 entries.
            for (int i = 0; i < 48; i++) {
                keyImageIds[i] = currentProfile.getButtons()[i];
            }
        }
        // Rebuilding the whole packet here puts byte 1 back to 1 on every load, since closeDialog
        // leaves it at 0.
        commandPacket[0] = 0x46;//present cmd code is 0x46
        commandPacket[1] = 0x01;
        for (int i = 2; i < 20; i++) {
            commandPacket[i] = 0x00;
        }
    }


    /**
     * Sends the exit packet, hides the dialog and stops key reports, with the broadcast going out
     * before dismiss and the receiver removed last. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so this must run once per
     * registration made in onCreate.
     */
    void closeDialog() {
        // This is the only byte that differs from the enter packet sent in onCreate: 1 on entry, 0
        // on exit.
        commandPacket[1] = 0x00;
        Intent intent = new Intent(DeviceActivity.enterOrExitKeymapAction);
        intent.putExtra("bytes_20", commandPacket);
        context.sendBroadcast(intent);
        dismiss();
        // getContext returns the dialog's themed wrapper around the same context, and a
        // ContextWrapper passes unregisterReceiver through to its base, which matches the
        // registerReceiver call made on context in onCreate.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeDialog();
    }

    @Override
    public void onClick(View v) {
        // Both registered layouts lead to the same exit path; clicks from any other view id are
        // ignored.
        switch (v.getId()) {
            case R.id.backLL:
                closeDialog();
                break;
            case R.id.scrollLL:
                closeDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_xone_keymap);
        // The receiver listens for key reports as well as device info and mouse info changes.
        // Priority 777 only affects the order among receivers of an ordered broadcast.
        IntentFilter filter = new IntentFilter(MainActivity.keymapAction);
        filter.setPriority(777);
        filter.addAction(DeviceActivity.deviceInfoAction);
        filter.addAction(DeviceActivity.mouseInfoAction);
        // Receivers registered without a Handler are called on the main thread, so when show()
        // runs on the main thread no report is handled before handler is assigned further down in
        // this method.
        context.registerReceiver(receiver, filter);
        loadProfile();
        bindViews();
        // Enter broadcast; byte 1 of commandPacket is 1 at this point because loadProfile has just
        // set it.
        Intent intent = new Intent(DeviceActivity.enterOrExitKeymapAction);
        intent.putExtra("bytes_20", commandPacket);
        context.sendBroadcast(intent);

        // Handler() binds to the looper of the thread that runs onCreate. For keys that show a
        // profile icon, the pressed case sets the click background and the getButtonClickIcon of
        // that control's keyImageIds entry, and the released case restores both; for example code
        // 10 shows keymap6Button pressed with keyImageIds[5].
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        keymap1Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap1Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[0]));
                        break;
                    case 1:
                        keymap1Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap1Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[0]));
                        break;
                    case 2:
                        keymap2Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap2Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[1]));
                        break;
                    case 3:
                        keymap2Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap2Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[1]));
                        break;
                    case 4:
                        keymap3Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap3Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[2]));
                        break;
                    case 5:
                        keymap3Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap3Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[2]));
                        break;
                    case 6:
                        keymap4Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap4Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[3]));
                        break;
                    case 7:
                        keymap4Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap4Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[3]));
                        break;
                    case 8:
                        keymap5Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap5Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[4]));
                        break;
                    case 9:
                        keymap5Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap5Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[4]));
                        break;
                    case 10:
                        keymap6Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap6Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[5]));
                        break;
                    case 11:
                        keymap6Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap6Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[5]));
                        break;
                    case 12:
                        keymap7Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap7Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[6]));
                        break;
                    case 13:
                        keymap7Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap7Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[6]));
                        break;
                    case 14:
                        keymap8Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap8Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[7]));
                        break;
                    case 15:
                        keymap8Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap8Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[7]));
                        break;
                    case 16:
                        keymap9Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap9Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[8]));
                        break;
                    case 17:
                        keymap9Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap9Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[8]));
                        break;
                    case 18:
                        keymap10Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap10Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[9]));
                        break;
                    case 19:
                        keymap10Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap10Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[9]));
                        break;
                    case 20:
                        keymap11Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap11Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[10]));
                        break;
                    case 21:
                        keymap11Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap11Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[10]));
                        break;
                    case 22:
                        keymap12Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap12Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[11]));
                        break;
                    case 23:
                        keymap12Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap12Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[11]));
                        break;
                    case 24:
                        keymap13Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap13Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[12]));
                        break;
                    case 25:
                        keymap13Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap13Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[12]));
                        break;
                    case 26:
                        keymap14Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap14Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[13]));
                        break;
                    case 27:
                        keymap14Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap14Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[13]));
                        break;
                    case 28:
                        keymap15Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap15Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[14]));
                        break;
                    case 29:
                        keymap15Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap15Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[14]));
                        break;
                    case 30:
                        keymap16Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap16Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[15]));
                        break;
                    case 31:
                        keymap16Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap16Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[15]));
                        break;
                    case 32:
                        keymap17Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap17Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[16]));
                        break;
                    case 33:
                        keymap17Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap17Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[16]));
                        break;
                    case 34:
                        keymap18Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap18Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[17]));
                        break;
                    case 35:
                        keymap18Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap18Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[17]));
                        break;
                    case 36:
                        keymap19Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap19Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[18]));
                        break;
                    case 37:
                        keymap19Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap19Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[18]));
                        break;
                    case 38:
                        keymap20Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        keymap20Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[19]));
                        break;
                    case 39:
                        keymap20Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        keymap20Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[19]));
                        break;

                    // Codes 40 and 41 leave the icon choice to the pad-mode helpers, since the
                    // index of the center icon changes with the mode.
                    case 40:
                        centerButton.setBackground(context.getResources().getDrawable(R.mipmap.assign_center_click));
                        updateCenterPressedImage();
                        break;
                    case 41:
                        centerButton.setBackground(context.getResources().getDrawable(R.mipmap.assign_center_unclick));
                        updateCenterImage();
                        break;
                    case 42:
                        // Codes 42 to 59 cover the mouse controls for bits 22 to 30: the pressed
                        // code is 2 × (bit − 22) + 42 and the released code is one more. For
                        // example bit 27 gives 52 and 53 for volume up, and bit 30 gives 58 and 59
                        // for scroll down.
                        mouseLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_left_click));
                        mouseLeftButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[22]));
                        break;
                    case 43:
                        mouseLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_left_unclick));
                        mouseLeftButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[22]));
                        break;
                    case 44:
                        mouseRightButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_click));
                        mouseRightButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[23]));
                        break;
                    case 45:
                        mouseRightButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_unclick));
                        mouseRightButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[23]));
                        break;
                    case 46:
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_press_click));
                        scrollPressButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[24]));
                        break;
                    case 47:
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_press_unclick));
                        scrollPressButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[24]));
                        break;
                    case 48:
                        mouseForwardButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_forward_click));
                        mouseForwardButton.setmImageSource(InputUtils.getButtonClickIcon(keyImageIds[25]));
                        break;
                    case 49:
                        mouseForwardButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_forward_unclick));
                        mouseForwardButton.setmImageSource(InputUtils.getButtonIcon(keyImageIds[25]));
                        break;
                    case 50:
                        mouseAfterButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_after_click));
                        mouseAfterButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[26]));
                        break;
                    case 51:
                        mouseAfterButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_after_unclick));
                        mouseAfterButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[26]));
                        break;

                    case 52:
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_add_click));
                        volumeAddButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[27]));
                        break;
                    case 53:
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_add_unclick));
                        volumeAddButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[27]));
                        break;
                    case 54:
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_minus_click));
                        volumeMinusButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[28]));
                        break;
                    case 55:
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_minus_unclick));
                        volumeMinusButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[28]));
                        break;
                    case 56:
                        scrollUpButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_up_click));
                        scrollUpButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[29]));
                        break;
                    case 57:
                        scrollUpButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_up_unclick));
                        scrollUpButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[29]));
                        break;
                    case 58:
                        scrollDownButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_down_click));
                        scrollDownButton.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[30]));
                        break;
                    case 59:
                        scrollDownButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_down_unclick));
                        scrollDownButton.setImageResource(InputUtils.getButtonIcon(keyImageIds[30]));
                        break;

                    // Straight direction images are swapped in place with setImageDrawable, and
                    // the view background is left alone.
                    case 60://up
                        sbUpButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_up_click));
                        break;
                    case 61://up
                        sbUpButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_up));
                        break;

                    case 62://down
                        sbDownButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_down_click));
                        break;
                    case 63://down
                        sbDownButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_down));
                        break;

                    case 64://left
                        sbLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left_click));
                        break;
                    case 65://left
                        sbLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left));
                        break;
                    case 66://right
                        sbRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right_click));
                        break;
                    case 67://right
                        sbRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right));
                        break;

                    // Each diagonal press also draws all four straight arrows unpressed, because
                    // the receiver skips straight updates while a diagonal pair is held, and
                    // without this an arrow could stay pressed from the previous report. The
                    // diagonal release codes 69, 71, 73 and 75 only reset their own image.
                    case 68://left up
                        sbUpLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left_up_click));
                        sbLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left));
                        sbRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right));
                        sbUpButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_up));
                        sbDownButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_down));
                        break;
                    case 69:
                        sbUpLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left_up));
                        break;
                    case 70://left down
                        sbDownLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left_down_click));
                        sbLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left));
                        sbRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right));
                        sbUpButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_up));
                        sbDownButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_down));
                        break;
                    case 71:
                        sbDownLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left_down));
                        break;
                    case 72://right up
                        sbUpRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right_up_click));
                        sbLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left));
                        sbRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right));
                        sbUpButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_up));
                        sbDownButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_down));
                        break;
                    case 73:
                        sbUpRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right_up));
                        break;
                    case 74://right down
                        sbDownRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right_down_click));
                        sbLeftButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_left));
                        sbRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right));
                        sbUpButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_up));
                        sbDownButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_down));
                        break;
                    case 75:
                        sbDownRightButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.xone_right_down));
                        break;
                    // Codes 76 and 77 belong to keymap21Button (bit 20) and use the view
                    // background images instead of the plain key background.
                    case 76:
                        keymap21Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        keymap21Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[20]));
                        break;
                    case 77:
                        keymap21Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        keymap21Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[20]));
                        break;
                    // viewButton and homeButton both use the home background images, and their
                    // icons come from the fixed codes 3 and 31, not from keyImageIds.
                    case 80:
                        viewButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_home_bg_click));
                        viewButton.setImageResource(InputUtils.getButtonClickIcon(3));
                        break;
                    case 81:
                        viewButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_home_bg));
                        viewButton.setImageResource(InputUtils.getButtonIcon(3));
                        break;

                    case 82:
                        homeButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_home_bg_click));
                        homeButton.setImageResource(InputUtils.getButtonClickIcon(31));
                        break;
                    case 83:
                        homeButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_home_bg));
                        homeButton.setImageResource(InputUtils.getButtonIcon(31));
                        break;
                    // Codes 90 to 95 drive the three side buttons from keyImageIds 41 to 43; the
                    // receiver only posts them when the mouse_type preference is 3.
                    case 90:
                        mouseRight1Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_1_click));
                        mouseRight1Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[41]));
                        break;
                    case 91:
                        mouseRight1Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_1_unclick));
                        mouseRight1Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[41]));
                        break;
                    case 92:
                        mouseRight2Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_2_click));
                        mouseRight2Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[42]));
                        break;
                    case 93:
                        mouseRight2Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_2_unclick));
                        mouseRight2Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[42]));
                        break;
                    case 94:
                        mouseRight3Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_3_click));
                        mouseRight3Button.setImageResource(InputUtils.getButtonClickIcon(keyImageIds[43]));
                        break;
                    case 95:
                        mouseRight3Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_3_unclick));
                        mouseRight3Button.setImageResource(InputUtils.getButtonIcon(keyImageIds[43]));
                        break;

                    // Codes 78, 79 and 84 to 89 are never posted by this class and land here.
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Keeps the screen on while this dialog's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The latest report as a number, with bit i being character i counted from the right of the
     * bit string. It is boxed, so each mask test below unboxes it.
     */
    private Long keyStateBits;

    /**
     * Dispatches on the action. Key reports are decoded into handler messages, device info reopens
     * the dialog only when the two device type preferences match, and mouse info always reopens
     * it. Most controls get either their pressed or their released code on every report, so their
     * images follow the latest report instead of building up.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent != null && intent.getAction() == MainActivity.keymapAction) {
                // Long.parseLong with radix 2 reads the last character as bit 0 and throws
                // NumberFormatException for an empty string or a value above Long.MAX_VALUE, such
                // as 64 digits that start with 1. The tests below use bits 0 to 51.
                String binaryString = InputUtils.toBitString(intent.getByteArrayExtra("data"));
                keyStateBits = Long.parseLong(binaryString, 2);

                // Bits 0 to 19 map onto keymap1 to keymap20, with pressed code 2 × bit and
                // released code 2 × bit + 1; for example bit 5 set posts 10 and bit 5 clear posts
                // 11.
                if ((keyStateBits & (1L << 0)) != 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
                if ((keyStateBits & (1L << 1)) != 0) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                }
                if ((keyStateBits & (1L << 2)) != 0) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
                if ((keyStateBits & (1L << 3)) != 0) {
                    handler.sendEmptyMessage(6);
                } else {
                    handler.sendEmptyMessage(7);
                }
                if ((keyStateBits & (1L << 4)) != 0) {
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(9);
                }
                if ((keyStateBits & (1L << 5)) != 0) {
                    handler.sendEmptyMessage(10);
                } else {
                    handler.sendEmptyMessage(11);
                }
                if ((keyStateBits & (1L << 6)) != 0) {
                    handler.sendEmptyMessage(12);
                } else {
                    handler.sendEmptyMessage(13);
                }
                if ((keyStateBits & (1L << 7)) != 0) {
                    handler.sendEmptyMessage(14);
                } else {
                    handler.sendEmptyMessage(15);
                }
                if ((keyStateBits & (1L << 8)) != 0) {
                    handler.sendEmptyMessage(16);
                } else {
                    handler.sendEmptyMessage(17);
                }
                if ((keyStateBits & (1L << 9)) != 0) {
                    handler.sendEmptyMessage(18);
                } else {
                    handler.sendEmptyMessage(19);
                }
                if ((keyStateBits & (1L << 10)) != 0) {
                    handler.sendEmptyMessage(20);
                } else {
                    handler.sendEmptyMessage(21);
                }
                if ((keyStateBits & (1L << 11)) != 0) {
                    handler.sendEmptyMessage(22);
                } else {
                    handler.sendEmptyMessage(23);
                }
                if ((keyStateBits & (1L << 12)) != 0) {
                    handler.sendEmptyMessage(24);
                } else {
                    handler.sendEmptyMessage(25);
                }
                if ((keyStateBits & (1L << 13)) != 0) {
                    handler.sendEmptyMessage(26);
                } else {
                    handler.sendEmptyMessage(27);
                }
                if ((keyStateBits & (1L << 14)) != 0) {
                    handler.sendEmptyMessage(28);
                } else {
                    handler.sendEmptyMessage(29);
                }
                if ((keyStateBits & (1L << 15)) != 0) {
                    handler.sendEmptyMessage(30);
                } else {
                    handler.sendEmptyMessage(31);
                }
                if ((keyStateBits & (1L << 16)) != 0) {
                    handler.sendEmptyMessage(32);
                } else {
                    handler.sendEmptyMessage(33);
                }
                if ((keyStateBits & (1L << 17)) != 0) {
                    handler.sendEmptyMessage(34);
                } else {
                    handler.sendEmptyMessage(35);
                }
                if ((keyStateBits & (1L << 18)) != 0) {
                    handler.sendEmptyMessage(36);
                } else {
                    handler.sendEmptyMessage(37);
                }
                if ((keyStateBits & (1L << 19)) != 0) {
                    handler.sendEmptyMessage(38);
                } else {
                    handler.sendEmptyMessage(39);
                }

                if ((keyStateBits & (1L << 20)) != 0) {
                    handler.sendEmptyMessage(76);
                } else {
                    handler.sendEmptyMessage(77);
                }

                // The center lights when any of bits 21, 46 or 47 is set, whatever pad mode chose
                // its icon.
                if ((keyStateBits & (1L << 21)) != 0 || (keyStateBits & (1L << 46)) != 0 || (keyStateBits & (1L << 47)) != 0) {
                    handler.sendEmptyMessage(40);
                } else {
                    handler.sendEmptyMessage(41);
                }
                if ((keyStateBits & (1L << 22)) != 0) {
                    handler.sendEmptyMessage(42);
                } else {
                    handler.sendEmptyMessage(43);
                }
                if ((keyStateBits & (1L << 23)) != 0) {
                    handler.sendEmptyMessage(44);
                } else {
                    handler.sendEmptyMessage(45);
                }
                if ((keyStateBits & (1L << 24)) != 0) {
                    handler.sendEmptyMessage(46);
                } else {
                    handler.sendEmptyMessage(47);
                }
                if ((keyStateBits & (1L << 25)) != 0) {
                    handler.sendEmptyMessage(48);
                } else {
                    handler.sendEmptyMessage(49);
                }
                if ((keyStateBits & (1L << 26)) != 0) {
                    handler.sendEmptyMessage(50);
                } else {
                    handler.sendEmptyMessage(51);
                }
                // Volume bits are only decoded when the mouse_type preference is 2, the same case
                // in which bindViews shows both volume buttons.
                if (PreferenceUtils.getInt(KeymapDialog2.this.context, "mouse_type") == 2) {
                    if ((keyStateBits & (1L << 27)) != 0) {
                        handler.sendEmptyMessage(52);
                    } else {
                        handler.sendEmptyMessage(53);
                    }
                    if ((keyStateBits & (1L << 28)) != 0) {
                        handler.sendEmptyMessage(54);
                    } else {
                        handler.sendEmptyMessage(55);
                    }
                }
                if ((keyStateBits & (1L << 29)) != 0) {
                    handler.sendEmptyMessage(56);
                } else {
                    handler.sendEmptyMessage(57);
                }
                if ((keyStateBits & (1L << 30)) != 0) {
                    handler.sendEmptyMessage(58);
                } else {
                    handler.sendEmptyMessage(59);
                }

                // Bit 39 drives viewButton and bit 40 drives homeButton.
                if ((keyStateBits & (1L << 39)) != 0) {
                    handler.sendEmptyMessage(80);
                } else {
                    handler.sendEmptyMessage(81);
                }

                if ((keyStateBits & (1L << 40)) != 0) {
                    handler.sendEmptyMessage(82);
                } else {
                    handler.sendEmptyMessage(83);
                }

                // For mouse_type 3, bit 27 drives volume up again and bits 41 to 43 drive the side
                // buttons; volume down, which is hidden in this mode, gets no message.
                if (PreferenceUtils.getInt(KeymapDialog2.this.context, "mouse_type") == 3) {
                    if ((keyStateBits & (1L << 27)) != 0) {
                        handler.sendEmptyMessage(52);
                    } else {
                        handler.sendEmptyMessage(53);
                    }
                    if ((keyStateBits & (1L << 41)) != 0) {
                        handler.sendEmptyMessage(90);
                    } else {
                        handler.sendEmptyMessage(91);
                    }
                    if ((keyStateBits & (1L << 42)) != 0) {
                        handler.sendEmptyMessage(92);
                    } else {
                        handler.sendEmptyMessage(93);
                    }
                    if ((keyStateBits & (1L << 43)) != 0) {
                        handler.sendEmptyMessage(94);
                    } else {
                        handler.sendEmptyMessage(95);
                    }
                }
                // With device type preference 3 every direction has its own bit: 31 to 34 for up,
                // down, left and right and 35 to 38 for up-left, down-left, up-right and
                // down-right, all updated on every report with no pair decoding.
                if (PreferenceUtils.getInt(KeymapDialog2.this.context, AppConstants.deviceTypeKey) == 3) {
                    if ((keyStateBits & (1L << 31)) != 0) {
                        handler.sendEmptyMessage(60);
                    } else {
                        handler.sendEmptyMessage(61);
                    }
                    if ((keyStateBits & (1L << 32)) != 0) {
                        handler.sendEmptyMessage(62);
                    } else {
                        handler.sendEmptyMessage(63);
                    }
                    if ((keyStateBits & (1L << 33)) != 0) {
                        handler.sendEmptyMessage(64);
                    } else {
                        handler.sendEmptyMessage(65);
                    }
                    if ((keyStateBits & (1L << 34)) != 0) {
                        handler.sendEmptyMessage(66);
                    } else {
                        handler.sendEmptyMessage(67);
                    }
                    if ((keyStateBits & (1L << 35)) != 0) {
                        handler.sendEmptyMessage(68);
                        leftStickFlag = true;
                    } else {
                        handler.sendEmptyMessage(69);
                        leftStickFlag = false;
                    }
                    if ((keyStateBits & (1L << 36)) != 0) {
                        handler.sendEmptyMessage(70);
                        rightStickFlag = true;
                    } else {
                        handler.sendEmptyMessage(71);
                        rightStickFlag = false;
                    }
                    if ((keyStateBits & (1L << 37)) != 0) {
                        handler.sendEmptyMessage(72);
                        triggerFlag = true;
                    } else {
                        handler.sendEmptyMessage(73);
                        triggerFlag = false;
                    }
                    if ((keyStateBits & (1L << 38)) != 0) {
                        handler.sendEmptyMessage(74);
                        dpadFlag = false;
                    } else {
                        handler.sendEmptyMessage(75);
                        dpadFlag = false;
                    }
                } else if (mouseType == 0) {
                    // With mouseType 0, bits 31 to 34 are up, down, left and right, and a diagonal
                    // is a held pair: 31 with 33 is up-left, 32 with 33 down-left, 31 with 34
                    // up-right and 32 with 34 down-right. For example bits 31 and 33 together post
                    // 68 and set leftStickFlag, and the straight arrows then stay as code 68 drew
                    // them.
                    if ((keyStateBits & (1L << 31)) != 0 && (keyStateBits & (1L << 33)) != 0) {
                        handler.sendEmptyMessage(68);
                        leftStickFlag = true;
                    } else {
                        leftStickFlag = false;
                        handler.sendEmptyMessage(69);
                    }
                    if ((keyStateBits & (1L << 33)) != 0 && (keyStateBits & (1L << 32)) != 0) {
                        handler.sendEmptyMessage(70);
                        rightStickFlag = true;
                    } else {
                        rightStickFlag = false;
                        handler.sendEmptyMessage(71);
                    }
                    if ((keyStateBits & (1L << 31)) != 0 && (keyStateBits & (1L << 34)) != 0) {
                        handler.sendEmptyMessage(72);
                        triggerFlag = true;
                    } else {
                        triggerFlag = false;
                        handler.sendEmptyMessage(73);
                    }
                    if ((keyStateBits & (1L << 32)) != 0 && (keyStateBits & (1L << 34)) != 0) {
                        handler.sendEmptyMessage(74);
                        dpadFlag = true;
                    } else {
                        dpadFlag = false;
                        handler.sendEmptyMessage(75);
                    }
                    // Straight arrows are updated only when no diagonal pair is held. All four
                    // flags were recomputed just above for this report, so none of them carries
                    // over from an earlier one.
                    if (!leftStickFlag && !triggerFlag && !rightStickFlag && !dpadFlag) {
                        if ((keyStateBits & (1L << 31)) != 0) {
                            handler.sendEmptyMessage(60);
                        } else {
                            handler.sendEmptyMessage(61);
                        }
                        if ((keyStateBits & (1L << 32)) != 0) {
                            handler.sendEmptyMessage(62);
                        } else {
                            handler.sendEmptyMessage(63);
                        }
                        if ((keyStateBits & (1L << 33)) != 0) {
                            handler.sendEmptyMessage(64);
                        } else {
                            handler.sendEmptyMessage(65);
                        }
                        if ((keyStateBits & (1L << 34)) != 0) {
                            handler.sendEmptyMessage(66);
                        } else {
                            handler.sendEmptyMessage(67);
                        }
                    }

                } else {

                    // Any other mouseType, including -1 when nothing is stored, uses bits 48 to 51
                    // in the same roles as bits 31 to 34 above: 48 with 50 is up-left, 49 with 50
                    // down-left, 48 with 51 up-right and 49 with 51 down-right.
                    if ((keyStateBits & (1L << 48)) != 0 && (keyStateBits & (1L << 50)) != 0) {
                        handler.sendEmptyMessage(68);
                        leftStickFlag = true;
                    } else {
                        leftStickFlag = false;
                        handler.sendEmptyMessage(69);
                    }
                    if ((keyStateBits & (1L << 49)) != 0 && (keyStateBits & (1L << 50)) != 0) {
                        handler.sendEmptyMessage(70);
                        rightStickFlag = true;
                    } else {
                        rightStickFlag = false;
                        handler.sendEmptyMessage(71);
                    }
                    if ((keyStateBits & (1L << 48)) != 0 && (keyStateBits & (1L << 51)) != 0) {
                        handler.sendEmptyMessage(72);
                        triggerFlag = true;
                    } else {
                        triggerFlag = false;
                        handler.sendEmptyMessage(73);
                    }
                    if ((keyStateBits & (1L << 49)) != 0 && (keyStateBits & (1L << 51)) != 0) {
                        handler.sendEmptyMessage(74);
                        dpadFlag = true;
                    } else {
                        dpadFlag = false;
                        handler.sendEmptyMessage(75);
                    }
                    // The same gate as in the branch above, here for bits 48 to 51.
                    if (!leftStickFlag && !triggerFlag && !rightStickFlag && !dpadFlag) {
                        if ((keyStateBits & (1L << 48)) != 0) {
                            handler.sendEmptyMessage(60);
                        } else {
                            handler.sendEmptyMessage(61);
                        }
                        if ((keyStateBits & (1L << 49)) != 0) {
                            handler.sendEmptyMessage(62);
                        } else {
                            handler.sendEmptyMessage(63);
                        }
                        if ((keyStateBits & (1L << 50)) != 0) {
                            handler.sendEmptyMessage(64);
                        } else {
                            handler.sendEmptyMessage(65);
                        }
                        if ((keyStateBits & (1L << 51)) != 0) {
                            handler.sendEmptyMessage(66);
                        } else {
                            handler.sendEmptyMessage(67);
                        }
                    }

                }
            } else if (intent.getAction() == DeviceActivity.deviceInfoAction) {
                // Reopens only when the stored device type equals the value under myDeviceTypeKey;
                // other device info leaves the dialog as it is.
                if (PreferenceUtils.getInt(KeymapDialog2.this.getContext(), AppConstants.deviceTypeKey) == PreferenceUtils.getInt(KeymapDialog2.this.getContext(), AppConstants.myDeviceTypeKey)) {
                    KeymapDialog2.this.reopen();
                }
            } else if (intent.getAction() == DeviceActivity.mouseInfoAction) {
                // reopen reruns loadProfile and bindViews, so the icons and the mouse_type
                // visibility are read afresh.
                KeymapDialog2.this.reopen();
            }
        }
    };

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }
}
