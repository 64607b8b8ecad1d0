/*
 * Lets the user write a message, optionally attach a photo taken with the camera or picked as
 * content, and post both to a board in one JSON POST. onCreate reads the board id from the intent
 * extras, then runs findViews, initial and setListeners in that order, because the listeners use
 * the views found first. A photo from either source ends up in a file in the external cache. That
 * file is decoded, scaled so its longer side is at most 1000 pixels, kept as a string in
 * imagebaseString and previewed with Glide. The toolbar's send frame opens the loading dialog and
 * calls addBoardMsg; both listeners close it, and a success code finishes the screen.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jalberel.achc.Adapter.ChioseCameraAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.util.ImageToBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBoardsActivity extends BaseActivity {
    public EditText wantsay = null;
    public ImageView upload_photo = null;
    public Button add_photo = null;
    /**
     * Starts empty, so a post without a photo sends an empty postPhoto; each accepted photo
     * replaces the previous string.
     */
    String imagebaseString = "";
    /**
     * Stays null when the intent has no extras, and is then sent as null.
     */
    String boardID = null;
    /**
     * The two request codes tell onActivityResult whether the result comes from the camera or from
     * the content picker.
     */
    int REQUEST_IMAGE_CAPTURE = 0;
    int REQUEST_GET_CONTENT = 1;
    /**
     * For the camera this file is created before launch so the camera writes into it; for a picked
     * image it receives the recompressed JPEG.
     */
    File file = null;
    int width = 0, height = 0, newWidth = 0, newHeight = 0;
    /**
     * The dialog is kept in a field so the item and cancel listeners built inside dialogChoiseType
     * can dismiss it.
     */
    AlertDialog.Builder builder = null;
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addboard);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boardID = bundle.getString("boardID");
        }
        // The camera may outlive this screen; the file it writes into is kept across recreation.
        if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
            file = new File(savedInstanceState.getString("file"));
        }
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        wantsay = (EditText) findViewById(R.id.wantsay);
        add_photo = (Button) findViewById(R.id.add_photo);
        upload_photo = (ImageView) findViewById(R.id.upload_photo);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.add_comment));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        setToolbarRightFrame(ToolbarRightFrame.SEND);


    }

    @Override
    protected void setListeners() {
        super.setListeners();
        setToolbarNavListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setToolbarRightFrameListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is closed by the success and the error listener alike.
                openLoading("");
                addBoardMsg(boardID, wantsay.getText().toString(), imagebaseString);
            }
        });
        add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChoiseType();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera activity may cause this screen to be recreated, so the target path is saved
        // under "file" and read back in onCreate.
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("file", file.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("系统相機拍照完成，requestCode=" + requestCode);
        // A cancelled or failed pick or capture returns here, leaving the earlier photo, preview
        // and string as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == this.REQUEST_IMAGE_CAPTURE) {
            // Reads back the full-size image the camera wrote to the EXTRA_OUTPUT location.
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            width = bm.getWidth();
            height = bm.getHeight();
            L.d("width=[" + String.valueOf(width) + "] height=[" + String.valueOf(height) + "]");

            // The aspect ratio is kept and only the longer side is capped: 4000x3000 becomes
            // 1000x750, 3000x4000 becomes 750x1000, a square goes through the else branch, and
            // 800x600 stays unchanged.
            newWidth = width;
            newHeight = height;
            if (width > height) {
                if (width > 1000) {
                    newWidth = 1000;
                    // The float product is cast to int before the integer division, which
                    // truncates: (int)(3000 * 1000f) = 3000000, and 3000000 / 4000 = 750.
                    newHeight = ((int) (height * 1000f)) / width;
                }
            } else {
                if (height > 1000) {
                    newHeight = 1000;
                    newWidth = ((int) (width * 1000f)) / height;
                }
            }
            L.d("newWidth=[" + String.valueOf(newWidth) + "] newHeight=[" + String.valueOf(newHeight) + "]");
            // With filtering off the scale uses nearest-neighbour sampling; the scaled bitmap only
            // feeds the upload string, while the preview loads the full file.
            Bitmap resizedbitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
            imagebaseString = ImageToBase.bitmaptoString(resizedbitmap);
            Glide.with(this).load(file.getAbsolutePath()).into(upload_photo);
        } else if (requestCode == this.REQUEST_GET_CONTENT) {
            try {
                // The picked image arrives as a content URI, so it is decoded and saved again as a
                // quality-50 JPEG in the cache; from then on both branches share the same decode,
                // scale and preview path.
                InputStream stream = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                file = new File(getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                width = bm.getWidth();
                height = bm.getHeight();
                L.d("width=[" + String.valueOf(width) + "] height=[" + String.valueOf(height) + "]");

                newWidth = width;
                newHeight = height;
                if (width > height) {
                    if (width > 1000) {
                        newWidth = 1000;
                        newHeight = ((int) (height * 1000f)) / width;
                    }
                } else {
                    if (height > 1000) {
                        newHeight = 1000;
                        newWidth = ((int) (width * 1000f)) / height;
                    }
                }
                L.d("newWidth=[" + String.valueOf(newWidth) + "] newHeight=[" + String.valueOf(newHeight) + "]");
                Bitmap resizedbitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
                imagebaseString = ImageToBase.bitmaptoString(resizedbitmap);
                Glide.with(this).load(file.getAbsolutePath()).into(upload_photo);
                L.d("imagebaseString = " + imagebaseString);
            } catch (Exception e) {
                e.printStackTrace();
                messageAlert(getResources().getString(R.string.unknow_error));
            }
        }
    }

    private void dialogChoiseType() {
        // A new builder and dialog are made on every call, replacing the fields used by the
        // listeners below.
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.chiose_camera, null);
        final String[] strings = {"拍照", "從相簿中選取"};
        ChioseCameraAdapter adapter = new ChioseCameraAdapter(this, strings);
        final ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 starts the camera and position 1 the image picker; either way the
                // dialog is dismissed afterwards.
                if (i == 0) {
                    L.d(getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    // The file name is the current time in milliseconds inside the external cache
                    // directory, and its file URI is passed as EXTRA_OUTPUT so the camera writes
                    // the full image there.
                    AddBoardsActivity.this.file = new File(getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    Uri u = Uri.fromFile(AddBoardsActivity.this.file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                } else if (i == 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_GET_CONTENT);
                }
                dialog.dismiss();
            }
        });
        Button chiose_cancel = (Button) view.findViewById(R.id.chiose_cancel);
        chiose_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Sends {"ApiName":"addBoardMsg","Body":{postPhoto, postContent, boardID, userID}}, with
     * userID read from the local property store; the reply goes to the response listener and any
     * failure to the error listener.
     */
    public void addBoardMsg(String boardID, String postContent, String postPhoto) {
        Map bodyMap, postData;
        postData = new HashMap<>();
        bodyMap = new HashMap<>();
        bodyMap.put("postPhoto", postPhoto);
        bodyMap.put("postContent", postContent);
        bodyMap.put("boardID", boardID);
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        postData.put("Body", bodyMap);
        postData.put("ApiName", "addBoardMsg");
        // The nested HashMap becomes a nested JSON object under "Body".
        JSONObject jobj = new JSONObject(postData);
        // Kept in the inherited requestBody field; getBody below reads the field when Volley sends
        // the request rather than keeping its own copy.
        requestBody = jobj.toString();
        L.d("Json = " + jobj.toString());

        StringRequest request = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(0), new error(0)) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is sent as UTF-8 bytes; if that encoding is unavailable the request
                    // goes out with no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Zero retries means one attempt, timing out after C.HTTPTIMEOUT milliseconds.
        request.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);

    }


    /**
     * stopkey is stored but does not affect behaviour; a success closes the loading dialog and
     * finishes the screen only when the gateway accepted the post, else shows its message.
     */
    class response implements Response.Listener<String> {
        private int stopkey;

        public response(int stopkey) {
            this.stopkey = stopkey;
        }

        @Override
        public void onResponse(String response) {
            L.d(" response =" + response);
            closeLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only the exact code "00" counts as accepted; a missing key or a reply that isn't
                // JSON throws JSONException and shows the unknown-error alert.
                if (jsonObject.getString("returnCode").equals("00")) {
                    finish();
                } else {
                    messageAlert(jsonObject.getString("returnMsg"));
                }
            } catch (JSONException e) {
                messageAlert(getResources().getString(R.string.unknow_error));
            }
        }
    }

    class error implements Response.ErrorListener {
        private int stopkey;

        public error(int stopkey) {
            this.stopkey = stopkey;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every Volley failure, including the single-attempt timeout, shows the same network
            // error message before the loading dialog closes.
            messageAlert(getResources().getString(R.string.error_message));
            closeLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
