/*
 * Shows five MarqueeButtons whose labels and tags come from pairs of entries in an int array, and
 * reports clicks to the hosting activity's KeyEventListener. onCreateView inflates the layout once
 * and reuses it, then runs prepare and initButtons. initButtons binds the callback and click
 * listeners, then sends event code 2. updateKeys fills the labels and tags, so it needs the button
 * fields that initButtons sets. Until updateKeys has run, a click passes a null tag.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.MarqueeButton;
import com.ralmenix.device_manager.newapp.listener.KeyEventListener;
import com.ralmenix.device_manager.newapp.listener.KeyPage;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class SideKeyboardFragment extends Fragment implements View.OnClickListener, KeyPage
{
    /**
     * Kept across onCreateView calls, so the layout is inflated only the first time and the same
     * view is returned afterwards.
     */
    private View rootView;
    private MarqueeButton fnButton;
    private MarqueeButton forkButton;
    private MarqueeButton cirButton;
    private MarqueeButton squButton;
    private MarqueeButton triButton;

    /**
     * Taken from getActivity() on every initButtons call; it receives code 2 once per view setup
     * and code 0 for each click.
     */
    private KeyEventListener callback;

    public void initButtons()
    {
        // Whatever getActivity() returns must implement KeyEventListener, or this cast throws.
        callback = (KeyEventListener) getActivity();

        fnButton = (MarqueeButton)rootView.findViewById(R.id.button_fn);
        forkButton = (MarqueeButton)rootView.findViewById(R.id.button_fork);
        cirButton = (MarqueeButton)rootView.findViewById(R.id.button_cir);
        squButton = (MarqueeButton)rootView.findViewById(R.id.button_squ);
        triButton = (MarqueeButton)rootView.findViewById(R.id.button_tri);

        // 设置监听
        fnButton.setOnClickListener(this);
        forkButton.setOnClickListener(this);
        cirButton.setOnClickListener(this);
        squButton.setOnClickListener(this);
        triButton.setOnClickListener(this);

        // Code 2 with empty name and data is sent on every onCreateView, after all five listeners
        // are attached.
        callback.onKeyEvent(2, "", "");
    }

    public void prepare()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_side_normal_keyboard, null);
        }

        prepare();
        initButtons();

        return rootView;
    }

    /**
     * data must hold at least 14 entries; this method reads indices 4 to 13 in pairs, leaves 0 to
     * 3 unused and ignores state. For example, the fork button reads data[4] and data[5].
     */
    @Override
    public void updateKeys(int[] data, int state)
    {
        fnButton.setText(AppUiUtils.getKeyName(new int[]{data[12], data[13]}));
        forkButton.setText(AppUiUtils.getKeyName(new int[]{data[4], data[5]}));
        cirButton.setText(AppUiUtils.getKeyName(new int[]{data[6], data[7]}));
        squButton.setText(AppUiUtils.getKeyName(new int[]{data[8], data[9]}));
        triButton.setText(AppUiUtils.getKeyName(new int[]{data[10], data[11]}));

        // Each button's tag holds the same two-entry pair as its label, so onClick can hand the
        // pair back without keeping the array.
        fnButton.setTag(new int[]{data[12], data[13]});
        forkButton.setTag(new int[]{data[4], data[5]});
        cirButton.setTag(new int[]{data[6], data[7]});
        squButton.setTag(new int[]{data[8], data[9]});
        triButton.setTag(new int[]{data[10], data[11]});
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // Each button reports code 0, a fixed name string and its stored pair.
        switch (v.getId())
        {
            case R.id.button_fn:
                callback.onKeyEvent(0, "fn", fnButton.getTag());
                break;

            case R.id.button_squ:
                callback.onKeyEvent(0, "squ", squButton.getTag());
                break;

            case R.id.button_tri:
                callback.onKeyEvent(0, "tri", triButton.getTag());
                break;

            case R.id.button_fork:
                callback.onKeyEvent(0, "fork", forkButton.getTag());
                break;

            case R.id.button_cir:
                callback.onKeyEvent(0, "cir", cirButton.getTag());
                break;
        }
    }
}
