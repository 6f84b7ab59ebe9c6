/*
 * Sets up the host activity's toolbar for a fragment. configure records the title string id and
 * whether the back and save buttons show, and setupToolbar then applies these to the activity's
 * toolbar views.
 */
package com.ralmenix.device_manager.androidapp.ui.profile;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;

public class ToolbarFragment extends Fragment {

    protected Toolbar toolbar;

    private ImageView saveButton;

    /**
     * 0 means not configured, and setupToolbar skips all its work until configure sets a nonzero
     * id.
     */
    private int titleResId = 0;

    private boolean showBackButton;

    private boolean showSaveButton;

    /**
     * Finds views in the host activity, so the activity's layout must hold toolbar, toolbar_title
     * and save, and the activity must be an AppCompatActivity.
     */
    public void setupToolbar() {
        if (titleResId != 0) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView titleText = (TextView) getActivity().findViewById(R.id.toolbar_title);
            titleText.setText(getResources().getString(titleResId));
            saveButton = (ImageView) getActivity().findViewById(R.id.save);

            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);

            if (showBackButton) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            if (showSaveButton) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the save icon but keeps its space in the layout.
                saveButton.setVisibility(View.INVISIBLE);
            }

            // The navigation icon finishes the whole host activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    public void configure(int txtResId, boolean showBackBtn, boolean showSaveBtn) {
        titleResId = txtResId;
        showBackButton = showBackBtn;
        showSaveButton = showSaveBtn;
    }
}
