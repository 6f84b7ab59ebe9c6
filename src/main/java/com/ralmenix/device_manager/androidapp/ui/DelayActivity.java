/*
 * Lets the user pick a delay from 0 to 999 on three single-digit wheels and returns it to the
 * calling activity. The starting value comes from the launching intent. loadIntentData also
 * chooses a bundled profile file, which the default button decodes to read that profile's ads
 * delay. Every path that changes delayTime ends in updatePickers, which spreads the number over
 * the wheels, and save rebuilds the number from the wheels.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.CustomNumberPicker;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * The activity is its own formatter and listener for all three wheels. The scroll and value-change
 * callbacks do nothing, so wheel values only matter when save reads them.
 */
public class DelayActivity extends BaseActivity implements View.OnClickListener
        , NumberPicker.Formatter, NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener{
    private ImageView saveImage;
    /**
     * The only input to updatePickers; it is overwritten from the intent on recovery and from the
     * decoded profile on default.
     */
    private int delayTime = 0;
    private Button recoveryButton, defaultButton;
    private CustomNumberPicker onePicker;
    private CustomNumberPicker tenPicker;
    private CustomNumberPicker hundredPicker;
    private String gameName = null;
    /**
     * Name of the file under assets/profile/ that loadProfile reads; it is set only by
     * loadIntentData.
     */
    private String fileName;
    private String profileKind;
    private int profileType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay);
        loadIntentData();
        initViews();
    }

    private void loadIntentData() {
        delayTime = getIntent().getIntExtra("delayTime", 0);
        profileKind = getIntent().getStringExtra("type");
        gameName = getIntent().getStringExtra("gameName");
        // Defaults to 1 when the extra is absent, which leads to the default file below.
        profileType = getIntent().getIntExtra("profileType", 1);
        // The "type" extra is dereferenced directly, so the caller must always supply it. Only a
        // "local_profile" with profileType 0 gets a game-specific file (gameName plus ".txt"), or
        // the official file when no game name was passed.
        if (profileKind.equals("local_profile")) {
            if (profileType == 0) {
                if (gameName != null) {
                    fileName = gameName + ".txt";
                } else {
                    fileName = "xone_offical.txt";
                }
            } else {
                fileName = "xone_default.txt";
            }
        } else {
            fileName = "xone_default.txt";
        }
    }

    @Override
    public String format(int value) {
        return value + "";
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {

    }

    /**
     * Must run after setContentView. The recovery button calls it again, which repeats configure
     * and initToolbar and sets all listeners and ranges again before updatePickers.
     */
    public void initViews() {
        configure(R.string.delay_title, true, true);
        initToolbar();
        saveImage = findViewById(R.id.save);
        saveImage.setOnClickListener(this);
        onePicker = findViewById(R.id.one_picker);
        tenPicker = findViewById(R.id.ten_picker);
        hundredPicker  = findViewById(R.id.hundred_picker);
        recoveryButton = findViewById(R.id.recoveryImgBtn);
        defaultButton = findViewById(R.id.defaultImgBtn);

        recoveryButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);

        onePicker.setFormatter(this);
        onePicker.setOnValueChangedListener(this);
        onePicker.setOnScrollListener(this);
        // Each wheel holds one decimal digit, so together they cover 0 to 999.
        onePicker.setMaxValue(9);
        onePicker.setMinValue(0);

        tenPicker.setFormatter(this);
        tenPicker.setOnValueChangedListener(this);
        tenPicker.setOnScrollListener(this);
        tenPicker.setMaxValue(9);
        tenPicker.setMinValue(0);

        hundredPicker.setFormatter(this);
        hundredPicker.setOnValueChangedListener(this);
        hundredPicker.setOnScrollListener(this);
        hundredPicker.setMaxValue(9);
        hundredPicker.setMinValue(0);

        // Runs after the ranges are set, because NumberPicker clamps setValue to the current min
        // and max.
        updatePickers();

        onePicker.setNumberPickerDividerColor(onePicker);
        tenPicker.setNumberPickerDividerColor(tenPicker);
        hundredPicker.setNumberPickerDividerColor(hundredPicker);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.save:
                Intent intent = new Intent();
                // Rebuilds the number from the digits: wheels 3, 0 and 7 give 300 + 0 + 7 = 307.
                // It is sent as the string "307", even though the delay came in as an int extra
                // named "delayTime".
                intent.putExtra("delay_time", (hundredPicker.getValue() * 100 + tenPicker.getValue() * 10 + onePicker.getValue() * 1) + "");
                // Result code 0 is the same value as RESULT_CANCELED, so the caller has to read
                // the "delay_time" extra rather than test for RESULT_OK.
                setResult(0,intent);
                AppActivityManager.getInstance().finishActivity(this);
                break;
            case R.id.recoveryImgBtn:
                // Reverts to the value from the launching intent and chooses fileName again.
                loadIntentData();
                initViews();
                break;
            case R.id.defaultImgBtn:
                Profile profile = loadProfile();
                // Only the first two entries are used: 44 and 1 give 44 + 256 = 300, which is
                // shown as 3, 0, 0.
                int[] data = profile.getAdsDelay();
                // low byte first, then high byte
                delayTime = data[0] + 256 * data[1];
                updatePickers();
                break;
        }
    }

    private void updatePickers() {
        if (delayTime != 0){
            // The delay is split into decimal digits by its length: 345 gives hundreds 3, tens 4
            // and ones 5, while 45 gives tens 4 and ones 5. Pickers with no matching digit are set
            // to 0, and four or more digits set nothing.
            String delayString = String.valueOf(delayTime);
            if (delayString.length() == 3){
                hundredPicker.setValue(Integer.valueOf(delayString.substring(0, 1)));
                tenPicker.setValue(Integer.valueOf(delayString.substring(1, 2)));
                onePicker.setValue(Integer.valueOf(delayString.substring(2, 3)));
            } else if (delayString.length() == 2){
                hundredPicker.setValue(0);
                tenPicker.setValue(Integer.valueOf(delayString.substring(0, 1)));
                onePicker.setValue(Integer.valueOf(delayString.substring(1, 2)));
            } else if (delayString.length() == 1){
                hundredPicker.setValue(0);
                tenPicker.setValue(0);
                onePicker.setValue(Integer.valueOf(delayString));
            }
        }else {
            onePicker.setValue(0);
            tenPicker.setValue(0);
            hundredPicker.setValue(0);
        }
    }

    /**
     * Reads the file through the class loader at the assets/profile path inside the package. It
     * converts the first 404 bytes to unsigned ints (byte -1 becomes 255) and passes them to
     * PacketDecoder. On IOException it prints the trace and returns null. The stream is closed in
     * every case.
     */
    private Profile loadProfile() {
        Profile profile = null;
        ClassLoader classLoader = this.getClass().getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream("assets/profile/" + fileName);
        try {
            byte[] readBytes = new byte[512];
            inputStream.read(readBytes);
            int[] bytes = new int[404];

            for (int i = 0; i < 404; i++) {
                bytes[i] = readBytes[i] & 0xff;
            }

            // the decoded profile is the second item
            profile = PacketDecoder.parseFrame(bytes).getProfiles().get(1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }

        return profile;
    }

}
