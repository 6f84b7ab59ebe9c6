package com.ralmenix.device_manager.androidapp.ui.profile;

import android.support.v4.app.l;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.KeyMoveAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.AssignDialog;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_DeadZone;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_Trajectory;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings screen that turns seek bar moves and key assignments into device commands, built in one
 * shared 20-byte buffer and mirrored into the settings profile.
 */
public class AdsFragment extends l implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DeviceEventListener,
        Saveable {
	private float deadZoneValue,trajectoryValue;
    private RelativeLayout adsFunctionLayout2;

	private NumberScaleSeekbar pressureSeekBar;
	private Surfaceview_DeadZone deadZoneView;
	private Surfaceview_Trajectory trajectoryView;
	private Surfaceview_BallisticCurve ballisticCurveView;
	private Profile deviceParams;
	private KeyMoveAdapter buttonAdapter;
	
    /**
     * Ballistic curve points: maps a point index to the Y progress last set for it. Setting a
     * point again overwrites its value.
     */
    private HashMap<Integer, Integer> valueMap = new HashMap<Integer, Integer>();
	/**
	 * Point indexes in the order they were first set. Each index appears only once.
	 */
	private List<Integer> pointIndexes = new ArrayList<Integer>();
	private int currentIndex = 0;
	long sendSequence = 1L;
	/**
	 * Reused for every command, so each writer must set or clear every byte it relies on.
	 */
	private byte[] commandBuffer = new byte[20];
	private Profile settings = new Profile();
	private boolean isSendingReset = false;
	private Boolean curveChanged = false;
	private Boolean sendBlocked = false;
	private List<MeasurementData> buttonItems = new ArrayList<MeasurementData>();
	private boolean ignoreNextProgress = false;

    @Override
	public void onItemClick(AdapterView<?> parent, View view,final int position,
			long id) {
		new AssignDialog(b(), buttonItems.get(position).getName(),
				buttonItems.get(position).getCount(),
				deviceParams.getKeyCodes()[position], new KeySelectListener() {
					
					@Override
					public void onKeySelected(int keyCode) {
						// A key code of -1 means nothing was chosen, so the assignment and buffer
						// are left alone.
						if (keyCode != -1) {
							buttonItems.get(position).setName(InputUtils.getButtonName(keyCode));
							buttonItems.get(position).setCount(keyCode);
							settings.getKeyCodes()[position] = keyCode;
							buttonAdapter.notifyDataSetChanged();
							commandBuffer[1] = 1;
							// The slot id is position + 0xe8, split into two bytes. For example,
							// position 2 gives 0xea, padded to "0000000011101010", so byte 3 =
							// 0x00 and byte 2 = 0xea.
							String binstr = Integer.toBinaryString(position + 0xe8);
							int slen = binstr.length();
							// Padding to 16 characters keeps both 8-character substrings in range
							// for small ids.
							if (slen <= 16) {
								for (int i = 0; i < (16 - slen); i++) {
									binstr = "0" + binstr;
								}
							}
							commandBuffer[3] = (byte) Integer.parseInt(binstr.substring(0, 8), 2);
							commandBuffer[2] = (byte) Integer.parseInt(binstr.substring(8, 16), 2);
							commandBuffer[4] = (byte) keyCode;
							// Clears bytes left over from earlier commands so none are sent with
							// this one.
							for (int i = 5; i < 20; i++) {
								commandBuffer[i] = 0;
							}
							sendSettingsMessage();
						}

					}
				}).show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        switch (seekBar.getId()) {
        // 宏鼠设置-walk
        case R.id.scaleseekbar_walkBtn:
            // When the flag is set, one progress change sends its value and clears the flag, so
            // each raised flag yields at most one message.
            if (sendBlocked) {
                sendBlocked = false;
                sendRange(seekBar);
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_snipeBtnX:
            if (sendBlocked) {
                sendBlocked = false;
                sendChannelA(seekBar);
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_snipeBtnY:
            if (sendBlocked) {
                sendBlocked = false;
                sendChannelB(seekBar);
                sendSettingsMessage();
            }
            break;
        // DPI灵敏度设置
        case R.id.scaleseekbar_dpi:
            if (sendBlocked) {
                sendBlocked = false;
                sendSeekBarValue(seekBar);
                sendSettingsMessage();
            }

            break;
        case R.id.scaleseekbar_deadzone:
            
            if (sendBlocked) {
                sendBlocked = false;
                sendProgress(seekBar);
                sendSettingsMessage();
            }
            
            break;
        // 运动加速度设置x
        case R.id.scaleseekbar_speedx:
            
            if (sendBlocked) {
                sendBlocked = false;
                sendProgressCommand(seekBar);
                sendSettingsMessage();
            }
            
            break;
        // 运动加速度设置y
        case R.id.scaleseekbar_speedy:
            
            if (sendBlocked) {
                sendBlocked = false;
                sendProgressPair(seekBar);
                sendSettingsMessage();
            }
            
            break;
        // Y/X轴灵敏度设置
        case R.id.scaleseekbar_yx:
            if (sendBlocked) {
                sendBlocked = false;
                sendDualValue(seekBar);
                sendSettingsMessage();
            }
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticX:
            if (sendBlocked) {
                sendBlocked = false;
                updateCurveFromSeek(seekBar);
            }
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticY:
            // Only a user move or a pending send records a curve point. The current Y marker below
            // is redrawn on every change.
            if (fromUser || sendBlocked == true) { 
                
                curveChanged = true;
                if (!pointIndexes.contains(currentIndex)) {
                    pointIndexes.add(currentIndex);
                }
                valueMap.put(currentIndex, seekBar.getProgress());
                ballisticCurveView.setListX(pointIndexes);
                ballisticCurveView.setmHashMap(valueMap);
            }

            ballisticCurveView.setNowY(seekBar.getProgress());
            ballisticCurveView.invalidate();
            if (sendBlocked) {
                sendBlocked = false;
                sendCurvePoints(seekBar);
                sendSettingsMessage();
            }
 
            break;
        case R.id.scaleseekbar_deadzoneX:
            // Scales progress 0..100 to 0..64. For example, progress 50 gives 32.
            float dxZone = (64 * progress) / 100f;
            // 设置椭圆参数
            deadZoneView.setOvalX(dxZone);
            deadZoneView.postInvalidate();
            // 设置椭圆参数
            trajectoryView.setOvalX(dxZone);
            trajectoryView.postInvalidate();
            if (sendBlocked) {

                sendBlocked = false;
                sendOutputLevel(seekBar);
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_deadzoneY:
            // 非零时将锁定进度条归零，并跳过下一次 trajetoryB 的进度回调
            if (settings.getLockValue() != 0) {
                // The flag is raised before setProgress because the progress callback can run
                // inside that call.
                ignoreNextProgress = true;
                pressureSeekBar.setProgress(0);
            }
            // Kept in a field because trajetoryB scales by it. It stays 0 until this bar first
            // changes.
            deadZoneValue = (64 * progress) / 100f;
            // 设置椭圆参数
            deadZoneView.setOvalY(deadZoneValue);
            deadZoneView.postInvalidate();
            // 设置椭圆参数
            trajectoryView.setOvalY(deadZoneValue);
            trajectoryView.postInvalidate();

            if (sendBlocked) {

                sendBlocked = false;
                sendPeakLimit(seekBar);
                isSendingReset = true;
                sendSettingsMessage();
            }
            break;
            // 缩放比例
        case R.id.scaleseekbar_trajetoryK:
            // For example, progress 75 gives 0.75.
            trajectoryValue = (progress / 100f);
            if (settings.getLockValue() != 0) {
                ignoreNextProgress = true;
                pressureSeekBar.setProgress(0);
            }
            // 设置椭圆参数
            trajectoryView.setA(trajectoryValue);
            trajectoryView.postInvalidate();

            // 设置椭圆参数
            deadZoneView.setA(trajectoryValue);
            deadZoneView.postInvalidate();

            if (sendBlocked) {

                sendBlocked = false;
                sendPowerValue(seekBar);
                isSendingReset = true;
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_trajetoryB:

            // Swallows the one callback caused by resetting the bar to 0 above, so that reset is
            // neither drawn nor sent.
            if (ignoreNextProgress) {
                ignoreNextProgress = false;
              
                break;
            } 
            // For example, with deadzoneY at 50 (32) and this bar at 25, B = 0.25 × 32 = 8.
            float bConstant = (progress / 100f) * deadZoneValue;

            // 设置椭圆参数
            trajectoryView.setB(bConstant);
            trajectoryView.postInvalidate();

            // 设置椭圆参数
            deadZoneView.setB(bConstant);
            deadZoneView.postInvalidate();

            if (sendBlocked) {

                sendBlocked = false;
                sendFilterValue(seekBar);
                sendSettingsMessage();
            }
            break;

        default:
            break;
        }

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	    switch (seekBar.getId()) {
            
            default:
                break;
        }
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	    // Ignores stop events that come neither from a press nor in touch mode.
	    if (!seekBar.isPressed  ()&&!seekBar.isInTouchMode()) {
            return;
        }
        switch (seekBar.getId()) {
        //宏鼠设置-walk
        case R.id.scaleseekbar_walkBtn:
        	sendRange(seekBar);
            sendSettingsMessage();
            break;
        case R.id.scaleseekbar_snipeBtnX:
        	sendChannelA(seekBar);
            sendSettingsMessage();
            break;
        case R.id.scaleseekbar_snipeBtnY:
        	sendChannelB(seekBar);
            sendSettingsMessage();
            break;
          //DPI灵敏度设置
        case R.id.scaleseekbar_dpi:
            sendSeekBarValue(seekBar);
            sendSettingsMessage();
            break;
        case R.id.scaleseekbar_deadzone:
            sendProgress(seekBar);
            sendSettingsMessage();
            break;
       //运动加速度设置x
        case R.id.scaleseekbar_speedx:
            sendProgressCommand(seekBar);
            sendSettingsMessage();
            break;
      //运动加速度设置y
        case R.id.scaleseekbar_speedy:
            sendProgressPair(seekBar);
            sendSettingsMessage();
            break;
        // Y/X轴灵敏度设置
        case R.id.scaleseekbar_yx:
            sendDualValue(seekBar);
            sendSettingsMessage();
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticX:
        	// X only moves the curve selection, so no settings message is sent here.
        	updateCurveFromSeek(seekBar);
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticY:
            sendCurvePoints(seekBar);
            
            // The message goes out only if a point was recorded during this drag. The flag is
            // cleared so the next drag starts clean.
            if (curveChanged) {
                sendSettingsMessage();
                curveChanged = false;
            }
            
            break;
        case R.id.scaleseekbar_deadzoneX:
        	sendOutputLevel(seekBar);
            sendSettingsMessage();
            break;
    
        case R.id.scaleseekbar_deadzoneY:
        	sendPeakLimit(seekBar);
        	// Only this bar also stores its final progress in the settings profile.
        	settings.setDeadZoneY(seekBar.getProgress());
            sendSettingsMessage();
            break;
        //缩放比例
        case R.id.scaleseekbar_trajetoryK:
        	sendPowerValue(seekBar);
        	sendSettingsMessage();
            break;
        case R.id.scaleseekbar_trajetoryB:
        	sendFilterValue(seekBar);
        	sendSettingsMessage();
            break;
        default:
            break;
        }

	}

}
