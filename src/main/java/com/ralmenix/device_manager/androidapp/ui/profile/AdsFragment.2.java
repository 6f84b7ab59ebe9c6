package com.ralmenix.device_manager.androidapp.ui.profile;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.model.ConfigBitfields;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fragment whose controls mirror a Profile held in settings; the device settings are written as
 * 20-byte packets that share one layout: byte 0 is 0x90, bytes 2 and 3 carry a 16-bit address low
 * byte first, and byte 4 carries the value.
 */
public class AdsFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener, DeviceEventListener,Saveable {



    private Switch backlightSwitch;
    private NumberScaleSeekbar delaySeekbar;
    private Switch lockSwitch;
    private Switch autoSwitch;
    private NumberScaleSeekbar snipeXSeekBar;
    private NumberScaleSeekbar gainSeekBar;
    private Switch bypassSwitch;

    private String curveFileName;
    private String statusText = "";
    private Profile settings = new Profile();
    /**
     * Index of the next packet in payload to copy into commandBuffer; valid values are 0 to 9.
     */
    private int packetIndex = 0;
    /**
     * Ten 20-byte packets back to back (4*50 = 200); packet n starts at offset n*20.
     */
    private byte[] payload = new byte[4*50];
    private boolean dataReady = false;
    //pkt head
    private int backlightState;
    private int flagB;
    private int flagBit2;
    private int flagBit3;
    private int adsState;
    private int flagBit5;
    private int flagBit6;
    private int extraState;
    private byte[] commandBuffer = new byte[20];
    private RelativeLayout adsFunctionLayout2;
    private RelativeLayout curveLayout;

