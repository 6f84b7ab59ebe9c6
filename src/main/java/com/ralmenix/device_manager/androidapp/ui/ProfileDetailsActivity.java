/*
 * Shows one profile's name, which comes from the "name" extra, and offers two rows. One row opens
 * ProfileNameActivity for a result, and the other opens GameSetingsActivity for that profile.
 * After a rename is returned, newName holds the new name and both rows pass it on instead of the
 * launch extra.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

public class ProfileDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout nameLayout, settingLayout;
    private TextView nameText;
    /**
     * Empty until a rename result arrives; while empty, the launch intent's "name" extra is still
     * the current name.
     */
    private String newName = "";

    public void initViews() {
        configure(R.string.profile_detail_title, true, false);
        initToolbar();
        nameLayout = (RelativeLayout) findViewById(R.id.profile_nameRL);
        settingLayout = (RelativeLayout) findViewById(R.id.profile_settingRL);
        nameText = (TextView) findViewById(R.id.profile_name);
        Intent intent = getIntent();
        if (intent != null) {
            nameText.setText(intent.getStringExtra("name"));
        }
        nameLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the rename launch, and ProfileNameActivity returns result code 0
        // with its name. 0 is also RESULT_CANCELED, which a plain back gives with null data, so
        // the null check decides whether a name actually came back.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                newName = data.getStringExtra("name");
                nameText.setText(newName);
                // postInvalidate asks for a redraw of the text view on the UI thread's next frame.
                nameText.postInvalidate();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_nameRL://点击修改名字
                Intent intent = new Intent(ProfileDetailsActivity.this, ProfileNameActivity.class);
                if (StringUtils.isEmpty(newName)) {//判断是否点击修改过名称
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                } else {
                    intent.putExtra("name", newName);
                }
                startActivityForResult(intent, 0);
                break;
            case R.id.profile_settingRL://进入游戏设置
                // The game settings screen gets the latest name plus the fixed extras type
                // "local_profile" and number 1.
                Intent game_intent = new Intent(this, GameSetingsActivity.class);
                if (StringUtils.isEmpty(newName)) {
                    game_intent.putExtra("name", getIntent().getStringExtra("name"));
                } else {
                    game_intent.putExtra("name", newName);
                }
                game_intent.putExtra("type", "local_profile");
                game_intent.putExtra("number", 1);
                startActivity(game_intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // initViews runs after setContentView because it looks up the rows and the name view in
        // that layout.
        initViews();
    }
}
