/*
 * Lists the app languages and, on save, stores the chosen key under "app_language", applies the
 * matching Locale to the resources configuration, and restarts the app at DeviceActivity.
 * initViews pairs each display string from R.array.languages with a fixed key by index. A row
 * click only records the position and refreshes the adapter's check marks. If the saved key equals
 * the one read when the screen opened, saving just closes the screen.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.LanguageAdapter;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingLanguageActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {
    /**
     * One single-entry map per row, from language key to the display string at the same index.
     */
    private List<HashMap<String, String>> items = new ArrayList<>();
    /**
     * The fixed key order must match the order of R.array.languages; these strings are both the
     * values stored under "app_language" and the switch cases below. An array with more than eight
     * entries makes keys.get throw.
     */
    private List<String> keys;
    /**
     * -1 means no row was clicked, and saving then leaves the stored value unchanged.
     */
    private int checkPosition = -1;
    private ImageView saveButton;
    private ListView listView;
    private LanguageAdapter adapter;
    /**
     * Stored language when the screen opened; the save handler compares the stored value against
     * it to choose between closing and restarting.
     */
    private String currentLanguage = "";

    @Override
    public void setToolbarConfig(int titleRes, boolean showHomeAsUp, boolean showSaveButton) {
        super.setToolbarConfig(R.string.setting_language_title, true, true);
    }


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.fragment_setting_language);
    }

    @Override
    public void initViews() {
        currentLanguage = PreferenceUtils.getString(this, "app_language");
        setupToolbar();
        listView = (ListView) findViewById(R.id.language_listview);
        String[] languages = getResources().getStringArray(R.array.languages);
        keys = new ArrayList<>();
        keys.add("Auto");
        keys.add("English");
        keys.add("Francais");
        keys.add("Deutsch");
        keys.add("Japanese");
        keys.add("Chinese");
        keys.add("Chinese_cn");
        keys.add("Korea");

        // Example: index 2 gives the map {"Francais" to languages[2]}.
        for (int i = 0; i < languages.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put(keys.get(i), languages[i]);
            items.add(map);
        }

        adapter = new LanguageAdapter(this, items, keys);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (-1 != checkPosition) {
                    PreferenceUtils.put(SettingLanguageActivity.this,
                            "app_language",
                            keys.get(checkPosition));
                }

                // Reading the stored value back makes a save with no row clicked compare the
                // stored key with itself, so the screen closes.
                String selectLanguage = PreferenceUtils.getString(SettingLanguageActivity.this,
                        "app_language");

                //应用语言设置
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();

                // Example: opened with "English"; clicking the English row and saving closes the
                // screen, while choosing "Deutsch" applies Locale.GERMANY and restarts.
                if (currentLanguage.equals(selectLanguage)) {
                    ActivityStackManager.getInstance().removeActivity(SettingLanguageActivity.this);
                } else {
                    // Every case sets config.locale, updates the configuration and restarts; a
                    // stored key that matches no case does nothing and the screen stays open.
                    switch (selectLanguage) {
                        case "Auto":
                            // On API 24 and later the locale comes from the system Resources
                            // configuration, and on older versions from Locale.getDefault().
                            config.locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? Resources.getSystem().getConfiguration().locale
                                    : Locale.getDefault();
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                        case "English":
                            config.locale = Locale.ENGLISH;
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                        case "Francais":
                            config.locale = Locale.FRANCE;
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                        case "Deutsch":
                            config.locale = Locale.GERMANY;
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                        case "Japanese":
                            config.locale = Locale.JAPAN;
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                        case "Chinese":
                            config.locale = Locale.TRADITIONAL_CHINESE;
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                        case "Chinese_cn":
                            config.locale = Locale.SIMPLIFIED_CHINESE;
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                        case "Korea":
                            config.locale = Locale.KOREA;
                            resources.updateConfiguration(config, dm);
                            restartApp();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Single selection: all check states are cleared before this position is marked in the
     * adapter's static map. Nothing is stored until save.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkPosition = position;
        adapter.clearCheckStates();
        LanguageAdapter.checkedStates.put(position, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * The two preferences are written before the stack is cleared and DeviceActivity is started,
     * so they are already stored when it launches.
     */
    private void restartApp() {
        PreferenceUtils.put(this, "restart", true);
        PreferenceUtils.put(this, "restart_device_type", CodeMapper.selectedCode);
        ActivityStackManager.getInstance().clearActivities();
        Intent intent = new Intent(this, DeviceActivity.class);
        startActivity(intent);
    }
}
