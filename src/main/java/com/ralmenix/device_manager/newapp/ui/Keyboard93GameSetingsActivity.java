/*
 * Edits the button-to-key assignments of one stored profile for a keyboard-style device.
 * loadProfile decodes the profile bytes into five int arrays (keyboard, mouse, stick, stick
 * centre, d-pad), whose two-entry slots back the on-screen buttons. A tap opens a key picker, and
 * its slot number decides which array and index change. Each change broadcasts the whole affected
 * block for sending, but only for the active or a non-local profile. Bulk keyboard-pad actions
 * send the keyboard block first and let bleReceiver send the others one per success reply; saving
 * writes the re-encoded profile back.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceFragmentAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.KeyCallback;
import com.ralmenix.device_manager.androidapp.common.MarqueeButton;
import com.ralmenix.device_manager.androidapp.profile.TabInfo;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.androidapp.common.KeySelectDialog;
import com.ralmenix.device_manager.newapp.common.SwitchView;
import com.ralmenix.device_manager.newapp.listener.KeyEventListener;
import com.ralmenix.device_manager.newapp.listener.KeyPage;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialPair;
import com.ralmenix.device_manager.newapp.profile.model.SerialRecord;
import com.ralmenix.device_manager.newapp.profile.model.SerialSubblock;
import com.ralmenix.device_manager.newapp.ui.ads.KeyboardFunctionFragment;
import com.ralmenix.device_manager.newapp.ui.ads.SideKeyboardFragment;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance listens for clicks, switch state changes and side-page key events. Every button,
 * the backlight switch and both side fragments therefore report into the same methods and share
 * the key arrays declared below.
 */
public class Keyboard93GameSetingsActivity extends ToolbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,SwitchView.OnStateChangedListener,KeyEventListener {
    private LinearLayout keyboardPadLL,joystickPadLL,mousePadLL;

    private Button keyboardRecoveryBtn,keyboardDefaultBtn,keyboardDeleteBtn;
    private Button joystickDefaultBtn;
    private Button mouseRecoveryBtn,mouseDefaultBtn,mouseDeleteBtn;
    private MarqueeButton scrollUpBtn, scrollDownBtn, scrollPressBtn, mouseLeftBtn, mouseRightBtn, mouseForwardBtn, mouseAfterBtn,volumeAddBtn, volumeMinusBtn ,mouseRight1Btn ,mouseRight2Btn ,mouseRight3Btn  ;
    private MarqueeButton dpadUpBtn, dpadDownBtn, dpadLeftBtn, dpadRightBtn;
    private MarqueeButton touchpad1Btn, touchpad2Btn, touchpad3Btn, touchpad4Btn;
    private MarqueeButton lsCenterBtn, lsUpBtn, lsDownBtn, lsLeftBtn, lsRightBtn, lsUpLeftBtn, lsDownLeftBtn, lsUpRightBtn, lsDownRightBtn;
    private ImageView saveImage;

    private SwitchView backlightSwitch;
    private SerialRecord profileContainer;
    private DevicePacket deviceProfile;
    private ExtendedPacket gameProfile;
    private SerialPair profileItem;
    private SerialBlock profileKeys;
    private SerialSubblock backlightState;
    private ScrollView scrollView;

    private RelativeLayout keyboardAssignRL,joystickAssignRL,mouseAssignRL;
    private ImageView keyboardOnOffIcon,joystickOnOffIcon,mouseOnOffIcon;
    /**
     * Open or closed state of the three collapsible pads, toggled by their on/off icons. All start
     * false, so the first tap on an icon shows its pad and rebinds that pad's buttons from the
     * current arrays.
     */
    private Boolean keyboardOn = false,joystickOn = false,mouseOn = false;

    /**
     * Keyboard block as 28 slots of two entries: slot n lives at indices 2n and 2n+1, so touchpad
     * 1 (slot 24) uses entries 48 and 49. The sizes here match the slot layout the bind methods
     * read. loadProfile replaces this array and the four below with those taken from the decoded
     * frame before any button is bound.
     */
    int[] keyboardKeys = new int[56];
    /**
     * Stick block of eight slots, in the order up, down, left, right, up-left, up-right,
     * down-left, down-right, as bindLsButtons reads them.
     */
    int[] lsKeys = new int[16];
    /**
     * Mouse block of 14 slots. The picker maps mouse slot numbers 28–39 onto its first 12 slots,
     * for example number 33 onto entries 10 and 11.
     */
    int[] mouseKeys = new int[28];
    /**
     * Stick-centre block. Of its four slots, the shown code reads and writes only the pair at
     * entries 2 and 3.
     */
    int[] centerKeys = new int[8];
    /**
     * D-pad block. bindDpadButtons and the picker use its first four slots (entries 0–7) for up,
     * down, left and right.
     */
    int[] dpadKeys = new int[16];
    /**
     * Raw profile content as loaded. It is not reassigned after loadProfile, so the Default
     * actions decode it again to return to the values the screen opened with.
     */
    private byte[] profileBytes = new byte[256];
    /**
     * Twenty-byte command frame, built from scratch by each command sender before it is broadcast.
     */
    private byte[] commandBuffer;

    /**
     * Blocks still queued after a bulk keyboard-pad action. All three are set together before the
     * keyboard block is sent. bleReceiver clears one per success reply as it sends that block, and
     * sendKeyArray checks them so it does not open a second loading dialog while the chain runs.
     */
    private boolean pendingCenter = false,pendingDpad = false,pendingLs = false;
    /**
     * Tab descriptors for the side pager, filled in initViews with the normal page first and the
     * function page second, so pager positions 0 and 1 match the two tab buttons.
     */
    private List<TabInfo> pageList = new ArrayList<TabInfo>();
    /**
     * Handles device replies relayed by local broadcast. The loading dialog opened by a send stays
     * up until a reply here dismisses it. After an acknowledged write, reset or delete command,
     * the screen is closed here.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with the one the receiver was registered for. The reply
            // object is read from the "Value" extra, the same extra name the senders use for
            // requests.
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                ResponsePacket packet = intent.getParcelableExtra("Value");
                // Code 17 replies carry the name of the screen that sent the request, so only
                // those addressed to this class are acted on. Code 29 replies are matched on their
                // third byte instead.
                switch (packet.getResponseCode()) {
                    case 17:
                        String activity = packet.getActivity();
                        if (activity.equals("Keyboard93GameSetingsActivity")) {
                            // This check runs before any queued block is sent, so the dialog stays
                            // open while a bulk chain still has blocks queued and closes on the
                            // reply that finds all three flags clear. Example: a Recovery tap sets
                            // three flags and sends the keyboard block; replies one to three each
                            // send one block, and reply four finds nothing pending and dismisses.
                            if(!pendingDpad && !pendingCenter && !pendingLs){
                                AppUiUtils.dismissLoadingDialog();
                            }
                            // Each successful reply triggers the next queued block, at most one
                            // per reply, in the fixed order centre, stick, d-pad. A failed reply
                            // sends nothing further, clears the remaining flags and closes the
                            // dialog.
                            if (packet.getState() == 1) {
                                // 上一块写入成功后，依次发送剩余待发送的键位块
                                if (pendingCenter) {
                                    // Each flag is cleared only after its block is sent. During
                                    // the send that flag is still set, so sendKeyArray skips
                                    // opening another dialog.
                                    sendKeyArray(1,centerKeys,2,7, 144);
                                    pendingCenter = false;
                                }else if(pendingLs){
                                    sendKeyArray(1,lsKeys,2,3, 144);
                                    pendingLs = false;
                                }else if (pendingDpad) {
                                    sendKeyArray(1,dpadKeys,2,4, 144);
                                    pendingDpad = false;
                                }
                            } else {
                                // This dismissal covers a failed reply during a chain; with
                                // nothing pending the dialog was already dismissed above. The
                                // toast appears for any failed code 17 reply addressed to this
                                // screen.
                                if (pendingCenter || pendingLs || pendingDpad) {
                                    pendingCenter = false;pendingLs = false;pendingDpad = false;
                                    AppUiUtils.dismissLoadingDialog();
                                }
                                ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.parameter_fail);
                            }
                        }
                        break;
                    case 29:
                        if(packet.getState() == 1){
                            // The third byte is compared with the action byte that the command
                            // senders write at index 2: -52 from sendProfileWrite, -35 from
                            // sendResetCommand, -34 from sendDeleteCommand. Any of these, once
                            // acknowledged with state 1, removes this screen through the stack
                            // manager. Other values and failed replies leave it open.
                            switch (packet.getBytes()[2]){
                                case -52:
                                    ActivityStackManager.getInstance().removeActivity(Keyboard93GameSetingsActivity.this);
                                    break;
                                case -35:
                                    ActivityStackManager.getInstance().removeActivity(Keyboard93GameSetingsActivity.this);
                                    break;
                                case -34:
                                    ActivityStackManager.getInstance().removeActivity(Keyboard93GameSetingsActivity.this);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }


            }
        }
    };

    /**
     * Shows and tags the four d-pad buttons from slots 0–3 of the given array: up from entries
     * 0–1, down 2–3, left 4–5, right 6–7.
     */
    private void bindDpadButtons(int[] keys) {
        dpadUpBtn.setText(AppUiUtils.getKeyName(new int[]{keys[0], keys[1]}));
        dpadDownBtn.setText(AppUiUtils.getKeyName(new int[]{keys[2], keys[3]}));
        dpadLeftBtn.setText(AppUiUtils.getKeyName(new int[]{keys[4], keys[5]}));
        dpadRightBtn.setText(AppUiUtils.getKeyName(new int[]{keys[6], keys[7]}));
        // Each tag holds the pair that the button later hands to the key picker as its current
        // value. The tags must therefore be set before the buttons can be tapped, which
        // refreshKeyButtons does at the end of initViews.
        dpadUpBtn.setTag(new int[]{keys[0], keys[1]});dpadDownBtn.setTag(new int[]{keys[2], keys[3]});dpadLeftBtn.setTag(new int[]{keys[4], keys[5]});dpadRightBtn.setTag(new int[]{keys[6], keys[7]});
    }

