/*
 * Base for the app's screens: onCreate sets up the loading dialog and Volley request queue that
 * subclasses use, and findViews, initial and setListeners are empty hooks that subclasses override
 * and call from their own onCreate. The toolbar helpers work on views that initToolbar looks up,
 * so initToolbar must run before any of them. The loading and alert helpers hand their work to the
 * main thread, so network callbacks can call them directly. A bottom navigation bar with four menu
 * entries is also set up here, and static md5 and byte2Hex turn text into a lowercase hex digest.
 */
package com.jalberel.achc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalberel.achc.Global.D;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.R;
import com.jalberel.achc.db.PushTable;
import com.jalberel.achc.entity.Push;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Timer;

public class BaseActivity extends AppCompatActivity {
    public String name = getClass().getSimpleName();
    /**
     * Set to this in onCreate and used as the context for views, intents and dialogs built here;
     * it is null before onCreate.
     */
    public Activity activity = null;
    public ProgressDialog loading = null;
    public Timer timer = null;
    /**
     * Built during construction without a looper argument, so it posts to the thread that created
     * the activity, the main thread.
     */
    public Handler handler = new Handler();
    public AlertDialog.Builder networkDialog = null;

    protected Toolbar toolbar = null;
    public ImageButton toolbarBack = null;
    public TextView toolbarTitle = null;
    private FrameLayout toolbarRightFrame = null;

    private LinearLayout navigationBar = null;
    private LinearLayout menu1 = null;
    private LinearLayout menu2 = null;
    private LinearLayout menu3 = null;
    private LinearLayout menu4 = null;

    //網路
    public RequestQueue mQueue = null;
    public StringRequest mStringRequest;
    /**
     * Subclasses store the serialized JSON here and read it back in their request's getBody.
     */
    public String requestBody = null;
    public int mStatusCode = -1;

    //通知欄
    public PushTable pushTable = null;
    public ArrayList<Push> pushList = null;
    public Push push = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A failure here is only logged, leaving loading or mQueue null; openLoading and
        // closeLoading check loading for null.
        try {
            D.c = getApplicationContext();
            loading = new ProgressDialog(this);
            mQueue = Volley.newRequestQueue(this);
        } catch (Throwable e) {
            L.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void findViews() {
    }

    protected void initial() {
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarBack = (ImageButton) toolbar.findViewById(R.id.back);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarRightFrame = (FrameLayout) toolbar.findViewById(R.id.toolbarRightFrame);
        // setToolbarTitle calls getSupportActionBar, so this registration has to happen before it.
        setSupportActionBar(toolbar);
    }

    protected void setListeners() {
    }

    /*要在initToolbar之後執行*/
    protected void setToolbarNavIcon(int resId) {
        // Clearing the built-in navigation icon leaves the custom back button as the only one
        // shown.
        toolbar.setNavigationIcon(null);
        toolbarBack.setImageResource(resId);
    }

    /*要在initToolbar之後執行*/
    protected void setToolbarNavListener(View.OnClickListener listener) {
        toolbarBack.setOnClickListener(listener);
    }

    protected void setToolbarTitle(String title) {
        // The built-in title is blanked so only the custom centred TextView shows text.
        getSupportActionBar().setTitle("");
        toolbarTitle.setText(title);
    }

    /**
     * CART, ADD_BOARD and SEND each replace the frame's content; only CART also installs a
     * listener, an empty one, while the other options leave the listener to the caller.
     */
    protected void setToolbarRightFrame(ToolbarRightFrame option) {
        switch (option) {
            case CART:
                ImageView imageView = new ImageView(activity);
                imageView.setImageResource(R.mipmap.shopping_cart);
                addToolbarRightFrame(imageView);
                setToolbarRightFrameListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            case ADD_BOARD:
                TextView add_board = new TextView(activity);
                add_board.setText(R.string.add_comment);
                add_board.setTextColor(Color.parseColor("#ffffff"));
                addToolbarRightFrame(add_board);
                break;
            case SEND:
                TextView send = new TextView(activity);
                send.setText(R.string.sendboard);
                send.setTextColor(Color.parseColor("#ffffff"));
                addToolbarRightFrame(send);
                break;
            case NULL:
                removeToolbarRightFrame();
                break;
        }
    }

    protected void addToolbarRightFrame(View view) {
        // Clearing first keeps the frame at no more than one child; the click listener sits on the
        // frame itself, so it survives content swaps.
        removeToolbarRightFrame();
        toolbarRightFrame.addView(view);
    }

    protected void removeToolbarRightFrame() {
        toolbarRightFrame.removeAllViews();
    }

    protected void setToolbarRightFrameListener(View.OnClickListener listener) {
        toolbarRightFrame.setOnClickListener(listener);
    }

    public void click_menu1(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the activities already in the task, leaving
        // MainActivity as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void click_menu2(View v) {
        startActivity(new Intent(activity, BoardsActivity.class));
    }

    public void click_menu3(View v) {
        startActivity(new Intent(activity, PushActivity.class));
    }

    public void click_menu4(View v) {
        startActivity(new Intent(activity, SettingActivity.class));
    }

    protected void initNavigationbar(int menuNumber) {
        navigationBar = (LinearLayout) findViewById(R.id.navigationBar);
        menu1 = (LinearLayout) navigationBar.findViewById(R.id.menu1);
        menu2 = (LinearLayout) navigationBar.findViewById(R.id.menu2);
        menu3 = (LinearLayout) navigationBar.findViewById(R.id.menu3);
        menu4 = (LinearLayout) navigationBar.findViewById(R.id.menu4);
        // menuNumber is 0 to 3 and selects exactly one entry, e.g. 1 selects menu2; any other
        // value selects none.
        menu1.setSelected(menuNumber == 0);
        menu2.setSelected(menuNumber == 1);
        menu3.setSelected(menuNumber == 2);
        menu4.setSelected(menuNumber == 3);
    }

    protected void openLoading(final String message) {
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A call made while the dialog is already showing is ignored, including
                        // its new message.
                        if (loading != null && !loading.isShowing()) {
                            loading.setMessage(message);
                            loading.show();
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            });
    }

    protected void closeLoading() {
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            });
    }

    protected void messageAlert(final String message) {
        // runOnUiThread lets this be called from any thread; each call builds a new dialog, so
        // several alerts can be open at once, each closed by its positive button.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(activity);
                dialog.setMessage(message);
                dialog.create();
                dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Hashes text.getBytes() in the platform default charset and turns each of the 16 digest bytes
     * into two hex digits, giving 32 lowercase characters; any exception, including a null text,
     * yields null.
     */
    public static String md5(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(byte2Hex(messageDigest[i]));
            }
            text = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            text = null;
        }
        return text;
    }

    public static String byte2Hex(byte b) {
        int digital = b;
        // Java bytes are signed, so negatives are shifted into 0 to 255: -1 becomes 255 and maps
        // to "ff", while 10 maps to "0a".
        if (digital < 0) {
            digital += 256;
        }
        String hex[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
        return hex[(digital / 16)] + hex[(digital % 16)];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Choices for setToolbarRightFrame; NULL only empties the frame and leaves its listener in
     * place.
     */
    protected enum ToolbarRightFrame {
        CART, ADD_BOARD, SEND, NULL
    }
}
