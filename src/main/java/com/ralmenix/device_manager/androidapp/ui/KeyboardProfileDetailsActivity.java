/*
 * Shows a keyboard profile's name and opens two screens from it: a name editor started for a
 * result, and a game settings screen. The name shown first comes from the launching intent's
 * "name" extra. Once the editor returns a name, it is kept in profileName and sent to both screens
 * in place of the intent's name.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

public class KeyboardProfileDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout nameLayout;
    private RelativeLayout settingLayout;
    private TextView nameText;
    /**
     * Empty until the name editor returns a name. While it is empty, clicks pass on the launching
     * intent's name.
     */
    private String profileName = "";

    public void initViews() {
        configure(R.string.profile_detail_title, true, false);
        initToolbar();
        nameLayout = (RelativeLayout) findViewById(R.id.profile_nameRL);
        settingLayout = (RelativeLayout) findViewById(R.id.profile_settingRL);
        nameText = (TextView) findViewById(R.id.profile_name);
        if(getIntent()!=null) {
            nameText.setText(getIntent().getStringExtra("name"));
        }
        nameLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only request code 0 with result code 0, which is the value of
        // Activity.RESULT_CANCELED, and only when data is present.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                profileName = data.getStringExtra("name");
                nameText.setText(profileName);
                nameText.postInvalidate();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_nameRL:
                Intent intent = new Intent(this, KeyboardProfileNameActivity.class);
                if (StringUtils.isEmpty(profileName)) {
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                } else {
                    intent.putExtra("name", profileName);
                }
                // Request code 0 matches the check in onActivityResult, so the edited name comes
                // back to this screen.
                startActivityForResult(intent, 0);
                break;
            case R.id.profile_settingRL:
                Intent settingIntent = new Intent(this, KeyboardGameSetingsActivity.class);
                if (StringUtils.isEmpty(profileName)) {
                    settingIntent.putExtra("name", getIntent().getStringExtra("name"));
                } else {
                    settingIntent.putExtra("name", profileName);
                }
                settingIntent.putExtra("type", "local_profile");
                // Besides the name, the settings screen receives type "local_profile" and number
                // 1.
                settingIntent.putExtra("number", 1);
                startActivity(settingIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
    }

}
