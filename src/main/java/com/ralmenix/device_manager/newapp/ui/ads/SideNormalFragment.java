/*
 * Shows one side of a controller as image views and reports taps on them to an OnKeyPressCallback.
 * The views are five face buttons, a joystick press image, four d-pad directions, a touchpad image
 * with four touchpad buttons, and a joystick button. onCreateView inflates the layout once, then
 * initViews finds the callback, binds all listeners and sends code 2. updateState sets every image
 * from a SerialBlock and the given state. It also picks touchpad visibility from the state, and
 * joystickMode and its label from the block version. onClick then sends a name per view, plus a
 * number derived from joystickMode for the joystick press.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.listener.OnControllerStateCallback;
import com.ralmenix.device_manager.newapp.listener.OnKeyPressCallback;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import java.util.List;

/**
 * Side 普通类型的布局
 */
public class SideNormalFragment extends Fragment implements View.OnClickListener, OnControllerStateCallback
{
    private View rootView;
    private ImageView fnButton;
    private ImageView forkButton;
    private ImageView cirButton;
    private ImageView squButton;
    private ImageView triButton;
    private ImageView joystickPressImage;
    private ImageView dpadUp;
    private ImageView dpadDown;
    private ImageView dpadLeft;
    private ImageView dpadRight;
    private ImageView touchpadImage;
    private ImageView touchpadButton1;
    private ImageView touchpadButton2;
    private ImageView touchpadButton3;
    private ImageView touchpadButton4;
    private TextView joystickModelText;
    private ImageButton joystickButton;

    /**
     * Set by updateState to 2, 1 or 3 for block versions 0, 1 and 2, and 0 before any of those is
     * seen. Doubled, it equals the epsilon index used for the joystick image: version 2 gives mode
     * 3, which reads epsilon[6].
     */
    private int joystickMode;

    // callback to handle button click
    private OnKeyPressCallback callback;

    /**
     *  显示触摸板图片，隐藏四个触摸板按钮
     */
    private void showTouchpad()
    {
        touchpadImage.setVisibility(View.VISIBLE);
        touchpadButton1.setVisibility(View.GONE);
        touchpadButton2.setVisibility(View.GONE);
        touchpadButton3.setVisibility(View.GONE);
        touchpadButton4.setVisibility(View.GONE);
    }

    /**
     * The reverse of showTouchpad, so at any time either the single touchpad image or the four
     * touchpad buttons are visible.
     */
    private void hideTouchpad()
    {
        touchpadImage.setVisibility(View.GONE);
        touchpadButton1.setVisibility(View.VISIBLE);
        touchpadButton2.setVisibility(View.VISIBLE);
        touchpadButton3.setVisibility(View.VISIBLE);
        touchpadButton4.setVisibility(View.VISIBLE);
    }

    public void initViews()
    {
        // get button click callback implementation
        List<Fragment> parentFrgs = getActivity().getSupportFragmentManager().getFragments();
        // Null entries are skipped. If several NormalFragments are present, the last one in list
        // order wins. The cast throws ClassCastException unless that fragment implements
        // OnKeyPressCallback.
        for (Fragment frg : parentFrgs)
        {
            if (frg != null)
            {
                if (frg instanceof NormalFragment)
                {
                    callback = (OnKeyPressCallback)frg;
                }
            }
        }

        fnButton = (ImageView)rootView.findViewById(R.id.button_fn);
        forkButton = (ImageView)rootView.findViewById(R.id.button_fork);
        cirButton = (ImageView)rootView.findViewById(R.id.button_cir);
        squButton = (ImageView)rootView.findViewById(R.id.button_squ);
        triButton = (ImageView)rootView.findViewById(R.id.button_tri);
        joystickPressImage = (ImageView)rootView.findViewById(R.id.joystick_pressImg);
        dpadUp = (ImageView)rootView.findViewById(R.id.dpad_up);
        dpadDown = (ImageView)rootView.findViewById(R.id.dpad_down);
        dpadLeft = (ImageView)rootView.findViewById(R.id.dpad_left);
        dpadRight = (ImageView)rootView.findViewById(R.id.dpad_right);
        touchpadImage = (ImageView)rootView.findViewById(R.id.touchpadImg);
        touchpadButton1 = (ImageView)rootView.findViewById(R.id.button_touchpad_1);
        touchpadButton2 = (ImageView)rootView.findViewById(R.id.button_touchpad_2);
        touchpadButton3 = (ImageView)rootView.findViewById(R.id.button_touchpad_3);
        touchpadButton4 = (ImageView)rootView.findViewById(R.id.button_touchpad_4);

        joystickModelText = (TextView)rootView.findViewById(R.id.joystick_modelTV);
        joystickButton = (ImageButton)rootView.findViewById(R.id.button_joystick);

        // 设置监听
        fnButton.setOnClickListener(this);
        forkButton.setOnClickListener(this);
        cirButton.setOnClickListener(this);
        squButton.setOnClickListener(this);
        triButton.setOnClickListener(this);
        joystickPressImage.setOnClickListener(this);
        dpadUp.setOnClickListener(this);
        dpadDown.setOnClickListener(this);
        dpadLeft.setOnClickListener(this);
        dpadRight.setOnClickListener(this);
        touchpadImage.setOnClickListener(this);
        touchpadButton1.setOnClickListener(this);
        touchpadButton2.setOnClickListener(this);
        touchpadButton3.setOnClickListener(this);
        touchpadButton4.setOnClickListener(this);
        joystickButton.setOnClickListener(this);

        // Code 2 with an empty name is sent once per onCreateView, after every listener is
        // attached.
        callback.onKeyPress(2, "");
    }