    /**
     * Comments:
     *     applies a profile to the controls and queues its setting packets.
     **/
    private void applyProfile(Profile profile){
        //pkt1
        Profile s = profile;
        if ( s.getConfig().getBacklight()==1){
            backlightSwitch.setChecked(true);
        }else{
            backlightSwitch.setChecked(false);
        }
        // settings is updated from the profile before any packet is built, because the bitfield
        // packets below read most of their flags from settings.
        settings.getConfig().setBacklight(s.getConfig().getBacklight());
        gainSeekBar.setProgress(s.getGain());
        settings.setGain(s.getGain());
        if ( s.getConfig().getBypass()==1){
            bypassSwitch.setChecked(true);
        }
        else {
            bypassSwitch.setChecked(false);
        }
        settings.getConfig().setBypass(s.getConfig().getBypass());
        snipeXSeekBar.setProgress(s.getSnipeX());
        settings.setSnipeX(s.getSnipeX());
        delaySeekbar.setProgress(s.getDelay());
        settings.setDelay(s.getDelay());
        if (s.getConfig().getLock()==1){
            lockSwitch.setChecked(true);
        }else {
            lockSwitch.setChecked(false);
        }
        settings.getConfig().setLock(s.getConfig().getLock());
        settings.setValue128(s.getValue128());

        if (s.getConfig().getAuto()==1){
            autoSwitch.setChecked(true);
        }else{
            autoSwitch.setChecked(false);
        }
        settings.getConfig().setAuto(s.getConfig().getAuto());
        settings.setValue12A(s.getValue12A());
        settings.setValue12B(s.getValue12B());



        byte []pkt  = new byte[20];
        pkt[0] = (byte)0x90;
        // This is 2 for the 0x124 bitfield packets, which also zero pkt[5], and 1 for the
        // single-value packets.
        pkt[1] = 2;
        // The address is padded to 16 binary digits and split into bytes. For example, 0x124
        // becomes "0000000100100100", so pkt[3] = 0x01 and pkt[2] = 0x24.
        String tmp = Integer.toBinaryString(0x124);
        int len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        backlightState = s.getConfig().getBacklight();
        flagB = settings.getConfig().getLock();
        flagBit2 = settings.getConfig().getAuto();
        flagBit3 = settings.getConfig().getBypass();
        adsState = settings.getConfig().getAds();
        flagBit5 = settings.getConfig().getFlag5();
        flagBit6 = settings.getConfig().getFlag6();
        extraState = settings.getConfig().getExtra();
        // Packs eight flags into one byte with extraState as the most significant bit and
        // backlightState as bit 0. Each flag must be 0 or 1, or parseInt throws
        // NumberFormatException. For example, backlight 1 and lock 1 with all other flags 0 give
        // "00000011", which is 3.
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i] = pkt[i];
        }

        //pkt2
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x129);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // The (byte) cast keeps only the low 8 bits, so a gain of 300 is sent as 44.
        pkt[4]=(byte)s.getGain();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+20] = pkt[i];
        }

        //pkt3
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 2;
        // The 0x124 bitfield packet is repeated before several value packets. Since settings
        // already holds the profile's flags, packets 1, 3, 6 and 8 carry the same byte.
        tmp = Integer.toBinaryString(0x124);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        backlightState = settings.getConfig().getBacklight();
        flagB = settings.getConfig().getLock();
        flagBit2 = settings.getConfig().getAuto();
        flagBit3 = s.getConfig().getBypass();
        adsState = settings.getConfig().getAds();
        flagBit5 = settings.getConfig().getFlag5();
        flagBit6 = settings.getConfig().getFlag6();
        extraState = settings.getConfig().getExtra();
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+40] = pkt[i];
        }


        //pkt4
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x126);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        pkt[4]=(byte)s.getSnipeX();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+60] = pkt[i];
        }

        //pkt5
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x127);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        pkt[4]=(byte)s.getDelay();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+80] = pkt[i];
        }

        //pkt6
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 2;
        tmp = Integer.toBinaryString(0x124);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        backlightState = settings.getConfig().getBacklight();
        flagB = s.getConfig().getLock();
        flagBit2 = settings.getConfig().getAuto();
        flagBit3 = settings.getConfig().getBypass();
        adsState = settings.getConfig().getAds();
        flagBit5 = settings.getConfig().getFlag5();
        flagBit6 = settings.getConfig().getFlag6();
        extraState = settings.getConfig().getExtra();
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+100] = pkt[i];
        }

        //pkt7
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x128);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        pkt[4]=(byte)s.getValue128();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+120] = pkt[i];
        }

        //pkt8
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 2;
        tmp = Integer.toBinaryString(0x124);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        backlightState = settings.getConfig().getBacklight();
        flagB = settings.getConfig().getLock();
        flagBit2 = s.getConfig().getAuto();
        flagBit3 = settings.getConfig().getBypass();
        adsState = settings.getConfig().getAds();
        flagBit5 = settings.getConfig().getFlag5();
        flagBit6 = settings.getConfig().getFlag6();
        extraState = settings.getConfig().getExtra();
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+140] = pkt[i];
        }

        //pkt9
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x12a);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        pkt[4]=(byte)s.getValue12A();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+160] = pkt[i];
        }


        //pkt10
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x12b);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        pkt[4]=(byte)s.getValue12B();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+180] = pkt[i];
        }



        // Only the packet at packetIndex is copied and sent here; the rest stay in payload with
        // dataReady set. packetIndex is not reset in this method, and a value of 10 or more reads
        // past the 200-byte payload.
        for(int i =0;i<20;i++){
            commandBuffer[i] = payload[packetIndex*20+i];
        }
        dataReady = true;
        packetIndex = packetIndex+1;

        sendSettingsMessage();
    }

    /**
     *  Comments:
     *      copies a profile into the current settings.
     *  mode:
     *      0: ADS bit cleared
     *      1: ADS bit set
     *      other: ADS bit kept from the current settings
     **/
    private void applyProfileMode(Profile profile,int mode){
        settings.setValue12B(profile.getValue12B());
        settings.setProfileNumber(profile.getProfileNumber());
        settings.setValue12A(profile.getValue12A());
        settings.setGain(profile.getGain());
        settings.setSnipeX(profile.getSnipeX());
        settings.setDelay(profile.getDelay());
        settings.setValue128(profile.getValue128());
        // A new ConfigBitfields replaces the old one instead of changing it, so references to the
        // previous config keep the old flags.
        ConfigBitfields profileForm = new ConfigBitfields();

        if(mode == 0){
            profileForm.setAds(0);
        }else if(mode == 1){
            profileForm.setAds(1);
        }else {
            // The ADS bit is read from the current config before setConfig replaces that config
            // below.
            profileForm.setAds(settings.getConfig().getAds());
        }
        profileForm.setBacklight(profile.getConfig().getBacklight());
        profileForm.setLock(profile.getConfig().getLock());
        profileForm.setAuto(profile.getConfig().getAuto());
        profileForm.setBypass(profile.getConfig().getBypass());
        // Flag6, Flag5 and Extra always come from the current settings, never from the profile.
        profileForm.setFlag6(settings.getConfig().getFlag6());
        profileForm.setFlag5(settings.getConfig().getFlag5());
        profileForm.setExtra(settings.getConfig().getExtra());
        settings.setConfig(profileForm);
        settings.setHeaderData(profile.getHeaderData());
        settings.setCurveData(profile.getCurveData());
        settings.setKeyData(profile.getKeyData());
        settings.setSlotData(profile.getSlotData());

        settings.setValue140(profile.getValue140());

        settings.setExtraData(profile.getExtraData());

    }





    /**
     * Comments:
     *     loads the profile file from assets.
     *
     **/
    private Profile loadProfile(){
        // curveFileName must name an existing asset. A missing resource gives a null stream, and
        // the resulting NullPointerException at read is not caught here.
        InputStream is = getClass().getClassLoader().getResourceAsStream("assets/profile/"+curveFileName);
        try {
            byte[] buf = new byte[512];
            // This is a single read into a 512-byte buffer; any bytes it does not fill stay zero.
            is.read(buf);
            int[] decodeBuf = new int[404];
            for(int i = 0;i<404;i++){
                // The mask turns signed bytes into 0 to 255 before decoding, so byte -1 becomes
                // 255.
                decodeBuf[i] = (buf[i]&0xff);
            }

            // This takes the second decoded profile, so the frame must contain at least two.
            Profile currentProfile = (Profile) PacketDecoder.parseFrame(decodeBuf).getProfiles().get(1);
            return currentProfile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached only after an IOException; callers must handle a null profile.
        return null;
    }


    private void sendProgress(SeekBar seekBar){
        // Byte 0 is not written here and keeps whatever value was last copied into commandBuffer.
        // The rest of the buffer replaces the packet queued by applyProfile.
        commandBuffer[1] = (byte)0x01;
        String tmp = Integer.toBinaryString(0x140);
        int len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        // The address 0x140 splits to commandBuffer[3] = 0x01 and commandBuffer[2] = 0x40.
        commandBuffer[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        commandBuffer[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // SeekBar progress above 255 keeps only its low 8 bits, but settings stores the full
        // value.
        commandBuffer[4] = (byte)seekBar.getProgress();
        for(int i = 5;i<20;i++){
            commandBuffer[i] = 0;
        }
        settings.setValue140(seekBar.getProgress());
    }




}
