/*
 * Lists the languages from R.array.languages with one selectable row. On save it stores the chosen
 * internal name under "app_language", applies the matching Locale to the resources configuration
 * and restarts the app from DeviceActivity. onItemClick only records selectedIndex and marks the
 * row in the adapter's shared check states; the save click does the rest. When the stored language
 * equals the one read at start, save only closes the page.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.LanguageAdapter;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingLanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView languageListView;// 语言列表
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();// 列表数据集合
	private LanguageAdapter languageAdapter;// 语言列表适配器
	private ImageView saveButton;// 保存按钮
	private int selectedIndex = -1;// 选中的列表索引
	private String currentLanguage = "";
	/**
	 * Internal names that are stored in the preference and matched by the save switch; position i
	 * pairs with entry i of R.array.languages.
	 */
	private List<String> languageNames;

	public void initViews() {
		configure(R.string.setting_language_title, true, true);
		currentLanguage = PreferenceUtils.getString(this, "app_language");
		initToolbar();
		languageListView = (ListView) findViewById(R.id.language_listview);
		String[] names = getResources().getStringArray(R.array.languages);
		languageNames = new ArrayList<String>();
		languageNames.add("Auto");
		languageNames.add("English");
		languageNames.add("Francais");
		languageNames.add("Deutsch");
		languageNames.add("Japanese");
		languageNames.add("Chinese");
		languageNames.add("Chinese_cn");
		languageNames.add("Korea");
		// The loop runs over the resource array, so that array must not have more entries than the
		// eight in languageNames, or get(i) throws.
		for (int i = 0; i < names.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Each row is a one-entry map from internal name to display name.
			map.put(languageNames.get(i), names[i]);
			items.add(map);
		}
		languageAdapter = new LanguageAdapter(this, items, languageNames);
		languageListView.setAdapter(languageAdapter);
		languageListView.setOnItemClickListener(this);

		saveButton = (ImageView) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no row picked, the stored value is kept, and the comparison below uses it.
				if (-1 != selectedIndex) {
					PreferenceUtils.putString(SettingLanguageActivity.this, "app_language", languageNames.get(selectedIndex));
				}

				String language = PreferenceUtils.getString(SettingLanguageActivity.this, "app_language");
				Resources resources = getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Configuration config = resources.getConfiguration();

				if (currentLanguage.equals(language)) {
					AppActivityManager.getInstance().finishActivity(SettingLanguageActivity.this);
					return;
				}
				switch (language) {
				case "Auto":
					// Auto takes the first system locale: from LocaleList on API 24 and up, and
					// from Locale.getDefault() before that.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						config.locale = LocaleList.getDefault().get(0);
					} else {
						config.locale = Locale.getDefault();
					}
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

				// A stored value outside the eight names changes nothing and leaves the page open.
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting_language);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		// Clearing every check state before marking the clicked position keeps one row checked at
		// a time.
		languageAdapter.clearCheckStates();
		LanguageAdapter.checkedStates.put(position, true);
		languageAdapter.notifyDataSetChanged();
	}

	private void restartApp() {
		// Sets the "restart" flag, finishes every activity tracked by AppActivityManager and
		// starts DeviceActivity, so screens are built again under the new locale.
		PreferenceUtils.putBoolean(this, "restart", true);
		AppActivityManager.getInstance().finishAll();
		startActivity(new Intent(this, DeviceActivity.class));
	}
}
