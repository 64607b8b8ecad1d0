/*
 * Settings menu with three rows, each opening another screen: the help page in WebViewActivity,
 * ContactActivity and ChangePasswordActivity. Like the other screens, it runs findViews, initial
 * and setListeners in that order, and the toolbar's back icon only finishes the activity.
 */
package com.jalberel.achc.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.R;

/**
 * 設定頁：使用說明、聯絡我們、修改密碼
 */
public class SettingActivity extends BaseActivity {

    private LinearLayout setting_1 = null;
    private LinearLayout setting_2 = null;
    private LinearLayout setting_3 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // findViews must run first, because initial and setListeners both use the views it looks
        // up.
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        setting_1 = (LinearLayout) findViewById(R.id.setting_1);
        setting_2 = (LinearLayout) findViewById(R.id.setting_2);
        setting_3 = (LinearLayout) findViewById(R.id.setting_3);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.menu4));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(3);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        setToolbarNavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setting_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives the page to load under the "url" extra, here
                // ICApi.HELP_URL.
                Intent intent = new Intent(activity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", ICApi.HELP_URL);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        setting_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ContactActivity.class));
            }
        });

        setting_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ChangePasswordActivity.class));
            }
        });
    }
}
