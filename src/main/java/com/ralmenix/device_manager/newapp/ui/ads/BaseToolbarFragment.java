/*
 * Gives fragments a layout chosen by the subclass and a toolbar that belongs to the host activity.
 * onCreateView asks initLayout for layoutResId, inflates it and calls initViews only on the first
 * pass, then hands the stored title and flags to setToolbarConfig and applies them in
 * setupToolbar. Subclasses override setToolbarConfig to force their own values, so the fields are
 * set just before setupToolbar reads them. initData runs later, from onActivityCreated, after the
 * views are wired.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public abstract class BaseToolbarFragment extends Fragment {
    /**
     * The actual content view from which views will be derived.
     */
    protected View rootView;
    /**
     * ToolBar
     */
    protected Toolbar toolbar;
    /**
     * 根布局id
     */
    protected int layoutResId;

    /**
     * 标题
     */
    private int titleResId = 0;
    /**
     * 是否显示返回键
     */
    private boolean showBack;
    /**
     * 是否显示保存键
     */
    private boolean showSave;

    /**
     * Save icon from the activity's toolbar; setupToolbar either shows it or hides it while
     * keeping its space.
     */
    private ImageView saveButton;

    /**
     * Sets the root layout id.
     */
    protected abstract void initLayout();

    /**
     * Instantiates and data bindings the UI elements used within the details layout.
     */
    protected abstract void initViews();

    public void initData(){}

    /**
     * 设置ToolBar
     */
    public void setupToolbar() {
        // A title of 0 skips all toolbar work, leaving toolbar and saveButton null.
        if (titleResId != 0) {
            // Toolbar views are looked up through getActivity(), not rootView, so they must exist outside
            // this fragment's own layout.
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView textView = (TextView) getActivity().findViewById(R.id.toolbar_title);
            textView.setText(getResources().getString(titleResId));
            saveButton = (ImageView) getActivity().findViewById(R.id.save);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (showBack) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            if (showSave) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.INVISIBLE);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        AppUiUtils.applyAppLanguage(getContext());
        initLayout();
        // rootView is kept when the fragment's view is recreated, so the layout is inflated and
        // initViews wired once per instance, and later calls return the same view. Inflating with
        // a null parent means the root's layout params from XML are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(layoutResId, null);
            initViews();
        }
        // Feeding the fields back in changes nothing in this class, but a subclass override
        // replaces them, which is how its title and button flags reach setupToolbar.
        setToolbarConfig(titleResId, showBack, showSave);
        setupToolbar();
        return rootView;
    }

    /**
     * 配置ToolBar
     *
     * @param titleId
     * @param isShow
     * @param isShowSave
     */
    public void setToolbarConfig(int titleId, boolean isShow, boolean isShowSave) {
        titleResId = titleId;
        showBack = isShow;
        showSave = isShowSave;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
