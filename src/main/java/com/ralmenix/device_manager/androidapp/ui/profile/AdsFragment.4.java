package com.ralmenix.device_manager.androidapp.ui.profile;

import android.support.v4.app.l;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Profile settings screen. Each send method builds one 20-byte frame in commandBuffer and records
 * the same value in settings. loadConfig must run before refreshViews because it loads settings
 * and seeds the curve endpoints.
 */
public class AdsFragment extends l implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DeviceEventListener, Saveable {

    private View adsUseView;
    private View adsFunctionLayout;
    private NumberScaleDpiSeekbar dpiSeekBar;
    private Surfaceview_BallisticCurve ballisticCurveView;
    private TextView delayText;
    private RelativeLayout curveLayout;
    private NumberScaleSeekbar deadZoneSeekBar;

    private NumberScaleSeekbar angleSeekBar;
    private NumberScaleSeekbar elevationSeekBar;
    private NumberScaleSeekbar delaySeekBar;
    private NumberScaleSeekbar ballisticXSeekBar;
    private NumberScaleSeekbar ballisticYSeekBar;
    private NumberScaleSeekbar deadZoneXSeekBar;
    private NumberScaleSeekbar deadZoneYSeekBar;
    private NumberScaleSeekbar offsetSeekBar;
    private NumberScaleSeekbar pressureSeekBar;
    private NumberScaleSeekbar gainSeekBar;
    private NumberScaleSeekbar snipeXSeekBar;
    private NumberScaleSeekbar delaySeekbar;

    private Switch lockSwitch;
    private Switch autoSwitch;
    private Switch enableSwitch;
    private Switch backlightSwitch;
    private Switch adsSwitch;
    private Switch adsLockSwitch;
    private ImageView outputImage;

    private Switch bypassSwitch;

    private HashMap<Integer, Integer> valueMap = new HashMap<>();
    private List<Integer> pointIndexes = new ArrayList<>();
    private String configType;
    /**
     * A value of -1 in lowerKey or upperKey means no neighbouring control point has been found
     * yet.
     */
    private int currentIndex = 0, lowerKey = -1, upperKey = -1;
    private int profileKind;
    private HashMap<Integer, Integer> outputMap = new HashMap<>();
    /**
     * Shifted left by 7 to test the interpolation flag bit (128) in curve values.
     */
    long maskBase = 1L;
    private boolean configSent = false;
    private int modeChunkIndex = 0;
    private String curveFileName;
    private int delayMs = 0;
    private byte[] commandBuffer = new byte[20];
    public static int currentMode = -1;
    private String deviceName = "";
    private Profile deviceParams;
    private ConfigRecord paramInfo = new ConfigRecord();
    private Profile settings = new Profile(); // active device settings
    private String profileName = "";
    private String gameName = null;
    private List<MeasurementData> buttonItems = new ArrayList<>();

