/*
 * Shows phone, email and mobile-phone contact entries, and tapping an entry's area starts an
 * intent built from the text currently shown in its paired TextView. The two phone areas place a
 * call and the email area opens a message to the shown address.
 */
package com.jalberel.achc.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberel.achc.R;

public class ContactActivity extends BaseActivity {

    private LinearLayout phone_area = null;
    private TextView phone_content = null;
    private LinearLayout email_area = null;
    private TextView email_content = null;
    private LinearLayout mphone_area = null;
    private TextView mphone_content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Each area is the tap target; its paired TextView supplies the number or address used in
        // the intent.
        phone_area = (LinearLayout) findViewById(R.id.phone_area);
        phone_content = (TextView) findViewById(R.id.phone_content);

        email_area = (LinearLayout) findViewById(R.id.email_area);
        email_content = (TextView) findViewById(R.id.email_content);

        mphone_area = (LinearLayout) findViewById(R.id.mphone_area);
        mphone_content = (TextView) findViewById(R.id.mphone_content);
    }

    @Override
    protected void initial() {
        super.initial();

        initToolbar();
        setToolbarTitle(getString(R.string.setting_2));
        toolbarTitle.setGravity(Gravity.LEFT);

        setToolbarNavIcon(R.drawable.navigationbar_btn_back);

        initNavigationbar(1);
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

        phone_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer, so Android
                // requires the CALL_PHONE permission; the shown text is used verbatim after the
                // tel: prefix.
                Intent i = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone_content.getText().toString()));
                startActivity(i);
            }
        });

        email_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email,
                // with the shown address as recipient.
                String mailto = "mailto:"+email_content.getText().toString();
                Uri uri = Uri.parse(mailto);
                Intent mail = new Intent(Intent.ACTION_SENDTO,uri);
                startActivity(mail);
            }
        });

        mphone_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the phone area, but reads the mobile number view.
                Intent i = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mphone_content.getText().toString()));
                startActivity(i);
            }
        });
    }

    /**
     * Only delegates to BaseActivity; this class registers no receivers that would need releasing
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