    /**
     * Binds the stick buttons. The centre button takes entries 2–3 of the centre block, and the
     * eight direction buttons take consecutive slots of the stick block.
     */
    private void bindLsButtons(int[] keys,int[] ckeys) {
        int[] lsCenterKeys = new int[]{ckeys[2],ckeys[3]};
        lsCenterBtn.setText(AppUiUtils.getKeyName(lsCenterKeys));
        lsCenterBtn.setTag(lsCenterKeys);
        int[] lsUpKeys = new int[]{keys[0],keys[1]};
        lsUpBtn.setText(AppUiUtils.getKeyName(lsUpKeys));
        lsUpBtn.setTag(lsUpKeys);

        int[] lsDownKeys = new int[]{keys[2],keys[3]};
        lsDownBtn.setText(AppUiUtils.getKeyName(lsDownKeys));
        lsDownBtn.setTag(lsDownKeys);

        int[] lsLeftKeys = new int[]{keys[4],keys[5]};
        lsLeftBtn.setText(AppUiUtils.getKeyName(lsLeftKeys));
        lsLeftBtn.setTag(lsLeftKeys);

        int[] lsRightKeys = new int[]{keys[6],keys[7]};
        lsRightBtn.setText(AppUiUtils.getKeyName(lsRightKeys));
        lsRightBtn.setTag(lsRightKeys);
        int[] lsUpLeftKeys = new int[]{keys[8],keys[9]};
        // The four diagonal buttons are labelled through getKeyComboName, while the straight
        // directions and the centre use getKeyName.
        lsUpLeftBtn.setText(AppUiUtils.getKeyComboName(lsUpLeftKeys));
        lsUpLeftBtn.setTag(lsUpLeftKeys);

        int[] lsUpRightKeys = new int[]{keys[10],keys[11]};
        lsUpRightBtn.setText(AppUiUtils.getKeyComboName(lsUpRightKeys));
        lsUpRightBtn.setTag(lsUpRightKeys);

        int[] lsDownLeftKeys = new int[]{keys[12],keys[13]};
        lsDownLeftBtn.setText(AppUiUtils.getKeyComboName(lsDownLeftKeys));
        lsDownLeftBtn.setTag(lsDownLeftKeys);

        int[] lsDownRightKeys = new int[]{keys[14],keys[15]};
        lsDownRightBtn.setText(AppUiUtils.getKeyComboName(lsDownRightKeys));
        lsDownRightBtn.setTag(lsDownRightKeys);
    }

    /**
     * Touchpad buttons take keyboard-block slots 24–27 (entries 48–55), the same slots the picker
     * writes for touchpad numbers 24–27.
     */
    private void bindTouchpadButtons(int[] keys) {
        int[] touchpad1Keys = new int[]{keys[48],keys[49]};
        touchpad1Btn.setText(AppUiUtils.getKeyName(touchpad1Keys));
        touchpad1Btn.setTag(touchpad1Keys);
        int[] touchpad2Keys = new int[]{keys[50],keys[51]};
        touchpad2Btn.setText(AppUiUtils.getKeyName(touchpad2Keys));
        touchpad2Btn.setTag(touchpad2Keys);
        int[] touchpad3Keys = new int[]{keys[52],keys[53]};
        touchpad3Btn.setText(AppUiUtils.getKeyName(touchpad3Keys));
        touchpad3Btn.setTag(touchpad3Keys);
        int[] touchpad4Keys = new int[]{keys[54],keys[55]};
        touchpad4Btn.setText(AppUiUtils.getKeyName(touchpad4Keys));
        touchpad4Btn.setTag(touchpad4Keys);
    }

