/*
 * Shows a row of remappable buttons whose labels and tags come from a key array that the host
 * activity pushes through updateKeys, and reports presses back to that activity. onCreateView
 * inflates the layout once and then calls bindViews, which wires the buttons and sends event 3 to
 * the activity. updateKeys writes to the button fields, so bindViews must have run before it is
 * called. Each press sends event 1 with a short name and the two-int tag stored by the last
 * updateKeys.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.MarqueeButton;
import com.ralmenix.device_manager.newapp.listener.KeyEventListener;
import com.ralmenix.device_manager.newapp.listener.KeyPage;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class KeyboardFunctionFragment extends android.support.v4.app.Fragment implements View.OnClickListener, KeyPage {

    private View rootView;
    private MarqueeButton buttonFn, buttonSqu, buttonTri,
            buttonFork, buttonCir;

    private KeyEventListener keyboardCallback;

    public void bindViews() {
        // The object returned by getActivity() must implement KeyEventListener, or this cast throws.
        keyboardCallback = (KeyEventListener) getActivity();

        buttonFn = (MarqueeButton) rootView.findViewById(R.id.button_fn);
        buttonFork = (MarqueeButton) rootView.findViewById(R.id.button_fork);
        buttonCir = (MarqueeButton) rootView.findViewById(R.id.button_cir);
        buttonSqu = (MarqueeButton) rootView.findViewById(R.id.button_squ);
        buttonTri = (MarqueeButton) rootView.findViewById(R.id.button_tri);
        buttonFn.setOnClickListener(this);
        buttonFork.setOnClickListener(this);
        buttonCir.setOnClickListener(this);
        buttonSqu.setOnClickListener(this);
        buttonTri.setOnClickListener(this);

        // This runs only after all five buttons are found and wired, so if the activity calls
        // updateKeys from here it does not hit null fields.
        keyboardCallback.onKeyEvent(3, "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation, so later calls reuse it and only look up the
        // buttons and set their listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_side_function_keyboard, null);
        }
        bindViews();
        return rootView;
    }

    @Override
    public void updateKeys(int[] current, int type) {
        // Each button reads two consecutive ints: fork takes current[20] and current[21], and tri
        // takes current[26] and current[27]. The array must therefore hold at least 28 entries.
        buttonFork.setText(AppUiUtils.getKeyName(new int[]{current[20], current[21]}));
        buttonCir.setText(AppUiUtils.getKeyName(new int[]{current[22], current[23]}));
        buttonSqu.setText(AppUiUtils.getKeyName(new int[]{current[24], current[25]}));
        buttonTri.setText(AppUiUtils.getKeyName(new int[]{current[26], current[27]}));
        // The tag keeps the same raw pair, so onClick can forward the values rather than the
        // displayed name.
        buttonFork.setTag(new int[]{current[20], current[21]});
        buttonCir.setTag(new int[]{current[22], current[23]});
        buttonSqu.setTag(new int[]{current[24], current[25]});
        buttonTri.setTag(new int[]{current[26], current[27]});
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // buttonFn has this listener but no case here, so its clicks fall to default and send
        // nothing.
        switch (view.getId()) {
            case R.id.button_squ:
                keyboardCallback.onKeyEvent(1, "squ", buttonSqu.getTag());
                break;
            case R.id.button_tri:
                keyboardCallback.onKeyEvent(1, "tri", buttonTri.getTag());
                break;
            case R.id.button_fork:
                keyboardCallback.onKeyEvent(1, "fork", buttonFork.getTag());
                break;
            case R.id.button_cir:
                keyboardCallback.onKeyEvent(1, "cir", buttonCir.getTag());
                break;
            default:
                break;
        }
    }
}