    private void applyDpi(SeekBar seekBar) {
        // Frame layout: byte 0 is set once to 0x90 in loadConfig, byte 1 is the payload length,
        // bytes 2 and 3 are the parameter id, and the payload starts at byte 4. The rest of the 20
        // bytes is zeroed so nothing from an earlier frame goes out with this one.
        commandBuffer[1] = 0x02; //数据长度
        String dpiBinary = Integer.toBinaryString(318);
        int bitCount = dpiBinary.length(); //计算位数
        if (bitCount <= 16) {
            int needFill = 16 - bitCount;
            for (int i = 0; i < needFill; i++)
                dpiBinary = "0" + dpiBinary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(dpiBinary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(dpiBinary.substring(8, 16), 2);
        // The cast keeps only the low 8 bits of the progress.
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        int[] value_1 = new int[2];
        value_1[0] = seekBar.getProgress();
        value_1[1] = 0;
        settings.setDpiValues(value_1);
    }

    private void sendDualValue(SeekBar seekBar) {
        commandBuffer[1] = 0x04; //数据长度
        String binary = Integer.toBinaryString(324);
        int bitNumber = binary.length(); //返回Int值转为二进制后的有效位数
        //将二进制数据转换为16位二进制
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从数据的高字节开始设置
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        //发送数据操作
        String binary1 = Integer.toBinaryString(seekBar.getProgress());
        int bitNumber1 = binary1.length(); //返回Int值转为二进制后的有效位数
        //将二进制数据转换为16位二进制
        if (bitNumber1 <= 16) {
            int temp1 = 16 - bitNumber1;
            for (int i = 0; i < temp1; i++)
                binary1 = "0" + binary1;
        }
        // The progress is split low byte first, the same order as the id. 300 is 0x012C, so byte 4
        // = 0x2C and byte 5 = 0x01. Only progress values up to 65535 pad to exactly 16 bits.
        commandBuffer[5] = (byte) Integer.parseInt(binary1.substring(0, 8), 2);
        commandBuffer[4] = (byte) Integer.parseInt(binary1.substring(8, 16), 2);
        commandBuffer[6] = 0;
        commandBuffer[7] = 0;
        for (int i = 8; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }

        // Stored as low byte then high byte, matching bytes 4 and 5 of the frame.
        int value_1[] = new int[4];
        value_1[0] = Integer.parseInt(binary1.substring(8, 16), 2);
        value_1[1]=  Integer.parseInt(binary1.substring(0, 8), 2);
        value_1[2] = 0;
        value_1[3] = 0;
        settings.setDualValues(value_1);
    }

    private void updateCurveFromSeek(SeekBar seekBar) {
        currentIndex = seekBar.getProgress();
        if (valueMap.get(currentIndex) != null) {
            ballisticYSeekBar.setProgress(valueMap.get(currentIndex));
        } else {
            // find the nearest control points around the current index
            for (int i = 1; i < 20; i++) {
                if (currentIndex > i) {
                    for (int j = 0; j < pointIndexes.size(); j++) {
                        if (pointIndexes.get(j) == i) {
                            lowerKey = i;
                            break;
                        }
                    }
                } else if (currentIndex < i) {
                    for (int j = 0; j < pointIndexes.size(); j++) {
                        if (pointIndexes.get(j) == i) {
                            upperKey = i;
                            i = 20;
                            break;
                        }
                    }
                }
            }
            // If no control point was found, the seeded endpoints 0 and 20 are used. loadConfig
            // puts both in valueMap, so the lookups below find a value.
            if (lowerKey == -1) {
                lowerKey = 0;
            }
            if (upperKey == -1) {
                upperKey = 20;
            }
            int lowerValue = valueMap.get(lowerKey);
            int upperValue = valueMap.get(upperKey);
            int lower = lowerKey, upper = upperKey, mid = currentIndex;
            // lowerKey and upperKey must be back at -1 before the next search, because -1 is what
            // marks "not found".
            lowerKey = -1;
            upperKey = -1;
            // This is linear interpolation with integer division, so the result truncates. With
            // only the seeded points 0→0 and 20→100, index 5 gives 100*5/20+0 = 25 and index 7
            // gives 700/20 = 35.
            int value = ((upperValue - lowerValue) * (mid - lower) / (upper - lower) +
                    lowerValue);
            ballisticYSeekBar.setProgress(value);
        }

        ballisticCurveView.setNowX(seekBar.getProgress());
        ballisticCurveView.invalidate();
    }

    private void applyCurvePoint(SeekBar seekBar) {
        Comparator ascending = new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                int result = 0;
                int firstValue = (Integer) first;
                int secondValue = (Integer) second;
                if (firstValue < secondValue) {
                    result = -1;
                } else if (firstValue != secondValue && firstValue > secondValue) {
                    result = 1;
                }
                return result;
            }
        };
        // The backward search for the lower neighbour and the forward search for the upper
        // neighbour below both assume pointIndexes is in ascending order.
        Collections.sort(pointIndexes, ascending);
        int matched = 0;
        for (int i = 0; i < 21; i++) {
            for (int j = 0; j < pointIndexes.size(); j++) {
                if (i == pointIndexes.get(j)) {
                    outputMap.put(i, valueMap.get(pointIndexes.get(j)));
                    matched = 1;
                    break;
                }
            }
            if (matched == 0) {
                // interpolate between the nearest control points
                for (int j = pointIndexes.size() - 1; j >= 0; j--) {
                    if (pointIndexes.get(j) < i) {
                        lowerKey = pointIndexes.get(j);
                        break;
                    }
                }
                for (int j = 0; j < pointIndexes.size(); j++) {
                    if (pointIndexes.get(j) > i) {
                        upperKey = pointIndexes.get(j);
                        break;
                    }
                }
                if (lowerKey == -1) {
                    lowerKey = 0;
                }
                if (upperKey == -1) {
                    upperKey = 20;
                }
                int lowerValue = valueMap.get(lowerKey);
                int upperValue = valueMap.get(upperKey);
                int lower = lowerKey, upper = upperKey;
                lowerKey = -1;
                upperKey = -1;
                outputMap.put(i, (upperValue - lowerValue) * (i - lower) / (upper - lower) + lowerValue);
            } else {
                matched = 0;
            }
        }
        int linearIndex = ballisticXSeekBar.getProgress();
        int linearValue = seekBar.getProgress();
        int[] linearValues = settings.getCurveValues();
        // The raw value is stored at the selected X index without the flag, so a value below 128
        // reads back as a control point in refreshViews.
        linearValues[linearIndex] = linearValue;
        settings.setCurveValues(linearValues);
        settings.setCurveFlag(1);
        // interpolated points are flagged with the high bit
        for (int i = 0; i < 21; i++) {
            if (!pointIndexes.contains(i)) {
                int value = outputMap.get(i);
                outputMap.put(i, value + 128);
            }
        }
        commandBuffer[1] = 0x10; //数据长度
        String command = Integer.toBinaryString(328);
        int bitCount = command.length(); //计算位数
        if (bitCount <= 16) {
            int needFill = 16 - bitCount;
            for (int i = 0; i < needFill; i++)
                command = "0" + command;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(command.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(command.substring(8, 16), 2);
        commandBuffer[4] = 1;
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = (byte) outputMap.get(i - 5).intValue();
        }
        configSent = true;
        modeChunkIndex++;
    }

    private void sendParam350(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(350);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setParam350(seekBar.getProgress());
    }

    private void sendParam351(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(351);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setParam351(seekBar.getProgress());
    }

    private void sendParam352(SeekBar seekBar) {
        // The declared length is 4, but only byte 4 carries a value. The stored array mirrors this
        // with three trailing zeros.
        commandBuffer[1] = 0x04; //数据长度
        String binary = Integer.toBinaryString(352);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        int[] values = new int[4];
        values[0] = seekBar.getProgress();
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;
        settings.setParam352(values);
    }

    private void sendParam356(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(356);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setParam356(seekBar.getProgress());
    }

    private void sendParam297(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(297);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setParam297(seekBar.getProgress());
    }

    private void sendParam294(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(294);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setParam294(seekBar.getProgress());
    }

    private void sendParam295(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(295);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setParam295(seekBar.getProgress());
    }

    public void loadConfig() {
        // Endpoints 0→0 and 20→100 are seeded as control points so curve interpolation always has
        // a lower and an upper bound.
        valueMap.put(0, 0);
        valueMap.put(20, 100);
        pointIndexes.add(0);
        pointIndexes.add(20);

        // Byte 0 is set only here, so every frame the send methods build later starts with 0x90.
        commandBuffer[0] = (byte)0x90;
        deviceName = c().getIntent().getStringExtra("name");
        configType = c().getIntent().getStringExtra("type");
        // configType must be non-null here; a missing "type" extra throws NullPointerException.
        if (configType.equals("local_profile")) {
            profileName = deviceName;
            DatabaseAccess databaseAccess = new DatabaseAccess(b());
            ReportEntry entry = databaseAccess.findProfileByName(profileName);
            profileKind = entry.getStatus();
            if (profileKind == 0) {
                if (entry.getTitle() != null) {
                    gameName = entry.getSummary();
                    curveFileName = gameName + ".txt";
                } else {
                    curveFileName = "xone_offical.txt";
                }
            } else {
                curveFileName = "xone_default.txt";
            }
        } else {
            // A missing "number" extra puts -1 into the profile name.
            profileName = "system_system_" + deviceName + "_" + c().getIntent().getIntExtra("number", -1);
            curveFileName = "xone_default.txt";
        }
        deviceParams = loadProfile();
        PreferenceStore store = new PreferenceStore(b(), profileName);
        // When nothing is stored under "key", settings stays the empty Profile from field
        // initialization and no button items are built.
        paramInfo = store.getObject("key", ConfigRecord.class);
        if (paramInfo != null) {

            // Entry 1 of the stored record is the Profile this fragment edits. The loops below
            // assume the curve and button arrays have at least 21 entries.
            settings = (Profile) paramInfo.getEntries().get(1);
            // currentMode is static, so every instance of this fragment shares this value.
            currentMode = settings.getSwitches().getAdsState();
            for (int i = 0; i < 21; i++)
                outputMap.put(i, settings.getCurveValues()[i]);

            int[] result = settings.getButtonCodes();
            for (int i = 0; i < 21; i++) {
                MeasurementData data = new MeasurementData();
                data.setUnit(InputUtils.getButtonName(result[i]));
                data.setCount(result[i]);
                data.setName("Button" + (i + 1));
                buttonItems.add(data);
            }
        }
    }

    public void refreshViews() {

        // The views are filled only when the stored delay and button arrays exist. Otherwise every
        // control keeps its layout default.
        if (settings.getDelayTimeBytes() != null && settings.getButtonCodes() != null) {
            if (settings.getSwitches().getAdsState() == 1) {
                adsSwitch.setChecked(true);
                adsUseView.setVisibility(View.GONE);
            } else {
                adsSwitch.setChecked(false);
                adsUseView.setVisibility(View.VISIBLE);
            }
            int[] temp = settings.getDelayTimeBytes();
            // The delay is two bytes, low byte first: {44, 1} gives 44 + 1*256 = 300 ms.
            delayMs = temp[0] + temp[1] * 256;
            delayText.setText(this.delayMs + "ms");

            if (settings.getSwitches().getAdsLockState() == 1)
                adsLockSwitch.setChecked(true);
            else
                adsLockSwitch.setChecked(false);
            // The stored DPI level is 1-based, while seek bar progress starts at 0.
            dpiSeekBar.setProgress(settings.getDpiLevel() - 1);
            delaySeekBar.setProgress(settings.getDelayBytes()[0] + settings.getDelayBytes()[1] * 256);
            deadZoneSeekBar.setProgress(settings.getDeadZone());
            angleSeekBar.setProgress(settings.getAngleValues()[0]);
            elevationSeekBar.setProgress(settings.getElevationValues()[0]);

            int[] values = settings.getCurveValues(); // gets the previously set value
            for (int i = 0; i < 21; i++) {
                // maskBase << 7 is 128. A clear bit 7 marks a control point, and a set bit marks
                // an interpolated value written by applyCurvePoint.
                if ((values[i] & (maskBase << 7)) == 0x00) {
                    // populate the map
                    valueMap.put(i, values[i]);
                    // record it as a control point
                    if (!pointIndexes.contains(i))
                        pointIndexes.add(i);
                }
            }
            ballisticCurveView.invalidate();
            ballisticXSeekBar.setProgress(0);
            // pointIndexes is not re-sorted here, but loadConfig added index 0 first, so this
            // reads the value at curve index 0.
            ballisticYSeekBar.setProgress(valueMap.get(pointIndexes.get(0)));
            deadZoneXSeekBar.setProgress(settings.getDeadZoneX());
            deadZoneYSeekBar.setProgress(settings.getDeadZoneY());
            int pressure = settings.getPressure();
            offsetSeekBar.setProgress(settings.getOffsetValues()[0]);
            pressureSeekBar.setProgress(pressure);
            if (settings.getSwitches().getEnableState() == 1)
                enableSwitch.setChecked(true);
            else
                enableSwitch.setChecked(false);
            if (settings.getSwitches().getBacklightState() == 1)
                backlightSwitch.setChecked(true);
            else
                backlightSwitch.setChecked(false);
            gainSeekBar.setProgress(settings.getGain());
            if (settings.getSwitches().getBypassState() == 1)
                bypassSwitch.setChecked(true);
            else
                bypassSwitch.setChecked(false);
            snipeXSeekBar.setProgress(settings.getSnipeX());
            delaySeekbar.setProgress(settings.getDelaySetting());
            if (settings.getSwitches().getLockState() == 1)
                lockSwitch.setChecked(true);
            else
                lockSwitch.setChecked(false);
            if (settings.getSwitches().getAutoState() == 1)
                autoSwitch.setChecked(true);
            else
                autoSwitch.setChecked(false);

            // Mode 1 shows output_3 and mode 2 shows output_2. Any value outside 0 to 3 leaves the
            // image unchanged.
            switch (settings.getOutputMode()) {
                case 0:
                    outputImage.setImageResource(R.mipmap.output_1);
                    break;
                case 1:
                    outputImage.setImageResource(R.mipmap.output_3);
                    break;
                case 2:
                    outputImage.setImageResource(R.mipmap.output_2);
                    break;
                case 3:
                    outputImage.setImageResource(R.mipmap.output_4);
                    break;
            }
        }

    }
}