    /**
     * Binds the mouse pad. The seven core buttons are bound on every call. Which extra buttons are
     * shown and bound depends on the "mouse_type" preference, read at the time of the call.
     */
    private void bindMouseButtons(int[] keys) {
        int[] mouseUpKeys = new int[]{keys[14],keys[15]};
        scrollUpBtn.setText(AppUiUtils.getKeyName(mouseUpKeys));
        scrollUpBtn.setTag(mouseUpKeys);

        // Scroll press is mouse slot 2 (entries 4–5). It sits between left/right (slots 0–1) and
        // forward/back (slots 3–4) in the block order.
        int[] mouseCenterKeys = new int[]{keys[4],keys[5]};
        scrollPressBtn.setText(AppUiUtils.getKeyName(mouseCenterKeys));
        scrollPressBtn.setTag(mouseCenterKeys);

        int[] mouseDownKeys = new int[]{keys[16],keys[17]};
        scrollDownBtn.setText(AppUiUtils.getKeyName(mouseDownKeys));
        scrollDownBtn.setTag(mouseDownKeys);
        int[] mouseLeftKeys = new int[]{keys[0],keys[1]};
        mouseLeftBtn.setText(AppUiUtils.getKeyName(mouseLeftKeys));
        mouseLeftBtn.setTag(mouseLeftKeys);

        int[] mouseRightKeys = new int[] {keys[2],keys[3]};
        mouseRightBtn.setText(AppUiUtils.getKeyName(mouseRightKeys));
        mouseRightBtn.setTag(mouseRightKeys);

        int[] mouseUp1Keys = new int[]{keys[6],keys[7]};
        mouseForwardBtn.setText(AppUiUtils.getKeyName(mouseUp1Keys));
        mouseForwardBtn.setTag(mouseUp1Keys);

        int[] mouseDown1Keys = new int[]{keys[8],keys[9]};
        mouseAfterBtn.setText(AppUiUtils.getKeyName(mouseDown1Keys));
        mouseAfterBtn.setTag(mouseDown1Keys);

        // Types 1, 2 and 3 select the known layouts. Any other value hides all five extras, as
        // type 1 does.
        switch (PreferenceUtils.getInt(Keyboard93GameSetingsActivity.this,"mouse_type")){
            case 1:
                // INVISIBLE, unlike GONE, keeps the hidden buttons' space in the layout. Hidden
                // buttons keep whatever text and tag they had before.
                volumeAddBtn.setVisibility(View.INVISIBLE);volumeMinusBtn.setVisibility(View.INVISIBLE);mouseRight1Btn.setVisibility(View.INVISIBLE);mouseRight2Btn.setVisibility(View.INVISIBLE);mouseRight3Btn.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // Type 2 shows both volume buttons, bound from slots 5 and 6 (entries 10–13), and
                // hides the three extra right buttons.
                volumeAddBtn.setVisibility(View.VISIBLE);volumeMinusBtn.setVisibility(View.VISIBLE);mouseRight1Btn.setVisibility(View.INVISIBLE);mouseRight2Btn.setVisibility(View.INVISIBLE);mouseRight3Btn.setVisibility(View.INVISIBLE);
                int[] volumeAddKeys = new int[]{keys[10],keys[11]};
                volumeAddBtn.setText(AppUiUtils.getKeyName(volumeAddKeys));
                volumeAddBtn.setTag(volumeAddKeys);

                int[] volumeMinusKeys = new int[]{keys[12],keys[13]};
                volumeMinusBtn.setText(AppUiUtils.getKeyName(volumeMinusKeys));
                volumeMinusBtn.setTag(volumeMinusKeys);

                break;
            case 3:
                // Type 3 shows the volume-add button and the three extra right buttons, bound from
                // slots 9–11 (entries 18–23). Volume-minus stays hidden.
                volumeAddBtn.setVisibility(View.VISIBLE);volumeMinusBtn.setVisibility(View.INVISIBLE);mouseRight1Btn.setVisibility(View.VISIBLE);mouseRight2Btn.setVisibility(View.VISIBLE);mouseRight3Btn.setVisibility(View.VISIBLE);
                int[] volumeAddKeys2 = new int[]{keys[10],keys[11]};
                volumeAddBtn.setText(AppUiUtils.getKeyName(volumeAddKeys2));
                volumeAddBtn.setTag(volumeAddKeys2);

                int[] mouseRight1Keys = new int[]{keys[18],keys[19]};
                mouseRight1Btn.setText(AppUiUtils.getKeyName(mouseRight1Keys));
                mouseRight1Btn.setTag(mouseRight1Keys);
                int[] mouseRight2Keys = new int[]{keys[20],keys[21]};
                mouseRight2Btn.setText(AppUiUtils.getKeyName(mouseRight2Keys));
                mouseRight2Btn.setTag(mouseRight2Keys);
                int[] mouseRight3Keys = new int[]{keys[22],keys[23]};
                mouseRight3Btn.setText(AppUiUtils.getKeyName(mouseRight3Keys));
                mouseRight3Btn.setTag(mouseRight3Keys);
                break;
            default:
                volumeAddBtn.setVisibility(View.INVISIBLE);volumeMinusBtn.setVisibility(View.INVISIBLE);mouseRight1Btn.setVisibility(View.INVISIBLE);mouseRight2Btn.setVisibility(View.INVISIBLE);mouseRight3Btn.setVisibility(View.INVISIBLE);
                break;
        }
        // Queues a redraw of all twelve mouse buttons, hidden ones included, after their labels
        // may have changed.
        scrollUpBtn.postInvalidate();scrollPressBtn.postInvalidate();scrollDownBtn.postInvalidate();mouseForwardBtn.postInvalidate();mouseAfterBtn.postInvalidate();mouseLeftBtn.postInvalidate();mouseRightBtn.postInvalidate();volumeAddBtn.postInvalidate();volumeMinusBtn.postInvalidate();mouseRight1Btn.postInvalidate();mouseRight2Btn.postInvalidate();mouseRight3Btn.postInvalidate();
    }
    /**
     * Repeats the mouse_type visibility switch of bindMouseButtons when a "mouse_info" broadcast
     * arrives, reading the mouseKeys field. It changes only the extra buttons; the seven core
     * buttons keep their labels. It is registered with the context rather than the local broadcast
     * manager.
     */
    private BroadcastReceiver mouseInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                switch (PreferenceUtils.getInt(Keyboard93GameSetingsActivity.this,"mouse_type")){
                    case 1:
                        volumeAddBtn.setVisibility(View.INVISIBLE);volumeMinusBtn.setVisibility(View.INVISIBLE);mouseRight1Btn.setVisibility(View.INVISIBLE);mouseRight2Btn.setVisibility(View.INVISIBLE);mouseRight3Btn.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        volumeAddBtn.setVisibility(View.VISIBLE);volumeMinusBtn.setVisibility(View.VISIBLE);mouseRight1Btn.setVisibility(View.INVISIBLE);mouseRight2Btn.setVisibility(View.INVISIBLE);mouseRight3Btn.setVisibility(View.INVISIBLE);
                        int[] volumeAddKeys = new int[]{mouseKeys[10],mouseKeys[11]};
                        volumeAddBtn.setText(AppUiUtils.getKeyName(volumeAddKeys));
                        volumeAddBtn.setTag(volumeAddKeys);

                        int[] volumeMinusKeys = new int[]{mouseKeys[12],mouseKeys[13]};
                        volumeMinusBtn.setText(AppUiUtils.getKeyName(volumeMinusKeys));
                        volumeMinusBtn.setTag(volumeMinusKeys);

                        break;
                    case 3:
                        volumeAddBtn.setVisibility(View.VISIBLE);volumeMinusBtn.setVisibility(View.INVISIBLE);mouseRight1Btn.setVisibility(View.VISIBLE);mouseRight2Btn.setVisibility(View.VISIBLE);mouseRight3Btn.setVisibility(View.VISIBLE);
                        int[] volumeAddKeys2 = new int[]{mouseKeys[10],mouseKeys[11]};
                        volumeAddBtn.setText(AppUiUtils.getKeyName(volumeAddKeys2));
                        volumeAddBtn.setTag(volumeAddKeys2);

                        int[] mouseRight1Keys = new int[]{mouseKeys[18],mouseKeys[19]};
                        mouseRight1Btn.setText(AppUiUtils.getKeyName(mouseRight1Keys));
                        mouseRight1Btn.setTag(mouseRight1Keys);
                        int[] mouseRight2Keys = new int[]{mouseKeys[20],mouseKeys[21]};
                        mouseRight2Btn.setText(AppUiUtils.getKeyName(mouseRight2Keys));
                        mouseRight2Btn.setTag(mouseRight2Keys);
                        int[] mouseRight3Keys = new int[]{mouseKeys[22],mouseKeys[23]};
                        mouseRight3Btn.setText(AppUiUtils.getKeyName(mouseRight3Keys));
                        mouseRight3Btn.setTag(mouseRight3Keys);
                        break;
                    default:
                        volumeAddBtn.setVisibility(View.INVISIBLE);volumeMinusBtn.setVisibility(View.INVISIBLE);mouseRight1Btn.setVisibility(View.INVISIBLE);mouseRight2Btn.setVisibility(View.INVISIBLE);mouseRight3Btn.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    };
    /**
     * When true, every editing action only shows a tip toast. The back arrow and Back close the
     * screen without asking, and the backlight switch is moved back to its previous position.
     */
    private boolean officialMode = false;
    /**
     * One request object is reused by all three senders. Each call overwrites the fields it sets
     * and then broadcasts the object.
     */
    private RequestPacket blePacket = new RequestPacket();

    private ViewPager sidePager;
    private Button normalTabBtn;
    private Button functionTabBtn;
    private KeyPage functionPage;
    private KeyPage keyboardPage;
    private LinearLayout keyboardContainerLL,dividerLL;

