package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.ui.GameSetingsActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import java.util.List;

/**
 * Fragment for the ADS page. Each switch change is written into one shared 20-byte command buffer
 * and broadcast as a profile request. saveSettings stores the edited Profile at index 1 of the
 * saved profile list.
 */
public class AdsFragment extends l implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, DeviceEventListener, Saveable {
    private View rootView;
    private View adsUseView;
    private View extraView;
    private RelativeLayout settingsLayout;
    private RelativeLayout modeLayout;
    private RelativeLayout toggleLayout;
    private int extraState;
    private int backlightState;
    private int flagB;
    private int flagBit2;
    private int flagBit3;
    private int adsState;
    private int flagBit5;
    private int flagBit6;
    public static int currentMode = -1;
    private String configType;
    /**
     * Layout as filled here: [1] is 2, [2] and [3] are the command id (low byte, then high byte),
     * [4] and [5] are the payload, and [6..19] are zero.
     */
    private byte[] commandBuffer = new byte[20];
    private int delayMs = 0;
    long sequence = 1L;
    private Profile settings = new Profile();
    private String profileName = "";
    private Handler messageHandler;
    private TextView delayText;
    private Boolean adsShown = false;
    private RelativeLayout dpiPanel;
    private ImageView dpiIcon;

    /**
     * The buffer is broadcast only for device type 2, or type 3 with configType "device_profile".
     * For any other type the packet is built but never sent.
     */
    public void sendSettingsMessage() {
        if (PreferenceUtils.getInt(b(), AppConstants.deviceTypeKey)  == 2) {
            messageHandler.sendEmptyMessage(0);
        } else if (PreferenceUtils.getInt(b(), AppConstants.deviceTypeKey) == 3 && this.configType.equals("device_profile")){
            messageHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across calls. The handler below is recreated on
        // every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ads, container, false);
        }

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The timer start is broadcast before the request, and the loading dialog then
                    // stays up until message 1 arrives.
                    case 0: {
                        c().sendBroadcast(new Intent(MainFragment.startTimerAction));
                        Intent intent = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                        intent.putExtra("bytes_20", commandBuffer);
                        c().sendBroadcast(intent);
                        InputUtils.showLoadingDialog(b(), false);
                        break;
                    }
                    // This ends the request that message 0 started: it stops the timer and closes
                    // the dialog.
                    case 1: {
                        c().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        InputUtils.dismissLoadingDialog();
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // loadConfig and initViews run 100 ms after the view is returned, so the fields they fill
        // are unset until then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadConfig();
                initViews();
            }
        }, 100);

        return rootView;
    }

    /**
     * Sends command 292 with the eight hold switches packed into byte 4.
     */
    public void sendPacket() {
        commandBuffer[1] = (byte) 2;
        // Command id 292 as a 16-bit binary string, split into low and high byte
        StringBuilder stringBuilder = new StringBuilder(Integer.toBinaryString(292));
        int binaryLength = stringBuilder.length();

        // This left-pads to 16 binary digits so substring(0,8) is the high byte. 292 gives
        // 0000000100100100, so [3] is 1 and [2] is 36.
        if (binaryLength <= 16) {
            for (int i = 0; i < 16 - binaryLength; i++) {
                stringBuilder.insert(0, "0");
            }
        }

        String data = stringBuilder.toString();
        commandBuffer[3] = (byte) Integer.parseInt(data.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(data.substring(8, 16), 2);
        // Each switch must be 0 or 1. Any other digit makes the radix-2 parse throw. The leading +
        // "" turns the sum into string concatenation. With ads=1 and adsLock=1 the string is
        // "00110000", which is 48. With extraFlag=1 the cast yields a negative byte.
        this.backlightState = settings.getHoldSwitches().getBacklightHold();
        this.flagB = settings.getHoldSwitches().getSnipeHold();
        this.flagBit2 = settings.getHoldSwitches().getQuickHold();
        this.flagBit3 = settings.getHoldSwitches().getWalkHold();
        this.adsState = settings.getHoldSwitches().getAds();
        this.flagBit5 = settings.getHoldSwitches().getAdsLock();
        this.flagBit6 = settings.getHoldSwitches().getVerticalLookHold();
        this.extraState = settings.getHoldSwitches().getExtraFlag();
        // Packs the eight switches into one byte, highest bit first
        commandBuffer[4] = (byte) Integer.parseInt(
                this.extraState + "" + this.flagBit6 + this.flagBit5 + this.adsState + this.flagBit3 + this.flagBit2 + this.flagB + this.backlightState, 2);
        // Byte 5 is cleared explicitly because the delay command writes its high byte there.
        commandBuffer[5] = 0;

        // This clears bytes left over from whichever command used the shared buffer last.
        for (int i = 6; i < 20; i++) {
            commandBuffer[i] = 0;
        }

        sendSettingsMessage();
        settings.getHoldSwitches().setBacklightHold(this.backlightState);
        settings.getHoldSwitches().setSnipeHold(this.flagB);
        settings.getHoldSwitches().setQuickHold(this.flagBit2);
        settings.getHoldSwitches().setWalkHold(this.flagBit3);
        settings.getHoldSwitches().setAds(this.adsState);
        settings.getHoldSwitches().setAdsLock(this.flagBit5);
        settings.getHoldSwitches().setVerticalLookHold(this.flagBit6);
        settings.getHoldSwitches().setExtraFlag(this.extraState);
    }

    @Override
    public void a(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0 && resultCode == 0 && intent != null) {
            String str = intent.getStringExtra("delay_time");
            delayText.setText(str + "ms");
            delayMs = Integer.parseInt(str);
            StringBuilder builder = new StringBuilder(Integer.toBinaryString(Integer.parseInt(str)));
            int itemLength = builder.length();

            if (itemLength <= 16) {
                for (int i = 0; i < 16 - itemLength; i++) {
                    builder.insert(0, "0");
                }
            }

            String value = builder.toString();
            byte byteA = (byte) Integer.parseInt(value.substring(0, 8), 2);
            byte byteB = (byte) Integer.parseInt(value.substring(8, 16), 2);
            // The delay is stored low byte first, as signed values. 150 is stored as {-106, 0}.
            settings.setDelay(new int[]{byteB, byteA});
            commandBuffer[1] = (byte) 2;
            // Command 300: [3] is 1 and [2] is 44, with the delay in bytes 4 (low) and 5 (high).
            StringBuilder stringBuilder = new StringBuilder(Integer.toBinaryString(300));
            int binaryLength = stringBuilder.length();

            if (binaryLength <= 16) {
                for (int i = 0; i < 16 - binaryLength; i++) {
                    stringBuilder.insert(0, "0");
                }
            }

            String data = stringBuilder.toString();
            commandBuffer[3] = (byte) Integer.parseInt(data.substring(0, 8), 2);
            commandBuffer[2] = (byte) Integer.parseInt(data.substring(8, 16), 2);
            commandBuffer[4] = (byte) byteB;
            commandBuffer[5] = (byte) byteA;

            for (int i = 6; i < 20; i++) {
                commandBuffer[i] = 0;
            }

            sendSettingsMessage();
        }

        super.a(requestCode, resultCode, intent);
    }

    @Override
    public void refreshDeviceState() {
        // When "dpi_type" is 400 the DPI panel is left as it is. Otherwise an open panel is
        // collapsed.
        if (PreferenceUtils.getInt(b(), "dpi_type") == 400) {
            return;
        } else {
            if (this.adsShown) {
                this.adsShown = false;
                dpiIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                dpiPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void saveSettings() {
        // While ADS is on, mode 2 is applied to the connection state before saving.
        if (settings.getHoldSwitches().getAds() == 1) {
            applyProfileMode(AppActivityManager.getInstance().getConnectionState(), 2);
        }

        PreferenceStore store = new PreferenceStore(b(), profileName);
        ConfigRecord record = store.getObject("key", ConfigRecord.class);
        List<Profile> profiles = record.getProfiles();
        // The stored record must exist and hold at least two profiles. Index 1 is replaced by this
        // page's settings.
        profiles.set(1, settings);
        record.setProfiles(profiles);
        store.putObject("key", record);
    }

    @Override
    public void registerStatusReceiver() {
        // A static flag prevents registering the receiver twice across fragment instances.
        if (!GameSetingsActivity.adsPageActive) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(MainActivity.profileGameSettingResponseAction);
            this.c().registerReceiver(resultReceiver, filter);
            GameSetingsActivity.adsPageActive = true;
        }
    }

    @Override
    public void unregisterStatusReceiver() {
        // Must follow registerStatusReceiver. Unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        if (this.c() != null) {
            this.c().unregisterReceiver(resultReceiver);
            GameSetingsActivity.adsPageActive = false;
        }
    }

    @Override
    public void k() {
        super.k();
    }

    @Override
    public void l() {
        super.l();
    }

    @Override
    public void m() {
        super.m();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses are handled. Calls to setChecked during view refresh fire this
        // listener without a press, so they send nothing.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.fragment_ads_ads: {
                    if (isChecked) {
                        adsUseView.setVisibility(View.GONE);
                        // The connection-state profile is copied before mode 1 is applied. The
                        // switch packet is then sent from this page's settings.
                        Profile settingsA = (Profile) AppActivityManager.getInstance().getConnectionState().copy();
                        applyProfileMode(settingsA, 1);
                        refreshViews();
                        sendPacket();
                    } else {
                        adsUseView.setVisibility(View.VISIBLE);
                        // ADS is cleared before the copy, and the full config packets are built
                        // instead of the switch packet.
                        settings.getHoldSwitches().setAds(0);
                        Profile settingsB = (Profile) AppActivityManager.getInstance().getConnectionState().copy();
                        applyProfileMode(settingsB, 0);
                        refreshViews();
                        buildConfigPackets(settingsB);
                    }
                    break;
                }
                case R.id.fragment_ads_lock: {
                    if (isChecked) {
                        settings.getHoldSwitches().setAdsLock(1);
                    } else {
                        settings.getHoldSwitches().setAdsLock(0);
                    }

                    sendPacket();
                    break;
                }
                case R.id.vertical_look_hold: {
                    if (isChecked) {
                        settings.getHoldSwitches().setVerticalLookHold(1);
                    } else {
                        settings.getHoldSwitches().setVerticalLookHold(0);
                    }

                    sendPacket();
                    break;
                }
                case R.id.quick_hold: {
                    if (isChecked) {
                        settings.getHoldSwitches().setQuickHold(1);
                    } else {
                        settings.getHoldSwitches().setQuickHold(0);
                    }

                    sendPacket();
                    break;
                }
                case R.id.snipe_hold: {
                    if (isChecked) {
                        settings.getHoldSwitches().setSnipeHold(1);
                    } else {
                        settings.getHoldSwitches().setSnipeHold(0);
                    }

                    sendPacket();
                    break;
                }
                case R.id.walk_hold: {
                    if (isChecked) {
                        settings.getHoldSwitches().setWalkHold(1);
                    } else {
                        settings.getHoldSwitches().setWalkHold(0);
                    }

                    sendPacket();
                    break;
                }
                case R.id.backlight_hold: {
                    if (isChecked) {
                        settings.getHoldSwitches().setBacklightHold(1);
                    } else {
                        settings.getHoldSwitches().setBacklightHold(0);
                    }

                    sendPacket();
                    break;
                }
            }
        }
    }
}
