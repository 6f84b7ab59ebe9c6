/*
 * Mirrors, in a full-screen dialog, the live pressed state of a device's numbered buttons,
 * touchpad zones, mouse buttons, scroll keys and d-pad, using status packets that arrive as local
 * broadcasts. onCreate decodes the active profile into a SerialBlock, builds the Handler and binds
 * the views, then registers the receiver and sends request 70 with byte 1 set to 1; closeDialog
 * sends the same request with byte 1 cleared. Each status broadcast tagged for this dialog is
 * parsed into a 64-bit key mask, and most tested bits post a pressed or released message. The
 * Handler reacts by swapping each view's background and its mapped icon. Profile-change and
 * mouse-info broadcasts rebuild the whole dialog through refresh.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

/**
 * The receiver reads deviceType, mapping and handler, so loadMapping and createHandler must both
 * have run before any status broadcast arrives. onCreate ensures this by calling both before it
 * registers the receiver. The view fields are bound in createHandler, so they stay null until
 * onCreate has set the content view and called it.
 */
public class CustomStatus94Dialog extends Dialog implements View.OnClickListener{

    /**
     * Button N is driven by key-mask bit N. It receives Handler messages 2N-2 (pressed) and 2N-1
     * (released) and takes its icon from mapping.getAlpha()[2N]. For example, button7 follows bit
     * 7, messages 12 and 13, and getAlpha()[14].
     */
    private ImageView button1;
    private ImageView button2;
    private ImageView button3;
    private ImageView button4;
    private ImageView button5;
    private ImageView button6;
    private ImageView button7;
    private ImageView button8;
    private ImageView button9;
    private ImageView button10;
    private ImageView button11;
    private ImageView button12;
    private ImageView button13;
    private ImageView button14;
    private ImageView button15;
    private ImageView button16;
    private ImageView button17;
    private ImageView button18;
    private ImageView button19;
    /**
     * Follows key-mask bit 62 through messages 80 and 81. Its images are fixed per deviceType
     * rather than read from mapping, so it still updates while mapping is null.
     */
    private ImageView homeButton;
    /**
     * Follows key-mask bit 0 through messages 78 and 79. Like homeButton, it uses fixed images
     * chosen by deviceType, so it still works with no decoded mapping.
     */
    private ImageView viewButton;
    /**
     * The single touchpad view is used only when DEVICE_MODE is 0. It follows bit 23 through
     * messages 76 and 77 and takes its icon from getAlpha()[46].
     */
    private ImageView touchPadButton;
    /**
     * The four touchpad quadrants are used when DEVICE_MODE is not 0. They follow bits 24 to 27
     * through messages 200 to 207, and their icons come from getAlpha()[48], [50], [52] and [54].
     */
    private ImageView touchpadButton1;
    private ImageView touchpadButton2;
    private ImageView touchpadButton3;
    private ImageView touchpadButton4;
    /**
     * The d-pad views follow bits 50 (up), 51 (down), 52 (left) and 53 (right) through messages
     * 100 to 107. Their icon index comes from mapping.getVersion(), not from a mapping array.
     */
    private ImageView dpadUp;
    private ImageView dpadDown;
    private ImageView dpadLeft;
    private ImageView dpadRight;
    /**
     * scrollUp follows bit 35 with icon getBeta()[14], scrollPress follows bit 30 with
     * getBeta()[4], and scrollDown follows bit 36 with getBeta()[16].
     */
    private ImageView scrollUp;
    private ImageView scrollPress;
    private ImageView scrollDown;
    /**
     * These follow bits 28 (mouseLeft), 29 (mouseRight), 31 (mouseForward) and 32 (mouseAfter).
     * Their icons come from getBeta()[0], [2], [6] and [8].
     */
    private ImageView mouseLeft;
    private ImageView mouseRight;
    private ImageView mouseForward;
    private ImageView mouseAfter;
    /**
     * volumeAdd follows bit 33 with icon getBeta()[10] when mouse_type is 2 or 3. volumeMinus
     * follows bit 34 with getBeta()[12] only when mouse_type is 2.
     */
    private ImageView volumeAdd;
    private ImageView volumeMinus;
    /**
     * These follow bits 37 to 39 through messages 90 to 95, with icons getBeta()[18], [20] and
     * [22]. The receiver forwards those bits only when mouse_type is 3.
     */
    private ImageView mouseRight1;
    private ImageView mouseRight2;
    private ImageView mouseRight3;

    /**
     * Its click listener is this dialog, and onClick turns a tap on it into closeDialog.
     */
    private RelativeLayout backLayout;
    /**
     * Stays null until loadMapping finds a profile with a non-empty name. While it is null, the
     * Handler ignores every message that would read it.
     */
    private SerialBlock mapping;
    /**
     * Only bytes 0 and 1 are written. Byte 0 is 70, and byte 1 is 1 when the dialog opens and 0
     * when it closes. The other 18 bytes keep their default of zero.
     */
    private byte[] packet = new byte[20];
    /**
     * show casts this to Activity, so the dialog must be built with an Activity context.
     */
    private Context context;
    /**
     * createHandler replaces this on every call. After a refresh the receiver therefore posts to
     * the newest Handler, which is bound to the rebound views.
     */
    private Handler handler;
    /**
     * Holds the mask parsed from the latest status packet. It is overwritten on each packet and is
     * read only inside onReceive.
     */
    private Long keyState ;
    /* 0: share/home buttons, 8: select/home buttons, 16: back/xbox buttons */
    private int deviceType;

    /**
     * Only stores the arguments. Views, mapping and handler are set later in onCreate, because the
     * content view does not exist until then.
     */
    public CustomStatus94Dialog(Context context, int deviceType) {
        super(context,  R.style.CustomDialog);
        this.context = context;
        this.deviceType = deviceType;
    }

