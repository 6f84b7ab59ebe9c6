/*
 * Draws a side panel of controller button icons and a joystick mode label from a SerialBlock
 * passed to updateState. Presses are reported to a NormalFragment found in the same activity.
 * bindViews has to find that fragment first, because every click and the startup event 3 go
 * through controllerCallback. updateState stores a joystick index for the current mode, and a
 * later press on the joystick image sends that index doubled.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.os.Bundle;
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

public class SideFunctionFragment extends android.support.v4.app.Fragment implements View.OnClickListener, OnControllerStateCallback {

    private View rootView;
    private ImageButton joystickButton;
    private ImageView joystickPressImage;
    private TextView joystickModelText;
    private int joystickIndex;
    private OnKeyPressCallback controllerCallback;
    private ImageView buttonFn, buttonSqu, buttonTri,
            buttonFork, buttonCir;

    public void bindViews() {
        // Scans every fragment in the activity. If there are several NormalFragment instances, the
        // last one found is used. At least one must exist, or controllerCallback is still null at
        // the call below.
        for (android.support.v4.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment != null && (fragment instanceof NormalFragment)) {
                controllerCallback = (OnKeyPressCallback) fragment;
            }
        }

        buttonFn = (ImageView) rootView.findViewById(R.id.button_fn);
        buttonFork = (ImageView) rootView.findViewById(R.id.button_fork);
        buttonCir = (ImageView) rootView.findViewById(R.id.button_cir);
        buttonSqu = (ImageView) rootView.findViewById(R.id.button_squ);
        buttonTri = (ImageView) rootView.findViewById(R.id.button_tri);

        joystickPressImage = (ImageView) rootView.findViewById(R.id.joystick_pressImg);
        joystickModelText = (TextView) rootView.findViewById(R.id.joystick_modelTV);
        joystickButton = (ImageButton) rootView.findViewById(R.id.button_joystick);

        buttonFn.setOnClickListener(this);
        buttonFork.setOnClickListener(this);
        buttonCir.setOnClickListener(this);
        buttonSqu.setOnClickListener(this);
        buttonTri.setOnClickListener(this);
        joystickPressImage.setOnClickListener(this);
        joystickButton.setOnClickListener(this);

        // Event 3 is sent only after every view and listener is set.
        controllerCallback.onKeyPress(3, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_side_function, null);
        }
        bindViews();
        return rootView;
    }

    @Override
    public void updateState(SerialBlock current, int type) {
        // Icons come from even indices of getAlpha(): 20 to 26 for the four buttons, and 28, 30 or
        // 32 for the joystick press. In mode 2 the array therefore needs at least 33 entries.
        buttonFork.setImageResource(AppUiUtils.getButtonDisplayResId(current.getAlpha()[20], type));
        buttonCir.setImageResource(AppUiUtils.getButtonDisplayResId(current.getAlpha()[22], type));
        buttonSqu.setImageResource(AppUiUtils.getButtonDisplayResId(current.getAlpha()[24], type));
        buttonTri.setImageResource(AppUiUtils.getButtonDisplayResId(current.getAlpha()[26], type));
        // index 9 holds the joystick mode
        switch (current.getEpsilon()[9]) {
            // Each mode pairs the stored index with the alpha slot at twice that index: 15 with
            // 30, 14 with 28, and 16 with 32.
            case 0:
                joystickModelText.setText("L-STICK");
                joystickIndex = 15;
                joystickPressImage.setImageResource(AppUiUtils.getButtonDisplayResId(current.getAlpha()[30], type));
                break;
            case 1:
                joystickModelText.setText("D-PAD");
                joystickIndex = 14;
                joystickPressImage.setImageResource(AppUiUtils.getButtonDisplayResId(current.getAlpha()[28], type));
                break;
            case 2:
                joystickModelText.setText("R-STICK");
                joystickIndex = 16;
                joystickPressImage.setImageResource(AppUiUtils.getButtonDisplayResId(current.getAlpha()[32], type));
                break;
            // Any other mode value keeps the label, icon and joystickIndex from the previous
            // update. Before the first update, joystickIndex is 0.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_fn:
                controllerCallback.onKeyPress(1, "fn");
                break;
            case R.id.button_squ:
                controllerCallback.onKeyPress(1, "squ");
                break;
            case R.id.button_tri:
                controllerCallback.onKeyPress(1, "tri");
                break;
            case R.id.button_fork:
                controllerCallback.onKeyPress(1, "fork");
                break;
            case R.id.button_cir:
                controllerCallback.onKeyPress(1, "cir");
                break;
            case R.id.joystick_pressImg:
                // Sends twice the stored index, for example 30 in L-STICK mode, which is the
                // getAlpha() slot whose icon this image shows. This is the only press that passes
                // a third argument.
                controllerCallback.onKeyPress(1, "joystick_pressImg", joystickIndex * 2);
                break;
            case R.id.button_joystick:
                controllerCallback.onKeyPress(1, "button_joystick");
                break;
            default:
                break;
        }
    }
}