    @Override
    protected void initViews() {
        // Must run first, because refreshKeyButtons at the end of this method reads the key arrays
        // and backlight state that it loads.
        loadProfile();
        // 标题栏部分
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmExit();
            }
        });

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        ((RelativeLayout)findViewById(R.id.backlightRL)).setVisibility(View.GONE);
        keyboardContainerLL = (LinearLayout) findViewById(R.id.keyboardLL);
        dividerLL = (LinearLayout)findViewById(R.id.line);
        keyboardAssignRL = (RelativeLayout)findViewById(R.id.keyboard_assign_keyboardRL);
        joystickAssignRL = (RelativeLayout)findViewById(R.id.keyboard_assign_joystickRL);
        mouseAssignRL = (RelativeLayout)findViewById(R.id.keyboard_assign_mouseRL);
        // The joystick assignment row and the divider are hidden on this screen, as the backlight
        // row is above. The joystick pad's buttons are still looked up and wired below.
        joystickAssignRL.setVisibility(View.GONE);
        dividerLL.setVisibility(View.GONE);
        keyboardOnOffIcon = (ImageView)findViewById(R.id.keyboard_keyboard_onoff);
        joystickOnOffIcon = (ImageView)findViewById(R.id.keyboard_assign_joystick_onoff);
        mouseOnOffIcon = (ImageView)findViewById(R.id.keyboard_assign_mouse_onoff);
        keyboardOnOffIcon.setOnClickListener(this);
        joystickOnOffIcon.setOnClickListener(this);
        mouseOnOffIcon.setOnClickListener(this);

        joystickPadLL = (LinearLayout)findViewById(R.id.assign_pad_joystickLL);
        keyboardPadLL = (LinearLayout)findViewById(R.id.assign_pad_keyboardLL);
        mousePadLL = (LinearLayout)findViewById(R.id.assign_pad_mouseLL);

        keyboardRecoveryBtn = (Button)findViewById(R.id.pad_recovery);
        keyboardDefaultBtn = (Button)findViewById(R.id.pad_default);
        keyboardDeleteBtn = (Button)findViewById(R.id.pad_delete);
        mouseRecoveryBtn = (Button)findViewById(R.id.pad_mouse_recovery);
        mouseDefaultBtn = (Button)findViewById(R.id.pad_mouse_default);
        mouseDeleteBtn = (Button)findViewById(R.id.pad_mouse_delete);
        joystickDefaultBtn = (Button)findViewById(R.id.pad_joystick_default);

        // Inflated against the container without attaching, then added with match-parent
        // parameters so the keyboard drawing fills keyboardLL.
        View keyboard = getLayoutInflater().inflate(R.layout.hori_93_keyboard,keyboardContainerLL,false);
        LinearLayout.LayoutParams keyboardLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        keyboardContainerLL.addView(keyboard,keyboardLP);

        // 键盘右侧键位
        sidePager = (ViewPager)findViewById(R.id.side_viewpage);
        normalTabBtn = (Button)findViewById(R.id.normalBtn);
        functionTabBtn = (Button)findViewById(R.id.funcitonBtn);
        normalTabBtn.setOnClickListener(this);
        functionTabBtn.setOnClickListener(this);
        lsCenterBtn = (MarqueeButton)findViewById(R.id.button_ls_circle);
        lsUpBtn = (MarqueeButton)findViewById(R.id.button_ls_up);
        lsDownBtn = (MarqueeButton)findViewById(R.id.button_ls_down);
        lsLeftBtn = (MarqueeButton)findViewById(R.id.button_ls_left);
        lsRightBtn = (MarqueeButton)findViewById(R.id.button_ls_right);
        lsUpLeftBtn = (MarqueeButton)findViewById(R.id.button_ls_upleft);
        lsDownLeftBtn = (MarqueeButton)findViewById(R.id.button_ls_downleft);
        lsUpRightBtn = (MarqueeButton)findViewById(R.id.button_ls_upright);
        lsDownRightBtn = (MarqueeButton)findViewById(R.id.button_ls_downright);

        touchpad1Btn = (MarqueeButton)findViewById(R.id.button_touchpad_1);
        touchpad2Btn = (MarqueeButton)findViewById(R.id.button_touchpad_2);
        touchpad3Btn = (MarqueeButton)findViewById(R.id.button_touchpad_3);
        touchpad4Btn = (MarqueeButton)findViewById(R.id.button_touchpad_4);
        lsCenterBtn.setOnClickListener(this);
        lsUpBtn.setOnClickListener(this);
        lsDownBtn.setOnClickListener(this);
        lsLeftBtn.setOnClickListener(this);
        lsRightBtn.setOnClickListener(this);
        lsUpLeftBtn.setOnClickListener(this);
        lsDownLeftBtn.setOnClickListener(this);
        lsUpRightBtn.setOnClickListener(this);
        lsDownRightBtn.setOnClickListener(this);
        touchpad1Btn.setOnClickListener(this);
        touchpad2Btn.setOnClickListener(this);
        touchpad3Btn.setOnClickListener(this);
        touchpad4Btn.setOnClickListener(this);

        scrollUpBtn = (MarqueeButton)findViewById(R.id.scroll_up);
        scrollDownBtn =(MarqueeButton) findViewById(R.id.scroll_down);
        scrollPressBtn = (MarqueeButton)findViewById(R.id.scroll_press);
        mouseLeftBtn = (MarqueeButton)findViewById(R.id.mouse_left);
        mouseRightBtn = (MarqueeButton)findViewById(R.id.mouse_right);
        mouseForwardBtn = (MarqueeButton)findViewById(R.id.mouse_forward);
        mouseAfterBtn = (MarqueeButton)findViewById(R.id.mouse_after);
        volumeAddBtn = (MarqueeButton)findViewById(R.id.volume_add);
        volumeMinusBtn = (MarqueeButton)findViewById(R.id.volume_minus);
        mouseRight1Btn = (MarqueeButton)findViewById(R.id.mouse_right_1);
        mouseRight2Btn = (MarqueeButton)findViewById(R.id.mouse_right_2);
        mouseRight3Btn = (MarqueeButton)findViewById(R.id.mouse_right_3);
        dpadUpBtn = (MarqueeButton)findViewById(R.id.dpad_up);
        dpadDownBtn = (MarqueeButton)findViewById(R.id.dpad_down);
        dpadLeftBtn = (MarqueeButton)findViewById(R.id.dpad_left);
        dpadRightBtn = (MarqueeButton)findViewById(R.id.dpad_right);
        scrollUpBtn.setOnClickListener(this);
        scrollDownBtn.setOnClickListener(this);
        scrollPressBtn.setOnClickListener(this);
        mouseLeftBtn.setOnClickListener(this);
        mouseRightBtn.setOnClickListener(this);
        mouseForwardBtn.setOnClickListener(this);
        mouseAfterBtn.setOnClickListener(this);
        volumeAddBtn.setOnClickListener(this);
        volumeMinusBtn.setOnClickListener(this);
        mouseRight1Btn.setOnClickListener(this);
        mouseRight2Btn.setOnClickListener(this);
        mouseRight3Btn.setOnClickListener(this);
        dpadUpBtn.setOnClickListener(this);
        dpadDownBtn.setOnClickListener(this);
        dpadLeftBtn.setOnClickListener(this);
        dpadRightBtn.setOnClickListener(this);


        keyboardRecoveryBtn.setOnClickListener(this);
        keyboardDefaultBtn.setOnClickListener(this);
        keyboardDeleteBtn.setOnClickListener(this);
        mouseRecoveryBtn.setOnClickListener(this);
        mouseDefaultBtn.setOnClickListener(this);
        mouseDeleteBtn.setOnClickListener(this);
        joystickDefaultBtn.setOnClickListener(this);


        // 保存
        saveImage = (ImageView) findViewById(R.id.save);
        saveImage.setOnClickListener(this);

        backlightSwitch = (SwitchView) findViewById(R.id.backlight_hold);
        backlightSwitch.setOnStateChangedListener(this);

        // button 页
        TabInfo tabInfoNor = new TabInfo();
        // Both side pages receive "page" 500 as their argument. Both are cast to KeyPage when they
        // attach, so picker callbacks can make them redraw their keys.
        SideKeyboardFragment sideKeyboardFragment = new SideKeyboardFragment();
        Bundle keyboardData = new Bundle();
        keyboardData.putInt("page",500);
        sideKeyboardFragment.setArguments(keyboardData);
        tabInfoNor.fragment = sideKeyboardFragment;
        tabInfoNor.title = getString(R.string.slide_normal);
        pageList.add(tabInfoNor);
        // fn页
        TabInfo tabInfoFs = new TabInfo();
        KeyboardFunctionFragment keyboardFunctionFragment = new KeyboardFunctionFragment();
        Bundle args = new Bundle();
        args.putInt("page",500);
        keyboardFunctionFragment.setArguments(args);
        tabInfoFs.fragment = keyboardFunctionFragment;
        tabInfoFs.title = getString(R.string.slide_function);
        pageList.add(tabInfoFs);

        // The adapter receives the list in pageList order, so position 0 is the normal page and
        // position 1 the function page, matching the setCurrentItem calls in onClick.
        DeviceFragmentAdapter fragmentAdapter = new DeviceFragmentAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(pageList);
        sidePager.setAdapter(fragmentAdapter);
        sidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the tab highlighting done in onClick, so swiping and tapping leave the
                // same tab marked. Positions other than 0 and 1 change nothing.
                switch (position){
                    // 普通页
                    case 0:
                        normalTabBtn.setTextColor(getResources().getColor(R.color.white));
                        normalTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                        functionTabBtn.setTextColor(getResources().getColor(R.color.main_color));
                        functionTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                        break;
                    default:
                        break;
                    // fn页
                    case 1:
                        functionTabBtn.setTextColor(getResources().getColor(R.color.white));
                        functionTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                        normalTabBtn.setTextColor(getResources().getColor(R.color.main_color));
                        normalTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Binds every button group and the backlight switch from the arrays loaded above. The pad
        // on/off flags decide only which pads are visible.
        refreshKeyButtons();
    }

    /**
     * Picker numbers 50–53 map to d-pad entries (number − 50) × 2 and the next one. For example,
     * 52 (left) writes entries 4 and 5. The whole 16-entry block is then sent as page 1, block
     * code 2, area code 4.
     */
    private void updateDpadKey(int btn, int firstKey, int secondKey) {
        dpadKeys[(btn - 50) * 2] = firstKey;
        dpadKeys[(btn - 50) * 2 + 1] = secondKey;
        sendBleCommand(1, AppUiUtils.intsToBytes(dpadKeys), 2, 4, 144);
    }

    /**
     * Mouse picker numbers start at 28. Scroll up, number 35, gives (35 − 28) × 2 = 14, so entries
     * 14 and 15 change, the pair bindMouseButtons shows on scrollUpBtn. The whole block goes out
     * as page 2, area code 2.
     */
    private void updateMouseKey(int btn, int firstKey, int secondKey) {
        mouseKeys[(btn - 28) * 2] = firstKey;
        mouseKeys[(btn - 28) * 2 + 1] = secondKey;
        sendBleCommand(2, AppUiUtils.intsToBytes(mouseKeys), 2, 2, 144);
    }

    /**
     * Stick picker numbers start at 42; up-right, number 47, writes entries 10 and 11. Unlike the
     * d-pad and mouse updaters, this one sends through sendKeyArray, which skips the loading
     * dialog while a bulk chain is still pending.
     */
    private void updateLsKey(int btn, int firstKey, int secondKey) {
        lsKeys[(btn - 42) * 2] = firstKey;
        lsKeys[(btn - 42) * 2 + 1] = secondKey;
        sendKeyArray(1,lsKeys,2,3, 144);
    }

    /**
     * ndx is a centre-block slot, not a picker number. The picker passes 59 − 58 = 1, which writes
     * entries 2 and 3. The block is sent as page 1, area code 7.
     */
    private void updateCenterKey(int ndx, int firstKey, int secondKey) {
        centerKeys[ndx *2] = firstKey;centerKeys[ndx*2+1] = secondKey;
        sendKeyArray(1,centerKeys,2,7, 144);
    }

    /**
     * i is the keyboard slot itself: touchpad slot 24 writes entries 48 and 49, and normal-page
     * slot 2 writes entries 4 and 5. The full block is sent as page 4, area code 1, the same call
     * the bulk actions use to start their chains.
     */
    private void updateKeyboardKey(int i, int firstKey, int secondKey) {
        keyboardKeys[i * 2] = firstKey;
        keyboardKeys[i * 2 + 1] = secondKey;
        sendBleCommand(4, AppUiUtils.intsToBytes(keyboardKeys), 2, 1, 144);
    }

    /**
     * Resolves the profile from the launching intent. Type "device" looks it up by the "id" extra;
     * any other type looks it up by the "name" and "deviceMode" extras. The decoded record's first
     * item and frame then provide every field this screen edits.
     */
    private void loadProfile() {
        if ("device".equals(getIntent().getStringExtra("type"))) {
            deviceProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileById(getIntent().getIntExtra("id", -1));
            deviceProfile.getProfileName();
            profileBytes = deviceProfile.getProfileContent();
        } else {
            gameProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getIntent().getStringExtra("name"), getIntent().getIntExtra("deviceMode", -1));
            gameProfile.getProfileName();
            profileBytes = gameProfile.getProfileContent();
        }
        // Decoding works on the int form of the stored bytes; saveProfile reverses this with
        // SerialCodec.encode followed by intsToBytes.
        profileContainer = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes));
        // Only the first item is used. Its meta holds the backlight value that refreshKeyButtons
        // reads and the switch callbacks set.
        profileItem = profileContainer.getItems().get(0);
        profileKeys = profileContainer.getFrame();
        backlightState = profileItem.getMeta();
        mouseKeys = profileKeys.getBeta();
        keyboardKeys = profileKeys.getAlpha();
        lsKeys = profileKeys.getGamma();
        centerKeys = profileKeys.getEpsilon();
        this.dpadKeys = profileKeys.getDelta();
    }

    /**
     * Reapplies the current state to every button group. The backlight switch shows open when the
     * meta start value is 1; then the touchpads are bound from the keyboard block, followed by the
     * d-pad, the mouse, and the stick with its centre.
     */
    private void refreshKeyButtons() {
        backlightSwitch.setOpened(backlightState.getStart() == 1);
        bindTouchpadButtons(keyboardKeys);
        bindDpadButtons(dpadKeys);
        bindMouseButtons(mouseKeys);
        bindLsButtons(lsKeys,centerKeys);
    }

    /**
     * Copies the keyboard, stick, mouse and d-pad arrays into the frame, re-encodes the whole
     * record and updates the stored row. The branch follows the same "type" extra as loadProfile,
     * so the row written is the one that was read.
     */
    private void saveProfile() {
        profileKeys.setAlpha(keyboardKeys);
        profileKeys.setGamma(lsKeys);
        profileKeys.setBeta(mouseKeys);
        profileKeys.setDelta(dpadKeys);
        profileContainer.setFrame(profileKeys);
        // The encoded ints are turned back into bytes for the ProfileContent column.
        byte[] bytes = AppUiUtils.intsToBytes(SerialCodec.encode(profileContainer));
        if ("device".equals(getIntent().getStringExtra("type"))) {
            ContentValues profileValues = new ContentValues();
            profileValues.put("Id", deviceProfile.getId());
            profileValues.put("ProfileName", deviceProfile.getProfileName());
            profileValues.put("ProfileContent", bytes);
            profileValues.put("DeviceType", CodeMapper.selectedCode);
            profileValues.put("ModeType", deviceProfile.getModeType());
            profileValues.put("Flag", deviceProfile.getFlag());
            // 更新数据库中对应的配置属性
            ActivityStackManager.getInstance().getDeviceManager().update("tDeviceProfile", profileValues, "Id=? and deviceType=?", new String[]{String.valueOf(deviceProfile.getId()),String.valueOf(CodeMapper.selectedCode)});
            // Device profiles are not closed here. bleReceiver closes the screen when the device
            // acknowledges this write command with action byte -52.
            sendProfileWrite();
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Id", gameProfile.getId());
            contentValues.put("ProfileName", gameProfile.getProfileName());
            contentValues.put("ProfilePos", gameProfile.getProfilePos());
            contentValues.put("Game", gameProfile.getGame());
            contentValues.put("ProfileContent", bytes);
            contentValues.put("State", 1);
            contentValues.put("DeviceType", CodeMapper.selectedCode);
            contentValues.put("Type", gameProfile.getType());
            // The table is chosen from the "deviceMode" extra, and the row is matched by profile
            // name and device type. State is set to 1 on every save.
            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(getIntent().getIntExtra("deviceMode", -1)), contentValues, "ProfileName=? and deviceType=?", new String[]{gameProfile.getProfileName(),String.valueOf(CodeMapper.selectedCode)});
            // After the update, removeLocalProfile is called with the same device mode and the
            // profile's id.
            ProfileDao.removeLocalProfile(this, getIntent().getIntExtra("deviceMode", -1), gameProfile.getId());
            // When profile 24 is active, a delete command is sent and closing waits for its
            // acknowledged reply. Otherwise the screen is removed at once.
            if (ActiveProfile.currentProfile == 24) {
                sendDeleteCommand();
            } else {
                ActivityStackManager.getInstance().removeActivity(this);
            }
        }
        // The success toast is shown on both branches, before any device reply arrives.
        com.ralmenix.device_manager.androidapp.util.ToastUtil.show(this,R.string.name_alter_success);
    }

    /**
     * Loads the factory profile for the current device from a class-path resource into a 256-byte
     * buffer. The path joins the selected device code with a suffix from ProfileDao. When the
     * "deviceMode" extra is -1 or absent, the suffix is based on the active profile number
     * instead.
     */
    private byte[] readDefaultProfile() {
        byte[] bytes = new byte[256];
        int deviceMode = getIntent().getIntExtra("deviceMode", -1);
        InputStream defaultStream = getClass().getClassLoader().getResourceAsStream(new StringBuilder().append("assets/profile/tac/DEFAULT").append(CodeMapper.selectedCode).append("/DEFAULT").append(ProfileDao.getDeviceSuffix(deviceMode == -1 ? ActiveProfile.currentProfile : deviceMode)).append(".txt").toString());
        try {
            // A single read fills at most 256 bytes, and anything not read stays zero. On an I/O
            // error the trace is printed and the buffer is still returned. The finally block
            // closes the stream whichever way the read ends.
            defaultStream.read(bytes);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(defaultStream);
        }
        return bytes;
    }

    /**
     * With officialMode the screen closes at once. Otherwise a choice dialog offers two callbacks:
     * the first saves, the second discards.
     */
    private void confirmExit() {
        if (officialMode) {
            ActivityStackManager.getInstance().removeActivity(Keyboard93GameSetingsActivity.this);
        } else {
            new ChoiceDialog(Keyboard93GameSetingsActivity.this, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    saveProfile();
                }
            }, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    // Discarding while profile 24 is active sends a reset command and leaves
                    // closing to bleReceiver, which removes the screen on the acknowledged -35
                    // byte. Other profiles close straight away.
                    if (ActiveProfile.currentProfile == 24) {
                        sendResetCommand();
                    } else {
                        ActivityStackManager.getInstance().removeActivity(Keyboard93GameSetingsActivity.this);
                    }
                }
            }).show();
        }
    }

    /**
     * Command frames are 20 bytes. Index 0 is -100, index 1 is the "id" extra cast to a byte, and
     * index 2 is the action byte that bleReceiver matches in the reply. The cast keeps only the
     * low 8 bits, so id 300 becomes 44. The write, reset and delete senders differ only in that
     * action byte.
     */
    private void sendProfileWrite() {
        commandBuffer = new byte[20];
        commandBuffer[0] = -100;
        commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
        commandBuffer[2] = -52;
        sendBleBytes(1,commandBuffer, 156);
    }

    private void sendResetCommand() {
        commandBuffer = new byte[20];
        commandBuffer[0] = -100;
        commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
        commandBuffer[2] = -35;
        sendBleBytes(1,commandBuffer, 156);
    }

    private void sendDeleteCommand() {
        commandBuffer = new byte[20];
        commandBuffer[0] = -100;
        commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
        commandBuffer[2] = -34;
        sendBleBytes(1,commandBuffer, 156);
    }

    /**
     * Sends raw command bytes with request code 156 over the same local-broadcast channel as the
     * key blocks. Unlike the key senders, it has no profile gate and opens no loading dialog.
     */
    private void sendBleBytes(int pageNum, byte[] bytes, int requestCode) {
        blePacket.setBytes(bytes);
        blePacket.setPageNum(pageNum);
        blePacket.setRequestCode(requestCode);
        blePacket.setActivity("Keyboard93GameSetingsActivity");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value",blePacket);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends an int block after converting it to bytes. Like sendBleCommand, it sends only when the
     * active profile is 24 or the "type" extra is not "local". For other local profiles the change
     * stays in the arrays until it is saved. Profile mode is set to 0 on every send.
     */
    private void sendKeyArray(int pageNum, int[] arrays, int blockCode, int areaCode, int requestCode) {
        if (ActiveProfile.currentProfile == 24 || !"local".equals(getIntent().getStringExtra("type"))) {
            // 连续发送多个键位块时不重复弹出加载框
            if(pendingCenter ||  pendingDpad || pendingLs){

            }else{
                AppUiUtils.showLoadingDialogWithCancelable(Keyboard93GameSetingsActivity.this, false, false);
            }
            blePacket.setBlockCode(blockCode);
            blePacket.setAreaCode(areaCode);
            blePacket.setBytes(AppUiUtils.intsToBytes(arrays));
            blePacket.setPageNum(pageNum);
            blePacket.setRequestCode(requestCode);
            blePacket.setProfileMode(0);
            blePacket.setActivity("Keyboard93GameSetingsActivity");
            Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
            intent.putExtra("Value",blePacket);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Uses the same gate and packet fields as sendKeyArray, but takes bytes that are already
     * converted. It opens the loading dialog on every send, even during a chain; bleReceiver
     * dismisses it on a code 17 reply addressed to this screen.
     */
    private void sendBleCommand(int pageNum, byte[] bytes, int blockCode, int areaCode, int requestCode) {
        if (ActiveProfile.currentProfile == 24 || !"local".equals(getIntent().getStringExtra("type"))){
            AppUiUtils.showLoadingDialogWithCancelable(Keyboard93GameSetingsActivity.this, false, false);
            commandBuffer = new byte[20];
            blePacket.setBytes(bytes);
            blePacket.setPageNum(pageNum);
            blePacket.setAreaCode(areaCode);
            blePacket.setBlockCode(blockCode);
            blePacket.setProfileMode(0);
            blePacket.setRequestCode(requestCode);
            blePacket.setActivity("Keyboard93GameSetingsActivity");
            Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
            intent.putExtra("Value",blePacket);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Opens the key picker for one slot unless officialMode is set. item names the key for the
     * dialog, and index is the button's current pair taken from its tag. ndx is this screen's slot
     * number, which the callback maps back to a button and an array.
     */
    private void showKeyPicker(String item, int[] index, final int ndx) {
        if (officialMode) {
            ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
        } else {
            new KeySelectDialog(Keyboard93GameSetingsActivity.this, item, index, new KeyCallback() {
                @Override
                public void onKeySelected(String keyName, int firstKey, int lastKey) {
                    int[] keys = new int[]{firstKey, lastKey};
                    // Slot numbers fall into groups by block. Numbers 2–6 (normal page), 10–13
                    // (function page) and 24–27 (touchpads) are all in the keyboard block; 28–39
                    // are mouse, 42–49 stick, 50–53 d-pad and 59 stick centre. Any other number
                    // does nothing.
                    switch (ndx) {
                        case 24:
                            // The label and tag are updated locally before the send, so the button
                            // shows the choice even when the send gate skips sending.
                            touchpad1Btn.setText(keyName);
                            touchpad1Btn.setTag(keys);
                            touchpad1Btn.postInvalidate();
                            updateKeyboardKey(ndx, firstKey, lastKey);
                            break;
                        case 25:
                            touchpad2Btn.setText(keyName);
                            touchpad2Btn.setTag(keys);
                            touchpad2Btn.postInvalidate();
                            updateKeyboardKey(ndx, firstKey, lastKey);
                            break;
                        case 26:
                            touchpad3Btn.setText(keyName);
                            touchpad3Btn.setTag(keys);
                            touchpad3Btn.postInvalidate();
                            updateKeyboardKey(ndx, firstKey, lastKey);
                            break;
                        case 27:
                            touchpad4Btn.setText(keyName);
                            touchpad4Btn.setTag(keys);
                            touchpad4Btn.postInvalidate();
                            updateKeyboardKey(ndx, firstKey, lastKey);
                            break;
                        // Side-page slots have no button of their own. The array is updated first,
                        // and then the normal page redraws from the whole keyboard block.
                        case 2:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            keyboardPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 3:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            keyboardPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 4:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            keyboardPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 5:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            keyboardPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 6:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            keyboardPage.updateKeys(keyboardKeys,-1);
                            break;
                        // Function-page slots 10–13 write keyboard entries 20–27 and refresh the
                        // function fragment instead of the normal one.
                        case 10:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            functionPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 11:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            functionPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 12:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            functionPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 13:
                            updateKeyboardKey(ndx,firstKey,lastKey);
                            functionPage.updateKeys(keyboardKeys,-1);
                            break;
                        case 28:
                            mouseLeftBtn.setText(keyName);
                            mouseLeftBtn.setTag(keys);
                            mouseLeftBtn.postInvalidate();
                            updateMouseKey(ndx,firstKey,lastKey);
                            break;
                        case 29:
                            mouseRightBtn.setText(keyName);
                            mouseRightBtn.setTag(keys);
                            mouseRightBtn.postInvalidate();
                            updateMouseKey(ndx,firstKey,lastKey);
                            break;
                        case 30:
                            scrollPressBtn.setText(keyName);
                            scrollPressBtn.setTag(keys);
                            scrollPressBtn.postInvalidate();
                            updateMouseKey(ndx,firstKey,lastKey);
                            break;
                        case 31:
                            mouseForwardBtn.setText(keyName);
                            mouseForwardBtn.setTag(keys);
                            mouseForwardBtn.postInvalidate();
                            updateMouseKey(ndx,firstKey,lastKey);
                            break;
                        case 32:
                            mouseAfterBtn.setText(keyName);
                            mouseAfterBtn.setTag(keys);
                            mouseAfterBtn.postInvalidate();
                            updateMouseKey(ndx,firstKey,lastKey);
                            break;
                        case 33:
                            volumeAddBtn.setText(keyName);
                            volumeAddBtn.setTag(keys);
                            volumeAddBtn.postInvalidate();
                            updateMouseKey(ndx,firstKey,lastKey);
                            break;
                        case 34:
                            volumeMinusBtn.setText(keyName);
                            volumeMinusBtn.setTag(keys);
                            volumeMinusBtn.postInvalidate();
                            updateMouseKey(ndx, firstKey,lastKey);
                            break;
                        case 35:
                            scrollUpBtn.setText(keyName);
                            scrollUpBtn.setTag(keys);
                            scrollUpBtn.postInvalidate();
                            updateMouseKey(ndx, firstKey, lastKey);
                            break;
                        case 36:
                            scrollDownBtn.setText(keyName);
                            scrollDownBtn.setTag(keys);
                            scrollDownBtn.postInvalidate();
                            updateMouseKey(ndx, firstKey, lastKey);
                            break;
                        case 37:
                            mouseRight1Btn.setText(keyName);
                            mouseRight1Btn.setTag(keys);
                            mouseRight1Btn.postInvalidate();
                            updateMouseKey(ndx, firstKey, lastKey);
                            break;
                        case 38:
                            mouseRight2Btn.setText(keyName);
                            mouseRight2Btn.setTag(keys);
                            mouseRight2Btn.postInvalidate();
                            updateMouseKey(ndx, firstKey, lastKey);
                            break;
                        case 39:
                            mouseRight3Btn.setText(keyName);
                            mouseRight3Btn.setTag(keys);
                            mouseRight3Btn.postInvalidate();
                            updateMouseKey(ndx, firstKey, lastKey);
                            break;
                        case 42:
                            lsUpBtn.setText(keyName);
                            lsUpBtn.setTag(keys);
                            lsUpBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 43:
                            lsDownBtn.setText(keyName);
                            lsDownBtn.setTag(keys);
                            lsDownBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 44:
                            lsLeftBtn.setText(keyName);
                            lsLeftBtn.setTag(keys);
                            lsLeftBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 45:
                            lsRightBtn.setText(keyName);
                            lsRightBtn.setTag(keys);
                            lsRightBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 46:
                            lsUpLeftBtn.setText(keyName);
                            lsUpLeftBtn.setTag(keys);
                            lsUpLeftBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 47:
                            lsUpRightBtn.setText(keyName);
                            lsUpRightBtn.setTag(keys);
                            lsUpRightBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 48:
                            lsDownLeftBtn.setText(keyName);
                            lsDownLeftBtn.setTag(keys);
                            lsDownLeftBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 49:
                            lsDownRightBtn.setText(keyName);
                            lsDownRightBtn.setTag(keys);
                            lsDownRightBtn.postInvalidate();
                            updateLsKey(ndx, firstKey, lastKey);
                            break;
                        case 50:
                            dpadUpBtn.setText(keyName);
                            dpadUpBtn.setTag(keys);
                            dpadUpBtn.postInvalidate();
                            updateDpadKey(ndx, firstKey, lastKey);
                            break;
                        case 51:
                            dpadDownBtn.setText(keyName);
                            dpadDownBtn.setTag(keys);
                            dpadDownBtn.postInvalidate();
                            updateDpadKey(ndx, firstKey, lastKey);
                            break;
                        case 52:
                            dpadLeftBtn.setText(keyName);
                            dpadLeftBtn.setTag(keys);
                            dpadLeftBtn.postInvalidate();
                            updateDpadKey(ndx, firstKey, lastKey);
                            break;
                        case 53:
                            dpadRightBtn.setText(keyName);
                            dpadRightBtn.setTag(keys);
                            dpadRightBtn.postInvalidate();
                            updateDpadKey(ndx, firstKey, lastKey);
                            break;
                        case 59:
                            lsCenterBtn.setText(keyName);
                            lsCenterBtn.setTag(keys);
                            lsCenterBtn.postInvalidate();
                            // Picker number 59 is shifted to centre slot 1, so it lands on centre
                            // entries 2 and 3.
                            updateCenterKey(ndx-58, firstKey, lastKey);
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * Receives key taps from the side fragments. Pages 0 and 1 carry a key name and its current
     * pair and open the picker for the matching slot. Pages 2 and 3 only ask the normal or
     * function page to redraw from the keyboard block.
     */
    @Override
    public void onKeyEvent(int page, String key, Object value) {
        int functionIndex = 0;
        int normalIndex = -1;
        switch (page) {
            // 普通页按键
            case 0:
                // On the normal page, the names map to slots: "fork" to 2, "cir" to 3, "squ" to 4,
                // "tri" to 5, and "fn" to 6, which is shown to the picker as "share". An unknown
                // name leaves the index at -1, and no picker opens.
                switch (key) {
                    case "fn":
                        normalIndex = 0;
                        break;
                    case "cir":
                        normalIndex = 2;
                        break;
                    case "squ":
                        normalIndex = 3;
                        break;
                    case "tri":
                        normalIndex = 4;
                        break;
                    case "fork":
                        normalIndex = 1;
                        break;
                    default:
                        break;
                }
                switch (normalIndex) {
                    case 0:
                        showKeyPicker("share", (int[]) value, 6);
                        break;
                    case 1:
                        showKeyPicker("button_1", (int[]) value, 2);
                        break;
                    case 2:
                        showKeyPicker("button_2", (int[]) value, 3);
                        break;
                    case 3:
                        showKeyPicker("button_3", (int[]) value, 4);
                        break;
                    case 4:
                        showKeyPicker("button_4", (int[]) value, 5);
                        break;
                    default:
                        break;
                }
                break;
            // fn页按键
            case 1:
                // On the function page the index starts at 0, and "fork" leaves it there, giving
                // slot 10. "cir", "squ" and "tri" give slots 11, 12 and 13. Any other name sets -1
                // and is ignored.
                switch (key) {
                    case "cir":
                        functionIndex = 1;
                        break;
                    case "squ":
                        functionIndex = 2;
                        break;
                    case "tri":
                        functionIndex = 3;
                        break;
                    case "fork":
                        break;
                    default:
                        functionIndex = -1;
                        break;
                }
                switch (functionIndex) {
                    case 0:
                        showKeyPicker("button_1", (int[]) value, 10);
                        break;
                    case 1:
                        showKeyPicker("button_2", (int[]) value, 11);
                        break;
                    case 2:
                        showKeyPicker("button_3", (int[]) value, 12);
                        break;
                    case 3:
                        showKeyPicker("button_4", (int[]) value, 13);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                keyboardPage.updateKeys(keyboardKeys, -1);
                break;
            case 3:
                functionPage.updateKeys(keyboardKeys, -1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(compoundButton.isPressed()){
            switch (compoundButton.getId()){
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit path as the toolbar arrow, so leaving offers save or
        // discard unless officialMode is set.
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        // The default branch is listed first, but it applies only to ids that match no other case.
        switch (view.getId()){
            default:
                break;
            // Each tab button highlights itself and moves the pager. onPageSelected then repeats
            // the same highlighting when the page changes.
            case R.id.normalBtn:
                normalTabBtn.setTextColor(getResources().getColor(R.color.white));
                normalTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                functionTabBtn.setTextColor(getResources().getColor(R.color.main_color));
                functionTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                sidePager.setCurrentItem(0);
                break;
            case R.id.funcitonBtn:
                functionTabBtn.setTextColor(getResources().getColor(R.color.white));
                functionTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                normalTabBtn.setTextColor(getResources().getColor(R.color.main_color));
                normalTabBtn.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                sidePager.setCurrentItem(1);
                break;
            // Showing the keyboard pad rebinds the touchpad and d-pad buttons from the current
            // arrays. Hiding it changes no data.
            case R.id.keyboard_keyboard_onoff:
                if (keyboardOn) {
                    keyboardOn = false;
                    keyboardOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    keyboardPadLL.setVisibility(View.GONE);
                } else {
                    keyboardOn = true;
                    keyboardOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    keyboardPadLL.setVisibility(View.VISIBLE);
                    bindTouchpadButtons(keyboardKeys);
                    bindDpadButtons(dpadKeys);
                }
                break;
            case R.id.pad_recovery:
                if (officialMode) {
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
                } else {
                    // destKeys is the keyboard array of the factory profile read from assets. In
                    // slot terms, the copied ranges cover slots 2–8, 10–13 and 24–27, which
                    // include the normal-page, function-page and touchpad slots that the picker
                    // edits.
                    int[] destKeys = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getAlpha();
                    // Only keyboard entries 4–17, 20–27 and 48–55 are restored. Every other entry
                    // keeps its current value.
                    for(int i=4; i<18; i++){
                        keyboardKeys[i] = destKeys[i];
                    }
                    for(int i=20; i<28; i++){
                        keyboardKeys[i] = destKeys[i];
                    }
                    for(int i=48; i<56; i++){
                        keyboardKeys[i] = destKeys[i];
                    }
                    // The d-pad and stick blocks are restored whole, 16 entries each. Each entry
                    // is taken from a fresh decode of the factory resource.
                    for(int i=0;i<16;i++){
                        dpadKeys[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getDelta()[i];
                    }
                    for(int i=0;i<16;i++){
                        lsKeys[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getGamma()[i];
                    }
                    // Only the centre pair at entries 2 and 3 is restored. bindLsButtons reads
                    // exactly that pair for the stick centre button, and picker number 59 writes
                    // it.
                    centerKeys[2] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getEpsilon()[2];
                    centerKeys[3] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getEpsilon()[3];
                    bindTouchpadButtons(keyboardKeys);
                    bindDpadButtons(dpadKeys);
                    bindLsButtons(lsKeys,centerKeys);
                    keyboardPage.updateKeys(keyboardKeys,-1);
                    functionPage.updateKeys(keyboardKeys,-1);
                    // The flags must be set before the keyboard block is sent, so the success
                    // reply to it continues the chain. bleReceiver sends the remaining blocks in
                    // the order centre, stick, d-pad. The dialog opened by sendBleCommand stays up
                    // until the chain ends or fails.
                    pendingDpad = true;
                    pendingCenter = true;
                    pendingLs = true;
                    sendBleCommand(4, AppUiUtils.intsToBytes(keyboardKeys), 2, 1, 144);
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.reset_success_new);
                }
                break;
            case R.id.pad_default:
                if (officialMode) {
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
                } else {
                    // Puts a freshly decoded keyboard array into the frame. It then copies the
                    // same ranges that recovery uses, taken from the loaded bytes, into
                    // keyboardKeys. saveProfile later sets the frame's keyboard array back to
                    // keyboardKeys.
                    profileKeys.setAlpha(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getAlpha());
                    for(int i=4; i<18; i++){
                        keyboardKeys[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getAlpha()[i];
                    }
                    for(int i=20; i<28; i++){
                        keyboardKeys[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getAlpha()[i];
                    }
                    for(int i=48; i<56; i++){
                        keyboardKeys[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getAlpha()[i];
                    }
                    for(int i=0;i<16;i++){
                        dpadKeys[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getDelta()[i];
                    }
                    for(int i=0;i<16;i++){
                        lsKeys[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getGamma()[i];
                    }
                    centerKeys[2] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getEpsilon()[2];
                    centerKeys[3] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getEpsilon()[3];
                    bindTouchpadButtons(keyboardKeys);
                    bindDpadButtons(dpadKeys);
                    bindLsButtons(lsKeys,centerKeys);
                    keyboardPage.updateKeys(keyboardKeys,-1);
                    functionPage.updateKeys(keyboardKeys,-1);
                    pendingDpad = true;
                    pendingCenter = true;
                    pendingLs = true;
                    sendBleCommand(4, AppUiUtils.intsToBytes(keyboardKeys), 2, 1, 144);
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.default_success_new);
                }
                break;
            case R.id.pad_delete:
                if (officialMode) {
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
                } else {
                    // Clearing zeroes the same keyboard ranges, the whole d-pad and stick blocks
                    // and the centre pair. It then runs the same rebind, redraw and chained send
                    // as recovery.
                    for(int i=4; i<18; i++){
                        keyboardKeys[i] = 0;
                    }
                    for(int i=20; i<28; i++){
                        keyboardKeys[i] = 0;
                    }
                    for(int i=48; i<56; i++){
                        keyboardKeys[i] = 0;
                    }
                    for(int i=0;i<16;i++){
                        dpadKeys[i] = 0;
                    }
                    for(int i=0;i<16;i++){
                        lsKeys[i] = 0;
                    }
                    centerKeys[2] = 0;
                    centerKeys[3] = 0;
                    bindTouchpadButtons(keyboardKeys);
                    bindDpadButtons(dpadKeys);
                    bindLsButtons(lsKeys,centerKeys);
                    keyboardPage.updateKeys(keyboardKeys,-1);
                    functionPage.updateKeys(keyboardKeys,-1);
                    pendingDpad = true;
                    pendingCenter = true;
                    pendingLs = true;
                    sendBleCommand(4, AppUiUtils.intsToBytes(keyboardKeys), 2, 1, 144);
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.empty_success_new);
                }
                break;

            // Showing the joystick pad rebinds the stick and centre buttons, even though initViews
            // hid the joystick assignment row.
            case R.id.keyboard_assign_joystick_onoff:
                if (joystickOn) {
                    joystickOn = false;
                    joystickOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    joystickPadLL.setVisibility(View.GONE);
                } else {
                    joystickOn = true;
                    joystickOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    joystickPadLL.setVisibility(View.VISIBLE);
                    bindLsButtons(lsKeys,centerKeys);
                }
                break;
            // Showing the mouse pad rebinds it, which also re-reads the mouse_type preference for
            // the extra buttons.
            case R.id.keyboard_assign_mouse_onoff:
                if (mouseOn) {
                    mouseOn = false;
                    mouseOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    mousePadLL.setVisibility(View.GONE);
                } else {
                    mouseOn = true;
                    mouseOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    mousePadLL.setVisibility(View.VISIBLE);
                    bindMouseButtons(mouseKeys);
                }
                break;
            case R.id.pad_mouse_recovery:
                if (officialMode) {
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
                } else {
                    // Mouse recovery copies all 28 entries of the factory mouse block into
                    // mouseKeys and sends just that block, so no chain flags are involved.
                    int[] destKeys = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getBeta();
                    for (int i = 0; i < 28; i++) {
                        mouseKeys[i] = destKeys[i];
                    }
                    bindMouseButtons(mouseKeys);
                    sendBleCommand(2, AppUiUtils.intsToBytes(mouseKeys), 2, 2, 144);
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.reset_success_new);
                }
                break;
            case R.id.pad_mouse_default:
                if (officialMode) {
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
                } else {
                    // Replaces the frame's mouse array with one decoded afresh from the loaded
                    // bytes, then points mouseKeys at what the frame now returns, before binding
                    // and sending.
                    profileKeys.setBeta(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes)).getFrame().getBeta());
                    mouseKeys = profileKeys.getBeta();
                    bindMouseButtons(mouseKeys);
                    sendBleCommand(2, AppUiUtils.intsToBytes(mouseKeys), 2, 2, 144);
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.default_success_new);
                }
                break;
            case R.id.pad_mouse_delete:
                if (officialMode) {
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
                } else {
                    // Zeroes the frame's mouse array in place. refreshKeyButtons then rebinds all
                    // groups and the backlight switch, and the frame's array is what gets sent.
                    for (int i = 0; i < profileKeys.getBeta().length; i++) {
                        profileKeys.getBeta()[i] = 0;
                    }
                    refreshKeyButtons();
                    sendBleCommand(2, AppUiUtils.intsToBytes(profileKeys.getBeta()), 2, 2, 144);
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.empty_success_new);
                }
                break;
            // Saving from the toolbar icon skips the choice dialog but follows the same
            // saveProfile path, including its closing rules.
            case R.id.save:
                if (officialMode) {
                    ToastUtil.show(Keyboard93GameSetingsActivity.this, R.string.offical_type_tip);
                } else {
                    saveProfile();
                }
                break;
            // Each assign button passes its tag, the pair last bound or picked, as the picker's
            // current value. It also passes a fixed slot number that the picker callback maps back
            // to an array and entries.
            case R.id.button_touchpad_1:
                showKeyPicker("button_touchpad_1", (int[])touchpad1Btn.getTag(), 24);
                break;
            case R.id.button_touchpad_2:
                showKeyPicker("button_touchpad_2", (int[])touchpad2Btn.getTag(), 25);
                break;
            case R.id.button_touchpad_3:
                showKeyPicker("button_touchpad_3", (int[])touchpad3Btn.getTag(), 26);
                break;
            case R.id.button_touchpad_4:
                showKeyPicker("button_touchpad_4", (int[])touchpad4Btn.getTag(), 27);
                break;
            // Stick numbers run from 42 in the order up, down, left, right, up-left, up-right,
            // down-left, down-right, matching the slot order bindLsButtons reads.
            case R.id.button_ls_up:
                showKeyPicker("up", (int[])lsUpBtn.getTag(), 42);
                break;
            case R.id.button_ls_down:
                showKeyPicker("down", (int[])lsDownBtn.getTag(), 43);
                break;
            case R.id.button_ls_left:
                showKeyPicker("left", (int[])lsLeftBtn.getTag(), 44);
                break;
            case R.id.button_ls_right:
                showKeyPicker("right", (int[])lsRightBtn.getTag(), 45);
                break;
            case R.id.button_ls_upleft:
                showKeyPicker("up_left", (int[])lsUpLeftBtn.getTag(), 46);
                break;
            case R.id.button_ls_upright:
                showKeyPicker("up_right", (int[])lsUpRightBtn.getTag(), 47);
                break;
            case R.id.button_ls_downleft:
                showKeyPicker("down_left", (int[])lsDownLeftBtn.getTag(), 48);
                break;
            case R.id.button_ls_downright:
                showKeyPicker("down_right", (int[])lsDownRightBtn.getTag(), 49);
                break;
            case R.id.button_ls_circle:
                // The centre button uses number 59, which the picker turns into centre slot 1,
                // distinct from the stick direction numbers 42–49.
                showKeyPicker("center", (int[])lsCenterBtn.getTag(), 59);
                break;
            case R.id.scroll_press:
                // Mouse numbers follow the mouse block's slot order from 28 (left), so scroll
                // press is 30 and scroll down is 36, not the order the cases appear in here.
                showKeyPicker("scroll_press", (int[])scrollPressBtn.getTag(), 30);
                break;
            case R.id.scroll_down:
                showKeyPicker("scroll_down", (int[])scrollDownBtn.getTag(), 36);
                break;
            case R.id.scroll_up:
                showKeyPicker("scroll_up", (int[])scrollUpBtn.getTag(), 35);
                break;
            case R.id.mouse_left:
                showKeyPicker("mouse_left", (int[])mouseLeftBtn.getTag(), 28);
                break;
            case R.id.mouse_right:
                showKeyPicker("mouse_right", (int[])mouseRightBtn.getTag(), 29);
                break;
            case R.id.mouse_forward:
                showKeyPicker("mouse_forward", (int[])mouseForwardBtn.getTag(), 31);
                break;
            case R.id.mouse_after:
                showKeyPicker("mouse_after", (int[])mouseAfterBtn.getTag(), 32);
                break;
            case R.id.volume_add:
                showKeyPicker("volume_add", (int[])volumeAddBtn.getTag(),33);
                break;
            case R.id.volume_minus:
                showKeyPicker("volume_minus", (int[])volumeMinusBtn.getTag(), 34);
                break;
            case R.id.mouse_right_1:
                showKeyPicker("mouse_right_1", (int[])mouseRight1Btn.getTag(),37);
                break;
            case R.id.mouse_right_2:
                showKeyPicker("mouse_right_2", (int[])mouseRight2Btn.getTag(), 38);
                break;
            case R.id.mouse_right_3:
                showKeyPicker("mouse_right_3", (int[])mouseRight3Btn.getTag(),39);
                break;
            case R.id.dpad_up:
                // D-pad numbers 50–53 map to d-pad slots 0–3 in the order up, down, left, right.
                showKeyPicker("dpad_up", (int[])dpadUpBtn.getTag(), 50);
                break;
            case R.id.dpad_down:
                showKeyPicker("dpad_down", (int[])dpadDownBtn.getTag(), 51);
                break;
            case R.id.dpad_left:
                showKeyPicker("dpad_left", (int[])dpadLeftBtn.getTag(), 52);
                break;
            case R.id.dpad_right:
                showKeyPicker("dpad_right", (int[])dpadRightBtn.getTag(), 53);
                break;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered from the same manager it was registered with in
        // setContentLayout: the local broadcast manager for BLE replies and the context for
        // mouse_info.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.bleReceiver);
        unregisterReceiver(mouseInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void setToolbarConfig(int title, boolean leftIcon, boolean rightIcon) {
        // The arguments are ignored; this screen always uses the game setting title with both
        // toolbar icons.
        super.setToolbarConfig(R.string.game_setting_title, true, true);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Fragments are captured here as they attach. keyboardPage and functionPage stay null
        // until then, and the picker callbacks and onKeyEvent use them directly.
        if (fragment instanceof SideKeyboardFragment) {
            keyboardPage = (KeyPage) fragment;
        }
        if (fragment instanceof KeyboardFunctionFragment) {
            functionPage = (KeyPage) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onOpened(SwitchView switchView) {
        // The switch is moved to the open position first; with officialMode it is moved back and
        // nothing is sent. Otherwise a one-entry block [1] goes out as page 1, block code 4, area
        // code 1. The meta start value that refreshKeyButtons reads is then set to 1.
        backlightSwitch.animateTo(true);
        if(officialMode){
            ToastUtil.show(Keyboard93GameSetingsActivity.this,R.string.offical_type_tip);
            backlightSwitch.animateTo(false);
        }else{
            sendKeyArray(1,new int[]{1}, 4,1, 144);
            backlightState.setStart(1);
        }

    }

    @Override
    public void onClosed(SwitchView switchView) {
        // Mirrors onOpened: it sends [0] with the same codes and sets the meta start value to 0,
        // or moves the switch back open under officialMode.
        backlightSwitch.animateTo(false);
        if(officialMode){
            ToastUtil.show(Keyboard93GameSetingsActivity.this,R.string.offical_type_tip);
            backlightSwitch.animateTo(true);
        }else{
            sendKeyArray(1,new int[]{0}, 4,1, 144);
            backlightState.setStart(0);
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_hori_keyboard);
        // BLE replies are registered with the local broadcast manager, the same channel the
        // senders use for requests. mouse_info uses a context registration. onDestroy removes
        // both.
        LocalBroadcastManager.getInstance(Keyboard93GameSetingsActivity.this).registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
        registerReceiver(mouseInfoReceiver, new IntentFilter("com.ralmenix.device_manager.new.mouse_info"));
    }
}