    /**
     * The receiver is registered in onCreate and onAttachedToWindow and unregistered in
     * closeDialog and onDetachedFromWindow. Any new registration point needs a matching
     * unregister.
     */
    private final StatusReceivers receivers = new StatusReceivers();
    /**
     * Handles three actions: status packets that update the views, profile changes that may
     * rebuild the dialog, and mouse-info updates that always rebuild it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored. For the other actions, getAction is compared only after
            // this check.
            if(intent != null){
                if(intent.getAction() == "com.ralmenix.device_manager.new.receiveFromBle"){
                            ResponsePacket BlePackets = intent.getParcelableExtra("Value");
                            // Packets with an empty activity tag, or a tag for another screen,
                            // pass through without touching the views. Only replies tagged as the
                            // tag that sendCommand sets are decoded.
                            if(!StringUtils.isEmpty(BlePackets.getActivity())){
                                        if(BlePackets.getActivity().equals("CustomStatus94Dialog")) {
                                               // The payload bytes become a bit string that is
                                               // parsed in base 2, so the rightmost character is
                                               // bit 0. For example, "1010" parses to 10: bits 1
                                               // and 3 are set, so button1 and button3 show
                                               // pressed, and every other view tested below shows
                                               // released.
                                               String str = AppUiUtils.bytesToBitString(BlePackets.getBytes());
                                               keyState = Long.parseLong(str,2);
                                               // Each tested bit posts one of a pair of messages:
                                               // the even number means pressed and the odd number
                                               // means released. Every report therefore resets each
                                               // view's state, not only the views that changed. The
                                               // messages are queued and handled in send order
                                               // after onReceive returns.
                                               if((keyState & (1L<<1))!=0){
                                                   handler.sendEmptyMessage(0);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(1);
                                               }
                                               if((keyState & (1L<<2))!=0){
                                                   handler.sendEmptyMessage(2);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(3);
                                               }
                                               if((keyState & (1L<<3))!=0){
                                                   handler.sendEmptyMessage(4);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(5);
                                               }
                                               if((keyState & (1L<<4))!=0){
                                                   handler.sendEmptyMessage(6);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(7);
                                               }
                                               if((keyState & (1L<<5))!=0){
                                                   handler.sendEmptyMessage(8);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(9);
                                               }
                                               if((keyState & (1L<<6))!=0){
                                                   handler.sendEmptyMessage(10);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(11);
                                               }
                                               if((keyState & (1L<<7))!=0){
                                                   handler.sendEmptyMessage(12);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(13);
                                               }
                                               if((keyState & (1L<<8))!=0){
                                                   handler.sendEmptyMessage(14);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(15);
                                               }
                                               if((keyState & (1L<<9))!=0){
                                                   handler.sendEmptyMessage(16);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(17);
                                               }
                                               if((keyState & (1L<<10))!=0){
                                                   handler.sendEmptyMessage(18);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(19);
                                               }
                                               if((keyState & (1L<<11))!=0){
                                                   handler.sendEmptyMessage(20);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(21);
                                               }
                                               if((keyState & (1L<<12))!=0){
                                                   handler.sendEmptyMessage(22);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(23);
                                               }
                                               if((keyState & (1L<<13))!=0){
                                                   handler.sendEmptyMessage(24);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(25);
                                               }
                                               if((keyState & (1L<<14))!=0){
                                                   handler.sendEmptyMessage(26);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(27);
                                               }
                                               if((keyState & (1L<<15))!=0){
                                                   handler.sendEmptyMessage(28);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(29);
                                               }
                                               if((keyState & (1L<<16))!=0){
                                                   handler.sendEmptyMessage(30);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(31);
                                               }
                                               if((keyState & (1L<<17))!=0){
                                                   handler.sendEmptyMessage(32);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(33);
                                               }
                                               if((keyState & (1L<<18))!=0){
                                                   handler.sendEmptyMessage(34);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(35);
                                               }
                                               if((keyState & (1L<<19))!=0){
                                                   handler.sendEmptyMessage(36);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(37);
                                               }
                                               if((keyState & (1L<<20))!=0){
                                                   handler.sendEmptyMessage(38);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(39);
                                               }
                                               // Bit 23 depends on DEVICE_MODE. In mode 0 it drives
                                               // the single touchpad view through 76 and 77. In any
                                               // other mode, where that view is not the one in use,
                                               // a press posts 300 to show a tip toast, and a
                                               // release posts nothing.
                                               if((keyState & (1L<<23))!=0){
                                                   if(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) == 0 ) {
                                                       handler.sendEmptyMessage(76);
                                                   }
                                                   else{
                                                       handler.sendEmptyMessage(300);
                                                   }
                                               }
                                               else{
                                                   if(PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE) == 0) {
                                                       handler.sendEmptyMessage(77);
                                                   }
                                               }
                                               // Bits 24 to 27 mirror bit 23. With a non-zero
                                               // DEVICE_MODE they drive the four quadrant views. In
                                               // mode 0 a press posts the toast message 300 and a
                                               // release posts nothing. For example, in mode 8 with
                                               // bit 25 set, message 202 marks touchpadButton2 as
                                               // pressed with icon getAlpha()[50].
                                               if((keyState & (1L<<24))!=0){
                                                   if(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) != 0 ) {
                                                       handler.sendEmptyMessage(200);
                                                   }
                                                   else{
                                                       handler.sendEmptyMessage(300);
                                                   }
                                               }
                                               else{
                                                   if(PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE) != 0) {
                                                       handler.sendEmptyMessage(201);
                                                   }
                                               }
                                               if((keyState & (1L<<25))!=0){
                                                   if(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) != 0 ) {
                                                       handler.sendEmptyMessage(202);
                                                   }
                                                   else{
                                                       handler.sendEmptyMessage(300);
                                                   }
                                               }
                                               else{
                                                   if(PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE) != 0) {
                                                       handler.sendEmptyMessage(203);
                                                   }
                                               }
                                               if((keyState & (1L<<26))!=0){
                                                   if(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) != 0 ) {
                                                       handler.sendEmptyMessage(204);
                                                   }
                                                   else{
                                                       handler.sendEmptyMessage(300);
                                                   }
                                               }
                                               else{
                                                   if(PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE) != 0) {
                                                       handler.sendEmptyMessage(205);
                                                   }
                                               }
                                               if((keyState & (1L<<27))!=0){
                                                   if(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) != 0 ) {
                                                       handler.sendEmptyMessage(206);
                                                   }
                                                   else{
                                                       handler.sendEmptyMessage(300);
                                                   }
                                               }
                                               else{
                                                   if(PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE) != 0) {
                                                       handler.sendEmptyMessage(207);
                                                   }
                                               }

                                               // Bit 0 drives viewButton and bit 62 drives
                                               // homeButton. Their messages, 78 to 81, pass the
                                               // Handler's null-mapping guard, so these two views
                                               // update even before a profile is decoded.
                                               if((keyState & (1L))!=0){
                                                   handler.sendEmptyMessage(78);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(79);
                                               }
                                               if((keyState & (1L<<62))!=0){
                                                   handler.sendEmptyMessage(80);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(81);
                                               }
                                               // Bits 28 to 32 go to the five fixed mouse views and
                                               // are forwarded whatever the mouse_type.
                                               if((keyState & (1L<<28))!=0){
                                                   handler.sendEmptyMessage(42);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(43);
                                               }
                                               if((keyState &(1L<<29))!=0){
                                                   handler.sendEmptyMessage(44);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(45);
                                               }
                                               if((keyState &(1L<<30))!=0){
                                                   handler.sendEmptyMessage(46);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(47);
                                               }
                                               if((keyState &(1L<<31))!=0){
                                                   handler.sendEmptyMessage(48);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(49);
                                               }
                                               if((keyState &(1L<<32))!=0){
                                                   handler.sendEmptyMessage(50);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(51);
                                               }
                                               // mouse_type is read on every packet, while the
                                               // views' visibility is set only in createHandler. A
                                               // type change becomes fully visible only after the
                                               // mouse-info broadcast triggers refresh. Type 2
                                               // forwards bits 33 and 34 to the volume pair.
                                               if(PreferenceUtils.getInt(CustomStatus94Dialog.this.context,"mouse_type") == 2) {
                                                   if ((keyState & (1L << 33)) != 0) {
                                                       handler.sendEmptyMessage(52);
                                                   } else {
                                                       handler.sendEmptyMessage(53);
                                                   }
                                                   if ((keyState & (1L << 34)) != 0) {
                                                       handler.sendEmptyMessage(54);
                                                   } else {
                                                       handler.sendEmptyMessage(55);
                                                   }
                                               }
                                               // The scroll-up and scroll-down bits, 35 and 36, are
                                               // forwarded for every mouse_type.
                                               if((keyState &(1L<<35))!=0){
                                                   handler.sendEmptyMessage(56);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(57);
                                               }
                                               if((keyState & (1L<<36))!=0){
                                                   handler.sendEmptyMessage(58);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(59);
                                               }
                                               // Type 3 forwards bit 33 to volumeAdd and bits 37 to
                                               // 39 to the three right-side buttons. Bit 34 is not
                                               // forwarded here, which matches volumeMinus being
                                               // hidden for type 3.
                                               if(PreferenceUtils.getInt(CustomStatus94Dialog.this.context,"mouse_type") ==3) {
                                                   if ((keyState & (1L << 33)) != 0) {
                                                       handler.sendEmptyMessage(52);
                                                   } else {
                                                       handler.sendEmptyMessage(53);
                                                   }
                                                   if ((keyState & (1L << 37)) != 0) {
                                                       handler.sendEmptyMessage(90);
                                                   } else {
                                                       handler.sendEmptyMessage(91);
                                                   }
                                                   if ((keyState & (1L << 38)) != 0) {
                                                       handler.sendEmptyMessage(92);
                                                   } else {
                                                       handler.sendEmptyMessage(93);
                                                   }
                                                   if ((keyState & (1L << 39)) != 0) {
                                                       handler.sendEmptyMessage(94);
                                                   } else {
                                                       handler.sendEmptyMessage(95);
                                                   }
                                               }
                                               // The d-pad bits 50 to 53 post 100 to 107. The
                                               // Handler chooses the icon from
                                               // mapping.getVersion().
                                               if((keyState & (1L<<50))!=0){
                                                   handler.sendEmptyMessage(100);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(101);
                                               }
                                               if((keyState & (1L<<51))!=0){
                                                   handler.sendEmptyMessage(102);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(103);
                                               }
                                               if((keyState & (1L<<52))!=0){
                                                   handler.sendEmptyMessage(104);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(105);
                                               }
                                               if((keyState & (1L<<53))!=0){
                                                   handler.sendEmptyMessage(106);
                                               }
                                               else{
                                                   handler.sendEmptyMessage(107);
                                               }
                                        }
                            }
                }
                else if(intent.getAction().equals("com.ralmenix.device_manager.new.change_profile")){
                     // The dialog is rebuilt only when the changed profile equals the one stored
                     // under DEVICE_MODE.
                     if(ActiveProfile.currentProfile == PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE)) {
                         refresh();
                     }
                }else if(intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")){
                    // Mouse-info changes always rebuild the dialog, so the visibility of the extra
                    // mouse views and the icons follow the new mouse_type.
                    refresh();
                }
            }
        }
    };


    /**
     * Sends one request through the local broadcast "send2Ble". The activity tag lets the matching
     * response reach this dialog's receiver.
     */
    private void sendCommand(int pageNum, byte[] data, int requestCode){
        /*Send command*/
        bleMessage.setBytes(data);
        // One RequestPacket instance is reused for every send. Each call overwrites its bytes,
        // page number, request code and activity tag before broadcasting it.
        bleMessage.setPageNum(pageNum);
        bleMessage.setRequestCode(requestCode);
        bleMessage.setActivity("CustomStatus94Dialog");
        Intent ii = new Intent("com.ralmenix.device_manager.new.send2Ble");
        ii.putExtra("Value", bleMessage);
        // LocalBroadcastManager delivers only to receivers registered in this app's process. The
        // component listening for this action must therefore live in the same app.
        LocalBroadcastManager.getInstance(context).sendBroadcast(ii);
    }

