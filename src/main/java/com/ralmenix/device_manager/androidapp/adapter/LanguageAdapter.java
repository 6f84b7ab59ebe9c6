/*
 * Adapter for a radio-button language list. items and keys are parallel lists: row i shows
 * items.get(i).get(keys.get(i)), and keys.get(i) is the value compared with the saved app_language
 * preference. Each row's checked state lives in the static checkedStates map keyed by position.
 * The constructor seeds that map from the preference, and clearCheckStates sets every entry to
 * false. Because the map is static, all instances share it, and building a new adapter overwrites
 * the states of any other.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;
    private List<String> keys;
    public static HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    public LanguageAdapter(Context context, List<HashMap<String, String>> items, List<String> keys) {
        this.context = context;
        this.items = items;
        this.keys = keys;
        this.inflater = LayoutInflater.from(context);
        initCheckStates();
    }

    public void initCheckStates() {
        checkedStates.clear();
        for (int i = 0; i < items.size(); i++) {
            // The preference is read again on each pass, but the value is the same for every
            // position.
            String appLanguage = PreferenceUtils.getString(context, "app_language");
            // With no saved language the first entry is selected
            if (StringUtils.isEmpty(appLanguage)) {
                if (i == 0) {
                    checkedStates.put(i, true);
                } else {
                    checkedStates.put(i, false);
                }
            } else {
                // For example, keys ["en", "fr"] with "fr" saved checks position 1 only. A saved
                // value that matches no key leaves every row unchecked.
                if (keys.get(i).equals(appLanguage))
                    checkedStates.put(i, true);
                else {
                    checkedStates.put(i, false);
                }
            }
        }
    }

    public void clearCheckStates() {
        checkedStates.clear();
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position).get(keys.get(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_item, null);
            h = new LanguageHolder();
            convertView.setTag(h);
        } else {
            h = (LanguageHolder) convertView.getTag();
        }

        h.languageText = (TextView) convertView.findViewById(R.id.language);
        h.radioButton = (RadioButton) convertView.findViewById(R.id.language_radio);
        h.languageText.setText(items.get(position).get(keys.get(position)));
        // The Boolean is unboxed, so this position needs a map entry. Both state methods add one
        // entry per item, so they must run again if the item list grows.
        h.radioButton.setChecked(checkedStates.get(position));

        return convertView;
    }

    public class LanguageHolder {
        TextView languageText;
        RadioButton radioButton;
    }
}