    public void prepare()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated only on the first call; later calls reuse it and rerun initViews on
        // the same views.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_side_normal, null);
        }

        prepare();
        initViews();

        return rootView;
    }

    @Override
    public void updateState(SerialBlock block, int state)
    {
        // State 0 shows the touchpad image, while 8 and 16 show the four touchpad buttons. Any
        // other state leaves visibility as the last call set it.
        switch (state)
        {
            case 0:
                showTouchpad();
                break;

            case 8:
                hideTouchpad();
                break;

            case 16:
                hideTouchpad();
                break;
        }

        // The face-button images read the even alpha indices 4 to 12. These are the first entries
        // of the pairs that SideKeyboardFragment.updateKeys reads for the same buttons.
        fnButton.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[12], state));
        forkButton.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[4], state));
        cirButton.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[6], state));
        squButton.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[8], state));
        triButton.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[10], state));

        // For a version other than 0, 1 or 2, the label, joystickMode and joystick press image all
        // keep their values from the previous call.
        switch (block.getVersion())
        {
            case 0:
                joystickModelText.setText("L-STICK");
                joystickMode = 2;
                joystickPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(block.getEpsilon()[4], state));
                break;

            case 1:
                joystickModelText.setText("D-PAD");
                joystickMode = 1;
                joystickPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(block.getEpsilon()[2], state));
                break;

            case 2:
                joystickModelText.setText("R-STICK");
                joystickMode = 3;
                joystickPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(block.getEpsilon()[6], state));
                break;
        }

        // The d-pad images read the even delta indices 0, 2, 4 and 6, in the order up, down, left,
        // right.
        dpadUp.setImageResource(AppUiUtils.getMappingDrawableRes(block.getDelta()[0], state));
        dpadDown.setImageResource(AppUiUtils.getMappingDrawableRes(block.getDelta()[2], state));
        dpadLeft.setImageResource(AppUiUtils.getMappingDrawableRes(block.getDelta()[4], state));
        dpadRight.setImageResource(AppUiUtils.getMappingDrawableRes(block.getDelta()[6], state));

        // The touchpad images read even alpha indices 46 to 54, so getAlpha() must return at least
        // 55 entries.
        touchpadImage.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[46], state));
        touchpadButton1.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[48], state));
        touchpadButton2.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[50], state));
        touchpadButton3.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[52], state));
        touchpadButton4.setImageResource(AppUiUtils.getMappingDrawableRes(block.getAlpha()[54], state));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // Every view reports code 0 and its own name string. Only the joystick press also passes a
        // number.
        switch (v.getId())
        {
            case R.id.button_touchpad_2:
                callback.onKeyPress(0, "button_touchpad_2");
                break;

            case R.id.button_touchpad_1:
                callback.onKeyPress(0, "button_touchpad_1");
                break;

            case R.id.button_touchpad_4:
                callback.onKeyPress(0, "button_touchpad_4");
                break;

            case R.id.button_touchpad_3:
                callback.onKeyPress(0, "button_touchpad_3");
                break;

            case R.id.button_fn:
                callback.onKeyPress(0, "fn");
                break;

            case R.id.button_squ:
                callback.onKeyPress(0, "squ");
                break;

            case R.id.button_tri:
                callback.onKeyPress(0, "tri");
                break;

            case R.id.button_fork:
                callback.onKeyPress(0, "fork");
                break;

            case R.id.button_cir:
                callback.onKeyPress(0, "cir");
                break;

            case R.id.dpad_left:
                callback.onKeyPress(0, "dpad_left");
                break;

            case R.id.dpad_right:
                callback.onKeyPress(0, "dpad_right");
                break;

            case R.id.dpad_up:
                callback.onKeyPress(0, "dpad_up");
                break;

            case R.id.dpad_down:
                callback.onKeyPress(0, "dpad_down");
                break;

            case R.id.joystick_pressImg:
                // joystickMode * 2 matches the epsilon index of the current joystick image; for
                // example, version 0 gives mode 2, which sends 4.
                callback.onKeyPress(0, "joystick_pressImg", joystickMode * 2);
                break;

            case R.id.touchpadImg:
                callback.onKeyPress(0, "touchpadImg");
                break;

            case R.id.button_joystick:
                callback.onKeyPress(0, "button_joystick");
                break;
        }
    }
}