    /**
     * Field initializers run when the object is constructed, so this packet exists before onCreate
     * first calls sendCommand, even though it is declared after that method.
     */
    private RequestPacket bleMessage = new RequestPacket();

    /**
     * Rebuilds the dialog in place. dismiss comes first, then the mapping is reloaded so that
     * createHandler sees the new profile when it resets the icons. show comes last. Because
     * closeDialog is not used, no stop request is sent, and the device stays in the state that
     * onCreate's request set.
     */
    private void refresh(){
        dismiss();
        loadMapping();
        createHandler();
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        show();
    }

    /**
     * Uses the stored DEVICE_MODE to ask the device manager for the active profile, then turns the
     * profile bytes into unsigned ints and decodes them with SerialCodec to get the frame. If no
     * profile is returned, or its name is empty, mapping keeps its previous value, which is null
     * on the first open.
     */
    private  void loadMapping(){

        DevicePacket pm = ActivityStackManager.getInstance().getDeviceManager().getActiveProfile(PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE));
        if(pm!=null) {
            if (!StringUtils.isEmpty(pm.getProfileName())) {
                mapping = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(pm.getProfileContent())).getFrame();
            }
        }
    }

    /**
     * Creates a new Handler, binds every view from the current content view, and sets each view's
     * released icon from mapping. It then sets touchpad visibility from DEVICE_MODE. It must run
     * after setContentView and after loadMapping.
     */
    private void createHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Messages 78 to 81 and 300 never read mapping, so they are let through while
                // mapping is null. Every other message returns at once. For example, message 0
                // with no mapping does nothing, while message 80 still updates homeButton.
                if(mapping == null && (msg.what < 78 || msg.what > 81) && msg.what != 300){
                    return;
                }
                switch (msg.what){
                    // Cases 0 to 37 follow one pattern. An even message gives a button the pressed
                    // background and getMappingImageRes of its alpha entry, and the next odd
                    // message restores button_shape_normal with getNormalMappingImageRes. Button N
                    // always uses getAlpha()[2N].
                    case 0:
                        button1.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button1.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[1+1],deviceType));
                        break;
                    case 1:
                        button1.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button1.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[1+1],deviceType));
                        break;
                    case 2:
                        button2.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button2.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[2+2],deviceType));
                        break;
                    case 3:
                        button2.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button2.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[2+2],deviceType));
                        break;
                    case 4:
                        button3.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button3.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[3+3],deviceType));
                        break;
                    case 5:
                        button3.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button3.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[3+3],deviceType));
                        break;
                    case 6:
                        button4.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button4.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[4+4],deviceType));
                        break;
                    case 7:
                        button4.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button4.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[4+4],deviceType));
                        break;
                    case 8:
                        button5.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button5.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[5+5],deviceType));
                        break;
                    case 9:
                        button5.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button5.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[5+5],deviceType));
                        break;
                    case 10:
                        button6.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button6.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[6+6],deviceType));
                        break;
                    case 11:
                        button6.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button6.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[6+6],deviceType));
                        break;
                    case 12:
                        button7.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button7.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[7+7],deviceType));
                        break;
                    case 13:
                        button7.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button7.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[7+7],deviceType));
                        break;
                    case 14:
                        button8.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button8.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[8+8],deviceType));
                        break;
                    case 15:
                        button8.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button8.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[8+8],deviceType));
                        break;
                    case 16:
                        button9.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button9.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[9+9],deviceType));
                        break;
                    case 17:
                        button9.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button9.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[9+9],deviceType));
                        break;
                    case 18:
                        button10.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button10.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[10+10],deviceType));
                        break;
                    case 19:
                        button10.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button10.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[10+10],deviceType));
                        break;
                    case 20:
                        button11.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button11.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[11+11],deviceType));
                        break;
                    case 21:
                        button11.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button11.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[11+11],deviceType));
                        break;
                    case 22:
                        button12.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button12.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[12+12],deviceType));
                        break;
                    case 23:
                        button12.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button12.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[12+12],deviceType));
                        break;
                    case 24:
                        button13.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button13.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[13+13],deviceType));
                        break;
                    case 25:
                        button13.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button13.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[13+13],deviceType));
                        break;
                    case 26:
                        button14.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button14.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[14+14],deviceType));
                        break;
                    case 27:
                        button14.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button14.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[14+14],deviceType));
                        break;
                    case 28:
                        button15.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button15.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[15+15],deviceType));
                        break;
                    case 29:
                        button15.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button15.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[15+15],deviceType));
                        break;
                    case 30:
                        button16.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button16.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[16+16],deviceType));
                        break;
                    case 31:
                        button16.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button16.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[16+16],deviceType));
                        break;
                    case 32:
                        button17.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button17.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[17+17],deviceType));
                        break;
                    case 33:
                        button17.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button17.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[17+17],deviceType));
                        break;
                    case 34:
                        button18.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button18.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[18+18],deviceType));
                        break;
                    case 35:
                        button18.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button18.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[18+18],deviceType));
                        break;
                    case 36:
                        button19.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button19.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[19+19],deviceType));
                        break;
                    case 37:
                        button19.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button19.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[19+19],deviceType));
                        break;
                    // Cases 42 to 59 handle the mouse and scroll views, each with its own pressed
                    // or normal mipmap background. The icons come from even getBeta() indexes
                    // between 0 and 16.
                    case 42:
                        mouseLeft.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_leftclick_pressed));
                        mouseLeft.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[0],deviceType));
                        break;
                    case 43:
                        mouseLeft.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_leftclick_normal));
                        mouseLeft.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[0],deviceType));
                        break;
                    case 44:
                        mouseRight.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_rightclick_pressed));
                        mouseRight.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[1+1],deviceType));
                        break;
                    case 45:
                        mouseRight.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_rightclick_normal));
                        mouseRight.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[1+1],deviceType));
                        break;
                    case 46:
                        scrollPress.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_click_pressed));
                        scrollPress.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[2+2],deviceType));
                        break;
                    case 47:
                        scrollPress.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_click_normal));
                        scrollPress.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[2+2],deviceType));
                        break;
                    case 48:
                        mouseForward.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_1_pressed));
                        mouseForward.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[3+3],deviceType));
                        break;
                    case 49:
                        mouseForward.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_1_normal));
                        mouseForward.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[3+3],deviceType));
                        break;
                    case 50:
                        mouseAfter.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_2_pressed));
                        mouseAfter.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[4+4],deviceType));
                        break;
                    case 51:
                        mouseAfter.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_2_normal));
                        mouseAfter.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[4+4],deviceType));
                        break;
                    case 52:
                        volumeAdd.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_3_pressed));
                        volumeAdd.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[5+5],deviceType));
                        break;
                    case 53:
                        volumeAdd.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_3_normal));
                        volumeAdd.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[5+5],deviceType));
                        break;
                    case 54:
                        volumeMinus.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_4_pressed));
                        volumeMinus.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[6+6],deviceType));
                        break;
                    case 55:
                        volumeMinus.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_4_normal));
                        volumeMinus.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[6+6],deviceType));
                        break;
                    case 56:
                        scrollUp.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_up_pressed));
                        scrollUp.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[7+7],deviceType));
                        break;
                    case 57:
                        scrollUp.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_up_normal));
                        scrollUp.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[7+7],deviceType));
                        break;
                    case 58:
                        scrollDown.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_down_pressed));
                        scrollDown.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[8+8],deviceType));
                        break;
                    case 59:
                        scrollDown.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_down_normal));
                        scrollDown.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[8+8],deviceType));
                        break;

                    // The single touchpad swaps between two mipmap backgrounds and takes its icon
                    // from getAlpha()[46]. Only DEVICE_MODE 0 posts these two messages.
                    case 76:
                        touchPadButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_click));
                        touchPadButton.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[23+23],deviceType));
                        break;
                    case 77:
                        touchPadButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad));
                        touchPadButton.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[23+23],deviceType));
                        break;
                    // The pressed message gives viewButton the pressed background and the
                    // "_normal" image for its deviceType. Message 79 restores the normal
                    // background with the "_pressed" image. A deviceType other than 0, 8 or 16
                    // changes only the background.
                    case 78:
                        viewButton.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        switch (deviceType){
                            case 0:
                                viewButton.setImageResource(R.mipmap.btn_share_normal);
                                break;
                            case 8:
                                viewButton.setImageResource(R.mipmap.btn_select_normal);
                                break;
                            case 16:
                                viewButton.setImageResource(R.mipmap.btn_back_normal);
                                break;
                        }
                        break;
                    case 79:
                        viewButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        switch (deviceType){
                            case 0:
                                viewButton.setImageResource(R.mipmap.btn_share_pressed);
                                break;
                            case 8:
                                viewButton.setImageResource(R.mipmap.btn_select_pressed);
                                break;
                            case 16:
                                viewButton.setImageResource(R.mipmap.btn_back_pressed);
                                break;
                        }
                        break;
                    // deviceTypes 0 and 8 share the home images, and 16 uses the xbox images. Any
                    // other deviceType changes only the background.
                    case 80:
                        homeButton.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        if(deviceType == 0 || deviceType == 8){
                            homeButton.setImageResource(R.mipmap.btn_home_normal);
                        }else if( deviceType == 16) {
                            homeButton.setImageResource(R.mipmap.btn_xbox_normal);
                        }
                        break;
                    case 81:
                        homeButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        if(deviceType == 0 || deviceType == 8){
                            homeButton.setImageResource(R.mipmap.btn_home_pressed);
                        }else if( deviceType == 16){
                            homeButton.setImageResource(R.mipmap.btn_xbox_pressed);
                        }
                        break;
                    // The right-side mouse buttons use getBeta()[18], [20] and [22]. The receiver
                    // sends these messages only when mouse_type is 3.
                    case 90:
                        mouseRight1.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_1_pressed));
                        mouseRight1.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[9+9],deviceType));
                        break;
                    case 91:
                        mouseRight1.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_1_normal));
                        mouseRight1.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[9+9],deviceType));
                        break;
                    case 92:
                        mouseRight2.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_2_pressed));
                        mouseRight2.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[10+10],deviceType));
                        break;
                    case 93:
                        mouseRight2.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_2_normal));
                        mouseRight2.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[10+10],deviceType));
                        break;
                    case 94:
                        mouseRight3.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_3_pressed));
                        mouseRight3.setImageResource(AppUiUtils.getMappingImageRes(mapping.getBeta()[11+11],deviceType));
                        break;
                    case 95:
                        mouseRight3.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_3_normal));
                        mouseRight3.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[11+11],deviceType));
                        break;
                    // For the d-pad, the icon index is computed from the mapping version instead
                    // of being read from an array: up is 19, 15 or 39 for versions 0, 1 and 2;
                    // down is one more, left two more, and right three more. For example, version
                    // 2 with bit 51 set posts 102, which shows getMappingImageRes(40). For any
                    // other version only the background changes.
                    case 100:
                        dpadUp.setBackground(context.getResources().getDrawable(R.mipmap.dpad_up_click));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadUp.setImageResource(AppUiUtils.getMappingImageRes(10*2-1,deviceType));
                                break;
                            case 1:
                                dpadUp.setImageResource(AppUiUtils.getMappingImageRes(8*2-1,deviceType));
                                break;
                            case 2:
                                dpadUp.setImageResource(AppUiUtils.getMappingImageRes(20*2-1,deviceType));
                                break;
                        }
                        break;
                    case 101:
                        dpadUp.setBackground(context.getResources().getDrawable(R.mipmap.dpad_up));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadUp.setImageResource(AppUiUtils.getNormalMappingImageRes(10*2-1,deviceType));
                                break;
                            case 1:
                                dpadUp.setImageResource(AppUiUtils.getNormalMappingImageRes(8*2-1,deviceType));
                                break;
                            case 2:
                                dpadUp.setImageResource(AppUiUtils.getNormalMappingImageRes(20*2-1,deviceType));
                                break;
                        }
                        break;
                    case 102:
                        dpadDown.setBackground(context.getResources().getDrawable(R.mipmap.dpad_down_click));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadDown.setImageResource(AppUiUtils.getMappingImageRes(10*2,deviceType));
                                break;
                            case 1:
                                dpadDown.setImageResource(AppUiUtils.getMappingImageRes(8*2,deviceType));
                                break;
                            case 2:
                                dpadDown.setImageResource(AppUiUtils.getMappingImageRes(20*2,deviceType));
                                break;
                        }
                        break;
                    case 103:
                        dpadDown.setBackground(context.getResources().getDrawable(R.mipmap.dpad_down));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadDown.setImageResource(AppUiUtils.getNormalMappingImageRes(10*2,deviceType));
                                break;
                            case 1:
                                dpadDown.setImageResource(AppUiUtils.getNormalMappingImageRes(8*2,deviceType));
                                break;
                            case 2:
                                dpadDown.setImageResource(AppUiUtils.getNormalMappingImageRes(20*2,deviceType));
                                break;
                        }
                        break;
                    case 104:
                        dpadLeft.setBackground(context.getResources().getDrawable(R.mipmap.dpad_left_click));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadLeft.setImageResource(AppUiUtils.getMappingImageRes(10*2+1,deviceType));
                                break;
                            case 1:
                                dpadLeft.setImageResource(AppUiUtils.getMappingImageRes(8*2+1,deviceType));
                                break;
                            case 2:
                                dpadLeft.setImageResource(AppUiUtils.getMappingImageRes(20*2+1,deviceType));
                                break;
                        }
                        break;
                    case 105:
                        dpadLeft.setBackground(context.getResources().getDrawable(R.mipmap.dpad_left));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadLeft.setImageResource(AppUiUtils.getNormalMappingImageRes(10*2+1,deviceType));
                                break;
                            case 1:
                                dpadLeft.setImageResource(AppUiUtils.getNormalMappingImageRes(8*2+1,deviceType));
                                break;
                            case 2:
                                dpadLeft.setImageResource(AppUiUtils.getNormalMappingImageRes(20*2+1,deviceType));
                                break;
                        }
                        break;
                    case 106:
                        dpadRight.setBackground(context.getResources().getDrawable(R.mipmap.dpad_right_click));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadRight.setImageResource(AppUiUtils.getMappingImageRes(10*2+2,deviceType));
                                break;
                            case 1:
                                dpadRight.setImageResource(AppUiUtils.getMappingImageRes(8*2+2,deviceType));
                                break;
                            case 2:
                                dpadRight.setImageResource(AppUiUtils.getMappingImageRes(20*2+2,deviceType));
                                break;
                        }
                        break;
                    case 107:
                        dpadRight.setBackground(context.getResources().getDrawable(R.mipmap.dpad_right));
                        switch (mapping.getVersion()){
                            case 0:
                                dpadRight.setImageResource(AppUiUtils.getNormalMappingImageRes(10*2+2,deviceType));
                                break;
                            case 1:
                                dpadRight.setImageResource(AppUiUtils.getNormalMappingImageRes(8*2+2,deviceType));
                                break;
                            case 2:
                                dpadRight.setImageResource(AppUiUtils.getNormalMappingImageRes(20*2+2,deviceType));
                                break;
                        }
                        break;
                    // The quadrant views use getAlpha()[48] to [54], in steps of 2. They receive
                    // messages only when DEVICE_MODE is not 0.
                    case 200:
                        touchpadButton1.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_1_click));
                        touchpadButton1.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[24+24],deviceType));
                        break;
                    case 201:
                        touchpadButton1.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_1));
                        touchpadButton1.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[24+24],deviceType));
                        break;
                    case 202:
                        touchpadButton2.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_2_click));
                        touchpadButton2.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[25+25],deviceType));
                        break;
                    case 203:
                        touchpadButton2.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_2));
                        touchpadButton2.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[25+25],deviceType));
                        break;
                    case 204:
                        touchpadButton3.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_3_click));
                        touchpadButton3.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[26+26],deviceType));
                        break;
                    case 205:
                        touchpadButton3.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_3));
                        touchpadButton3.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[26+26],deviceType));
                        break;
                    case 206:
                        touchpadButton4.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_4_click));
                        touchpadButton4.setImageResource(AppUiUtils.getMappingImageRes(mapping.getAlpha()[27+27],deviceType));
                        break;
                    case 207:
                        touchpadButton4.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_4));
                        touchpadButton4.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[27+27],deviceType));
                        break;
                    // Shown when a touchpad bit arrives for the layout that is not in use in the
                    // current DEVICE_MODE. It needs no mapping, which is why the guard above lets
                    // 300 through.
                    case 300:
                        ToastUtil.show(context,R.string.keyboard_touchpad_tip);
                        break;
                }
                // Handler's own handleMessage does nothing by default, so this call adds no
                // behavior.
                super.handleMessage(msg);
            }
        };

        // Keeps the screen on while this dialog's window is shown, so a live status view does not
        // time out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //keep the screen on
        // findViewById searches the content view set in onCreate. Calling createHandler before
        // setContentView would leave every view field null.
        button1 = (ImageView)findViewById(R.id.button_1);
        button2 = (ImageView)findViewById(R.id.button_2);
        button3 = (ImageView)findViewById(R.id.button_3);
        button4 = (ImageView)findViewById(R.id.button_4);
        button5 = (ImageView)findViewById(R.id.button_5);
        button6 = (ImageView)findViewById(R.id.button_6);
        button7 = (ImageView)findViewById(R.id.button_7);
        button8 = (ImageView)findViewById(R.id.button_8);
        button9 = (ImageView)findViewById(R.id.button_9);
        button10 = (ImageView)findViewById(R.id.button_10);
        button11 = (ImageView)findViewById(R.id.button_11);
        button12 = (ImageView)findViewById(R.id.button_12);
        button13 = (ImageView)findViewById(R.id.button_13);
        button14 = (ImageView)findViewById(R.id.button_14);
        button15 = (ImageView)findViewById(R.id.button_15);
        button16 = (ImageView)findViewById(R.id.button_16);
        button17 = (ImageView)findViewById(R.id.button_17);
        button18 = (ImageView)findViewById(R.id.button_18);
        button19 = (ImageView)findViewById(R.id.button_19);
        homeButton = (ImageView)findViewById(R.id.button_home);
        viewButton = (ImageView)findViewById(R.id.button_view);
        touchPadButton = (ImageView)findViewById(R.id.button_touch_pad);
        touchpadButton1 = (ImageView)findViewById(R.id.button_touchpad_1);
        touchpadButton2 = (ImageView)findViewById(R.id.button_touchpad_2);
        touchpadButton3 = (ImageView)findViewById(R.id.button_touchpad_3);
        touchpadButton4 = (ImageView)findViewById(R.id.button_touchpad_4);
        dpadUp = (ImageView)findViewById(R.id.dpad_up);
        dpadDown = (ImageView)findViewById(R.id.dpad_down);
        dpadLeft = (ImageView)findViewById(R.id.dpad_left);
        dpadRight = (ImageView)findViewById(R.id.dpad_right);
        scrollUp =(ImageView)findViewById(R.id.scroll_up);
        scrollPress =(ImageView)findViewById(R.id.scroll_press);
        scrollDown =(ImageView)findViewById(R.id.scroll_down);
        mouseLeft =(ImageView)findViewById(R.id.mouse_left);
        mouseRight =(ImageView)findViewById(R.id.mouse_right);
        mouseForward =(ImageView)findViewById(R.id.mouse_forward);
        mouseAfter =(ImageView)findViewById(R.id.mouse_after);
        volumeAdd =(ImageView) findViewById(R.id.volume_add);
        volumeMinus = (ImageView) findViewById(R.id.volume_minus);
        mouseRight1 = (ImageView) findViewById(R.id.mouse_right_1);
        mouseRight2 = (ImageView) findViewById(R.id.mouse_right_2);
        mouseRight3 = (ImageView) findViewById(R.id.mouse_right_3);

        // A tap on the back area reaches onClick, which closes the dialog and sends the stop
        // request.
        backLayout = (RelativeLayout) findViewById(R.id.backRL);
        backLayout.setOnClickListener(this);

        // When mapping is null, the views keep whatever images the layout defines. Otherwise each
        // view starts with its released icon, the same icon that the odd message for that view
        // would set.
        if(mapping != null){
            button1.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[1+1],deviceType));
            button2.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[2+2],deviceType));
            button3.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[3+3],deviceType));
            button4.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[4+4],deviceType));
            button5.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[5+5],deviceType));
            button6.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[6+6],deviceType));
            button7.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[7+7],deviceType));
            button8.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[8+8],deviceType));
            button9.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[9+9],deviceType));
            button10.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[10+10],deviceType));
            button11.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[11+11],deviceType));
            button12.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[12+12],deviceType));
            button13.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[13+13],deviceType));
            button14.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[14+14],deviceType));
            button15.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[15+15],deviceType));
            button16.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[16+16],deviceType));
            button17.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[17+17],deviceType));
            button18.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[18+18],deviceType));
            button19.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[19+19],deviceType));
            touchPadButton.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[23+23],deviceType));
            touchpadButton1.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[24+24],deviceType));
            touchpadButton2.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[25+25],deviceType));
            touchpadButton3.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[26+26],deviceType));
            touchpadButton4.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getAlpha()[27+27],deviceType));

            // The opening images match what the released messages 79 and 81 set for each
            // deviceType, so the first all-released report leaves them unchanged.
            switch (deviceType){
                case 0:
                    homeButton.setImageResource(R.mipmap.btn_home_pressed);
                    viewButton.setImageResource(R.mipmap.btn_share_pressed);
                    break;
                case 8:
                    homeButton.setImageResource(R.mipmap.btn_home_pressed);
                    viewButton.setImageResource(R.mipmap.btn_select_pressed);
                    break;
                case 16:
                    homeButton.setImageResource(R.mipmap.btn_xbox_pressed);
                    viewButton.setImageResource(R.mipmap.btn_back_pressed);
                    break;
            }
            // The d-pad starts with a fixed image set chosen by version. The first status report
            // replaces these images with the index-based icons that messages 101 to 107 set.
            updateDpadMapping();
            // The five fixed mouse and scroll views get their released icons here, whatever the
            // mouse_type. The extra views are handled in the mouse_type switch below.
            scrollUp.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[7+7],deviceType));
            scrollPress.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[2+2],deviceType));
            scrollDown.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[8+8],deviceType));
            mouseLeft.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[0],deviceType));
            mouseRight.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[1+1],deviceType));
            mouseForward.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[3+3],deviceType));
            mouseAfter.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[4+4],deviceType));
            // mouse_type 1 and unknown values hide all five extra mouse views. Type 2 shows only
            // the volume pair, and type 3 shows volumeAdd and the three right-side buttons. Each
            // branch sets the visibility of all five views.
            switch (PreferenceUtils.getInt(context,"mouse_type")){
                case 1:
                    volumeAdd.setVisibility(View.INVISIBLE);
                    volumeMinus.setVisibility(View.INVISIBLE);
                    mouseRight1.setVisibility(View.INVISIBLE);
                    mouseRight2.setVisibility(View.INVISIBLE);
                    mouseRight3.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    volumeAdd.setVisibility(View.VISIBLE);
                    volumeMinus.setVisibility(View.VISIBLE);
                    mouseRight1.setVisibility(View.INVISIBLE);
                    mouseRight2.setVisibility(View.INVISIBLE);
                    mouseRight3.setVisibility(View.INVISIBLE);
                    volumeAdd.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[5+5],deviceType));
                    volumeMinus.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[6+6],deviceType));
                    break;
                case 3:
                    volumeAdd.setVisibility(View.VISIBLE);
                    volumeMinus.setVisibility(View.INVISIBLE);
                    mouseRight1.setVisibility(View.VISIBLE);
                    mouseRight2.setVisibility(View.VISIBLE);
                    mouseRight3.setVisibility(View.VISIBLE);
                    volumeAdd.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[5+5],deviceType));
                    mouseRight1.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[9+9],deviceType));
                    mouseRight2.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[10+10],deviceType));
                    mouseRight3.setImageResource(AppUiUtils.getNormalMappingImageRes(mapping.getBeta()[11+11],deviceType));
                    break;
                default:
                    volumeAdd.setVisibility(View.INVISIBLE);
                    volumeMinus.setVisibility(View.INVISIBLE);
                    mouseRight1.setVisibility(View.INVISIBLE);
                    mouseRight2.setVisibility(View.INVISIBLE);
                    mouseRight3.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Applied even when mapping is null. Mode 0 uses the single touchpad, and modes 8 and 16
        // use the four quadrants. Any other value leaves the visibility from the layout.
        switch (PreferenceUtils.getInt(getContext(),AppConstants.DEVICE_MODE)){
            case 0:
                showTouchpadButtons();
                break;
            case 8:
                hideTouchpadButtons();
                break;
            case 16:
                hideTouchpadButtons();
                break;
        }
    }


    /**
     * Picks the opening d-pad image set from the mapping version: 0 uses left-joystick images, 2
     * uses right-joystick images, and 1 or any other value uses the default set. It reads mapping
     * without a null check, so callers must guard it, as createHandler does.
     */
    private void updateDpadMapping(){
        switch (mapping.getVersion()){
            case 0:
                setLeftJoystickDpadImages();
                break;
            case 1:
                setDefaultDpadImages();
                break;
            case 2:
                setRightJoystickDpadImages();
                break;
            default:
                setDefaultDpadImages();
                break;
        }
    }

    /**
     * Used for version 1 and for any version the switch does not list.
     */
    private void setDefaultDpadImages(){
        dpadUp.setImageResource(R.mipmap.btn_up_mapping);
        dpadDown.setImageResource(R.mipmap.btn_down_mapping);
        dpadLeft.setImageResource(R.mipmap.btn_left_mapping);
        dpadRight.setImageResource(R.mipmap.btn_right_mapping);
    }

    private void setRightJoystickDpadImages(){
        dpadUp.setImageResource(R.mipmap.btn_rightjoystick_up_mapping);
        dpadDown.setImageResource(R.mipmap.btn_rightjoystick_down_mapping);
        dpadLeft.setImageResource(R.mipmap.btn_rightjoystick_left_mapping);
        dpadRight.setImageResource(R.mipmap.btn_rightjoystick_right_mapping);
    }

    private void setLeftJoystickDpadImages(){
        dpadUp.setImageResource(R.mipmap.btn_leftjoystick_up_mapping);
        dpadDown.setImageResource(R.mipmap.btn_leftjoystick_down_mapping);
        dpadLeft.setImageResource(R.mipmap.btn_leftjoystick_left_mapping);
        dpadRight.setImageResource(R.mipmap.btn_leftjoystick_right_mapping);
    }

    /**
     * Makes the single touchpad visible and the four quadrants INVISIBLE. INVISIBLE keeps their
     * layout space, so the positions of the other views do not shift between modes.
     */
    void showTouchpadButtons(){
        touchPadButton.setVisibility(View.VISIBLE);
        touchpadButton1.setVisibility(View.INVISIBLE);
        touchpadButton2.setVisibility(View.INVISIBLE);
        touchpadButton3.setVisibility(View.INVISIBLE);
        touchpadButton4.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the four quadrant views visible and the single touchpad INVISIBLE. createHandler uses
     * it for DEVICE_MODE 8 and 16.
     */
    void hideTouchpadButtons(){
        touchPadButton.setVisibility(View.INVISIBLE);
        touchpadButton1.setVisibility(View.VISIBLE);
        touchpadButton2.setVisibility(View.VISIBLE);
        touchpadButton3.setVisibility(View.VISIBLE);
        touchpadButton4.setVisibility(View.VISIBLE);
    }

    /**
     * Clears byte 1 so the same command 70 that onCreate sent with byte 1 set to 1 now goes out
     * with 0, then removes both registrations of the receiver.
     */
    void closeDialog(){
        packet[1] = 0;
        // Page 1 and request code 70 match the opening request in onCreate, so the close request
        // differs from it only in byte 1.
        sendCommand(1,packet,70);
        receivers.unregister(getContext(), receiver);
        // This goes through the overridden dismiss, which simply calls the superclass.
        dismiss();
    }

    /**
     * A plain dismiss sends no stop command. The window's detach removes the receivers and the
     * re-attach after refresh's show registers them again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // closeDialog has already sent the stop request and dismissed the dialog. The superclass
        // call then runs the dialog's default back handling.
        closeDialog();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only backRL has this dialog as its click listener, so every other view id falls through
        // without effect.
        switch (v.getId()){
            case R.id.backRL:
                closeDialog();
                break;
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here means that after refresh the show call attaches the window again and
        // the receiver resumes receiving status packets.
        receivers.register(getContext(), receiver);
    }

    @Override
    public void onDetachedFromWindow() {
        // This pairs with the register call in onAttachedToWindow.
        super.onDetachedFromWindow();
        // Also reached when the host activity goes away with the dialog open.
        receivers.unregister(getContext(), receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The window feature comes before the content view, the request bytes
        // are set next, and the mapping is loaded before createHandler reads it. The Handler
        // exists before the receiver is registered, and the start request goes out last, so the
        // first reply finds everything ready.
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_status_94);
        // Byte 0 is the value 70 and byte 1 is 1. closeDialog later sends the same array with byte
        // 1 cleared.
        packet[0] = 70;
        packet[1] = 1;
        loadMapping();
        createHandler();
        // This is also registered in onAttachedToWindow, which runs when the window is first
        // attached.
        receivers.register(getContext(), receiver);
        sendCommand(1,packet,70);
    }

    @Override
    public void show() {
        // Skips showing when the host activity is finishing, so no window is added for an activity
        // that is closing. The cast requires an Activity context.
        if (!((Activity)context).isFinishing()) {
            super.show();
            super.show();
            // The attributes are applied after the window exists. Bottom gravity, MATCH_PARENT for
            // width and height, and zero decor padding make the dialog fill the screen edge to
            // edge.
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(windowParams);
        }
    }
}
