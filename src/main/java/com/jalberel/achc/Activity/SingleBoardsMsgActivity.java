/*
 * Shows one message-board post passed in the intent under "boardMsg", lists its replies from the
 * server, and lets the user post a reply with an optional picture or delete a reply whose author
 * name matches the stored user name. onCreate restores the camera file path, then runs findViews,
 * initial and setListeners in that order, since each later step uses views the one before it
 * looked up. Every server call posts a JSON body with ApiName and Body to ICApi.CMS_URL through
 * Volley, and a response listener keyed 0 (load), 1 (add) or 2 (delete) handles the answer; a
 * successful add or delete reloads the list, and that reload's response closes the loading
 * overlay. A picture from the camera or a picker is scaled in onActivityResult so its longer side
 * is at most 1000 pixels, and it is kept as text in imagebaseString until the next send.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jalberel.achc.Adapter.BoardReplyMsgAdapter;
import com.jalberel.achc.Adapter.ChioseCameraAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Custom.BoardReplyMsgListView;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.BoardMsg;
import com.jalberel.achc.util.ImageToBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleBoardsMsgActivity extends BaseActivity
{
    /**
     * Adapter for the reply rows; initial creates it with emptyData, and each successful load
     * hands it the new list through setData.
     */
    BoardReplyMsgAdapter boardReplyMsgAdapter = null;
    /**
     * Zero-capacity placeholder the adapter shows until the first load, so the list and its height
     * calculation start with no rows.
     */
    public ArrayList<BoardMsg> emptyData = new ArrayList<BoardMsg>(0);
    /**
     * Replies from the most recent successful load, the same list given to the adapter, so a row
     * position indexes it directly; it stays null until a load returns "00".
     */
    public ArrayList<BoardMsg> boardMsgArray = null;
    public TextView postTime = null;
    public ImageView gender = null;
    public TextView userName = null;
    public TextView postContent = null;
    public ImageView photoURL = null;
    public TextView replyTotal = null;
    public TextView comment = null;
    public BoardReplyMsgListView boardreplaymsglist = null;
    public ImageView camera = null;
    public Button send = null;
    public ImageView upload_photo = null;
    public EditText replay = null;


    /**
     * The post being shown, read from the intent in onCreate; its msgID is the key for loading,
     * adding and deleting replies.
     */
    BoardMsg boardmsg = null;


    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them.
     */
    final int REQUEST_IMAGE_CAPTURE = 0;
    final int REQUEST_GET_CONTENT = 1;
    /**
     * Image file of the current picture: either the camera's output target or the compressed copy
     * of a picked image. Its path is saved under "file" so onActivityResult can still read it
     * after the activity is recreated.
     */
    File file = null;
    /**
     * Base64 text of the scaled picture to attach to the next reply; it starts empty and is
     * cleared after a successful send.
     */
    String imagebaseString = "";
    /**
     * Source and scaled sizes of the last picture, overwritten by each result in onActivityResult.
     */
    int width = 0;
    int height = 0;
    int newWidth = 0;
    int newHeight = 0;

    /**
     * Picker dialog built in dialogChoiseType; the listeners inside it dismiss through the dialog
     * field, which is set before the dialog is shown.
     */
    AlertDialog.Builder builder = null;
    AlertDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleboardmsg);
        // getSerializableExtra returns null when the caller sent no "boardMsg" extra; initial
        // fills the header only when it is present.
        this.boardmsg = (BoardMsg) getIntent().getSerializableExtra("boardMsg");
        // The camera may outlive this screen; the file it writes into is kept across recreation.
        if (savedInstanceState != null && savedInstanceState.getString("file") != null)
            file = new File(savedInstanceState.getString("file"));
        // Views must be looked up before initial and setListeners touch them, so this order cannot
        // change.
        findViews();
        initial();
        setListeners();
    }


    @Override
    protected void findViews()
    {
        super.findViews();
        postTime = (TextView) findViewById(R.id.postTime);
        gender = (ImageView) findViewById(R.id.gender);
        userName = (TextView) findViewById(R.id.userName);
        postContent = (TextView) findViewById(R.id.postContent);
        photoURL = (ImageView) findViewById(R.id.photoURL);
        replyTotal = (TextView) findViewById(R.id.replyTotal);
        comment = (TextView) findViewById(R.id.comment);
        boardreplaymsglist = (BoardReplyMsgListView) findViewById(R.id.boardreplaymsglist);
        camera = (ImageView) findViewById(R.id.camera);
        send = (Button) findViewById(R.id.send);
        upload_photo = (ImageView) findViewById(R.id.upload_photo);
        replay = (EditText) findViewById(R.id.replay);

    }


    @Override
    protected void initial()
    {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.menu2));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);

        if (boardmsg != null)
        {
            postTime.setText(boardmsg.postTime);
            // Only the exact value "F" shows the female icon; any other gender string falls to the
            // male icon.
            if (boardmsg.gender.equals("F"))
            {
                gender.setImageResource(R.mipmap.user_female);
            }
            else
            {
                gender.setImageResource(R.mipmap.user_male);
            }
            userName.setText(boardmsg.userName);
            postContent.setText(boardmsg.postContent);
            // A postWidth of -1 loads the image at its natural size; any other value makes Glide
            // resize it to postWidth by postHeight.
            if (boardmsg.postWidth != -1)
            {
                Glide.with(this)
                        .load(boardmsg.photoURL)
                        .override(boardmsg.postWidth, boardmsg.postHeight)
                        .into(photoURL);
            }
            else
            {
                Glide.with(this)
                        .load(boardmsg.photoURL)
                        .into(photoURL);
            }
            // The count text is filled only when there is at least one reply; a total of zero or
            // less leaves the field blank.
            if (boardmsg.replyTotal > 0)
                replyTotal.setText(getResources().getString(R.string.comment_count, boardmsg.replyTotal));
            else
                replyTotal.setText("");
        }


        // The list gets an adapter on the empty placeholder before the reply list arrives; the
        // load response then swaps in the real data.
        boardReplyMsgAdapter = new BoardReplyMsgAdapter(this, emptyData);
        boardreplaymsglist.setAdapter(boardReplyMsgAdapter);
        // The reply list is sized to fit all its rows at once, and this is repeated after every
        // load.
        setListViewHeightBasedOnChildren(boardreplaymsglist);


        // The loading overlay is closed when the reply list arrives (key 0) and on an error
        // response, which also shows an alert.
        openLoading("Loading...");
        GetBoardReplyMsg(boardmsg.msgID);
    }


    @Override
    protected void setListeners()
    {
        super.setListeners();
        setToolbarNavListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The camera icon opens the chooser between taking a photo and picking one from the
        // gallery.
        camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogChoiseType();


            }
        });


        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The overlay is closed by the add response on failure, by the reload it triggers
                // on success, or by the error listener.
                openLoading("Loading...");
                // The photo string is sent even when empty; a successful send resets it.
                addBoardReplyMsg(boardmsg.msgID, replay.getText().toString(), imagebaseString);
            }
        });


        boardreplaymsglist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Reads the signed-in user's name from the local database, to compare it with the
                // author of the pressed reply.
                final String userName = StatusProperty.getProperty(AHDB.getDbCommon(), "userName");
                // Only replies by the current user get the delete dialog; rows exist only after a
                // load has filled boardMsgArray, so position is within it.
                if (userName.equals(boardMsgArray.get(position).userName))
                {
                    android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(SingleBoardsMsgActivity.this); // 先得到構造器
                    builder.setTitle(getResources().getString(R.string.del));
                    builder.setMessage(getResources().getString(R.string.del_msg));
                    builder.create();

                    // Confirming deletes by the reply's msgID, which the loader filled from
                    // remsgID; the overlay stays up until the delete response or the reload after
                    // it closes it.
                    builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            openLoading("Loading...");
                            delBoardReplyMsg(boardMsgArray.get(position).msgID);
                            dialog.dismiss();

                        }


                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                // Returning true consumes the long press for every row, whether or not the dialog
                // was shown, so no click follows it.
                return true;
            }
        });
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The path is saved only when a file is set; onCreate reads the same "file" key back.
        if (file != null)
            outState.putString("file", file.getAbsolutePath());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        L.d("系統相機拍照完成，requestCode=" + String.valueOf(requestCode));
        // requestCode picks the branch: the camera branch reads the file it asked the camera to
        // write, and the picker branch reads the returned Uri.
        switch (requestCode)
        {
            case REQUEST_IMAGE_CAPTURE:
                //照像程序回來 因為data裡面沒有資料，所以做法改為讀取硬碟裡面的檔案
                Bitmap sourceOfBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // 拍照取消時沒有檔案
                if (sourceOfBitmap == null)
                    break;
                width = sourceOfBitmap.getWidth();
                height = sourceOfBitmap.getHeight();
                L.d("width=[" + String.valueOf(width) + "] height=[" + String.valueOf(height) + "]");

                //設定等比例的大小 長或寬大於1000
                newWidth = width;
                newHeight = height;
                // Scales so the longer side is at most 1000 while keeping the ratio. A 4000x3000
                // photo becomes 1000 by 3000000/4000 = 750, and a 1500x2000 one becomes 750 by
                // 1000. A square 1200x1200 takes the else branch to 1000x1000, and an 800x600 one
                // keeps its size.
                if (width > height)
                {
                    if (width > 1000)
                    {
                        newWidth = 1000;
                        // The product is taken in float and cast to int before the integer
                        // division, so the result rounds down; 3000x1999 gives 1999000/3000 = 666.
                        newHeight = ((int) (height * 1000.0f)) / width;
                    }
                }
                else
                {
                    if (height > 1000)
                    {
                        newHeight = 1000;
                        newWidth = ((int) (width * 1000.0f)) / height;
                    }
                }
                L.d("newWidth=[" + String.valueOf(newWidth) + "] newHeight=[" + String.valueOf(newHeight) + "]");

                // filter=false scales without bilinear filtering; the scaled bitmap, not the file,
                // is what gets sent.
                Bitmap bt = Bitmap.createScaledBitmap(sourceOfBitmap, newWidth, newHeight, false);
                // Stored as the string that the send button posts as postPhoto.
                imagebaseString = ImageToBase.bitmaptoString(bt);

                // The preview shows the full-size file through Glide while the upload uses the
                // scaled copy, so the two can differ in resolution.
                upload_photo.setVisibility(View.VISIBLE);
                Glide.with(SingleBoardsMsgActivity.this)
                        .load(file.getAbsolutePath())
                        .into(upload_photo);

                break;
            case REQUEST_GET_CONTENT:
                try
                {
                    // The picked content is read through the content resolver from the returned
                    // Uri; a cancelled pick gives null data and lands in the catch below.
                    InputStream stream = getContentResolver().openInputStream(data.getData());
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    //壓縮存檔
                    file = new File(getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try
                    {
                        // Re-encoding at JPEG quality 50 shrinks the copy before it is decoded
                        // again for scaling; closing in finally releases the stream even if
                        // compress throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        outputStream.flush();
                    } finally
                    {
                        outputStream.close();
                    }
                    // Scaling starts from the compressed copy rather than the original bitmap, so
                    // the upload carries the quality-50 re-encoding.
                    Bitmap sourceOfBitmap2 = BitmapFactory.decodeFile(file.getAbsolutePath());
                    width = sourceOfBitmap2.getWidth();
                    height = sourceOfBitmap2.getHeight();
                    L.d("width=[" + String.valueOf(width) + "] height=[" + String.valueOf(height) + "]");

                    //設定等比例的大小 長或寬大於1000
                    newWidth = width;
                    newHeight = height;
                    if (width > height)
                    {
                        if (width > 1000)
                        {
                            newWidth = 1000;
                            newHeight = ((int) (height * 1000.0f)) / width;
                        }
                    }
                    else
                    {
                        if (height > 1000)
                        {
                            newHeight = 1000;
                            newWidth = ((int) (width * 1000.0f)) / height;
                        }
                    }
                    L.d("newWidth=[" + String.valueOf(newWidth) + "] newHeight=[" + String.valueOf(newHeight) + "]");

                    bt = Bitmap.createScaledBitmap(sourceOfBitmap2, newWidth, newHeight, false);
                    imagebaseString = ImageToBase.bitmaptoString(bt);

                    upload_photo.setVisibility(View.VISIBLE);
                    Glide.with(SingleBoardsMsgActivity.this)
                            .load(file.getAbsolutePath())
                            .into(upload_photo);
                    L.d("imagebaseString = " + imagebaseString);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }


    private void dialogChoiseType()
    {
        // Position 0 of this list starts the camera and position 1 the gallery picker, as the
        // click handler below checks.
        String[] items = {"拍照", "從相簿中選取"};
        builder = new AlertDialog.Builder(SingleBoardsMsgActivity.this);
        View view = LayoutInflater.from(SingleBoardsMsgActivity.this).inflate(R.layout.chiose_camera, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        ChioseCameraAdapter adapter = new ChioseCameraAdapter(SingleBoardsMsgActivity.this, items);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A new timestamp-named cache file is made for each shot. file is set before the
                // camera starts, so onSaveInstanceState can keep it while the camera is open.
                if (0 == position)
                {
                    //使用系統拍照功能（回傳時不置照片回來，改用輸出存檔做法）
                    L.d(getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    file = new File(getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    Uri fileUri = Uri.fromFile(file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                } else if (1 == position)
                {
                    Intent albumIntent = new Intent();
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                    albumIntent.setType("image/*");
                    startActivityForResult(albumIntent, REQUEST_GET_CONTENT);
                }
                // The chooser closes after either item is tapped, once the chosen activity has
                // been started.
                dialog.dismiss();
            }
        });


        Button chiosecancel = (Button) view.findViewById(R.id.chiose_cancel);
        chiosecancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        // dialog is assigned here, after the listeners that use it are set up but before any tap
        // can reach them.
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Asks the server for the post's replies with a body shaped like
     * {"ApiName":"getBoardReplyMsgList","Body":{"msgID":...}}; response key 0 parses the list and
     * closes the overlay.
     */
    public void GetBoardReplyMsg(String msgid)
    {
        //先建立HashMap用來放入Parameter的內容
        final Map<String, Object> mapforAPIData = new HashMap<String, Object>();
        //設定JSON variable
        Map<String, Object> mapforMemberParameter = new HashMap<String, Object>();
        mapforMemberParameter.put("msgID", msgid);
        mapforAPIData.put("Body", mapforMemberParameter);
        mapforAPIData.put("ApiName", "getBoardReplyMsgList");
        JSONObject jsonobj = new JSONObject(mapforAPIData); //把以上Java MAP的STRUCT轉換成 JSON STRUCT
        // Each request keeps its own body for getBody(), so a newer request built before this one
        // is sent (or retried) cannot replace it.
        final String requestBody = jsonobj.toString(); //把上面JSON的STRUCT再轉換成字串
        L.d("Json = " + jsonobj.toString());
        mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(0), new error(0))
        {
            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8"; //設定 Content_type
            }

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                try
                {

                    return requestBody == null ? null : requestBody.getBytes("utf-8"); //設定把json string轉換成 byte 塞入 HTTP body
                } catch (UnsupportedEncodingException uee)
                {
                    return null;
                }
            }
        };
        // Loading and deleting use the C.HTTPRETRY retry count; posting a reply uses none.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy
                (C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }


    /**
     * Posts a reply with its text and picture string under response key 1; the author sent is the
     * userID stored in the local database.
     */
    public void addBoardReplyMsg(String msgid, String content, String photo)
    {
        //先建立HashMap用來放入Parameter的內容
        final Map<String, Object> mapforAPIData = new HashMap<String, Object>();
        //設定JSON variable
        Map<String, Object> mapforMemberParameter = new HashMap<String, Object>();
        // photo is sent as given, so a reply without a picture carries an empty postPhoto.
        mapforMemberParameter.put("postPhoto", photo);
        mapforMemberParameter.put("postContent", content);
        mapforMemberParameter.put("msgID", msgid);
        mapforMemberParameter.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        mapforAPIData.put("Body", mapforMemberParameter);
        mapforAPIData.put("ApiName", "addBoardReplyMsg");
        JSONObject jsonobj = new JSONObject(mapforAPIData); //把以上Java MAP的STRUCT轉換成 JSON STRUCT
        final String requestBody = jsonobj.toString(); //把上面JSON的STRUCT再轉換成字串
        L.d("Json = " + jsonobj.toString());
        mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(1), new error(1))
        {
            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8"; //設定 Content_type
            }

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                try
                {

                    return requestBody == null ? null : requestBody.getBytes("utf-8"); //設定把json string轉換成 byte 塞入 HTTP body
                } catch (UnsupportedEncodingException uee)
                {
                    return null;
                }
            }
        };
        // With zero retries the reply is sent once, so a timeout cannot make Volley post the same
        // reply a second time.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy
                (C.HTTPTIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }


    /**
     * Deletes one reply by its remsgID along with the stored userID under response key 2; a
     * success reloads the list.
     */
    public void delBoardReplyMsg(String remsgID)
    {
        //先建立HashMap用來放入Parameter的內容
        final Map<String, Object> mapforAPIData = new HashMap<String, Object>();
        //設定JSON variable
        Map<String, Object> mapforMemberParameter = new HashMap<String, Object>();
        mapforMemberParameter.put("remsgID", remsgID);
        mapforMemberParameter.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        mapforAPIData.put("Body", mapforMemberParameter);
        mapforAPIData.put("ApiName", "deleteBoardReplyMsg");
        JSONObject jsonobj = new JSONObject(mapforAPIData); //把以上Java MAP的STRUCT轉換成 JSON STRUCT
        final String requestBody = jsonobj.toString(); //把上面JSON的STRUCT再轉換成字串
        L.d("Json = " + jsonobj.toString());
        mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(2), new error(2))
        {
            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8"; //設定 Content_type
            }

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                try
                {

                    return requestBody == null ? null : requestBody.getBytes("utf-8"); //設定把json string轉換成 byte 塞入 HTTP body
                } catch (UnsupportedEncodingException uee)
                {
                    return null;
                }
            }
        };
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy
                (C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }


    /**
     * Shared network-failure handler: whatever key it was built with, it shows the generic error
     * message and closes the overlay.
     */
    class error implements Response.ErrorListener
    {

        private int stopkey = 0;

        public error(int key)
        {
            this.stopkey = key;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            messageAlert(getResources().getString(R.string.error_message));
            closeLoading();
        }
    }


    /**
     * Parses server answers; stopkey, set at construction, tells which request this answers: 0
     * load, 1 add, 2 delete.
     */
    class response implements Response.Listener<String>
    {
        private int stopkey = 0;

        public response(int key)
        {
            this.stopkey = key;
        }

        @Override
        public void onResponse(String response)
        {
            L.d(" response =" + response);
            try
            {
                switch (stopkey)
                {
                    case 0:
                        // The overlay closes before parsing, so it is gone whatever the parse
                        // outcome. A load whose code is not "00" shows no message and keeps the
                        // current rows.
                        closeLoading();
                        JSONObject jsonobj = new JSONObject(response);
                        String returncode = jsonobj.getString("returnCode");
                        if (returncode.equals("00"))
                        {
                            JSONArray jsonArray = jsonobj.getJSONArray("boardReplyMsgList");
                            // Each load builds a fresh list and hands it to the adapter, so
                            // deleted replies disappear and the long-press lookup sees the same
                            // rows.
                            boardMsgArray = new ArrayList<BoardMsg>();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                BoardMsg model = new BoardMsg();
                                JSONObject jsonobj1 = jsonArray.getJSONObject(i);
                                model.msgID = jsonobj1.getString("remsgID");
                                model.postTime = jsonobj1.getString("postTime");
                                model.postContent = jsonobj1.getString("postContent");
                                // Size fields are set only when their text is not empty; otherwise
                                // the model keeps BoardMsg's default. A missing key still throws
                                // and ends in the catch below.
                                if (!T.isNullOrEmpty(jsonobj1.getString("postWidth")))
                                    model.postWidth = jsonobj1.getInt("postWidth");
                                if (!T.isNullOrEmpty(jsonobj1.getString("postHeight")))
                                    model.postHeight = jsonobj1.getInt("postHeight");
                                model.createUser = jsonobj1.getString("createUser");
                                model.photoURL = jsonobj1.getString("photoURL");
                                model.userName = jsonobj1.getString("userName");
                                model.headshot = jsonobj1.getString("headshot");
                                model.gender = jsonobj1.getString("gender");
                                boardMsgArray.add(model);
                            }
                            boardReplyMsgAdapter.setData(boardMsgArray); // 設置Adapter上的資料
                            boardReplyMsgAdapter.notifyDataSetChanged(); // 告知adapter資料有異動
                            setListViewHeightBasedOnChildren(boardreplaymsglist);
                        }

                        break;
                    // A successful add clears the text, hides the preview and empties the picture
                    // string so the next reply starts without it; the overlay stays up until the
                    // reload answers.
                    case 1:
                        JSONObject addobj = new JSONObject(response);
                        if (addobj.getString("returnCode").equals("00"))
                        {
                            // The reload replaces mStringRequest of the post that just finished,
                            // which is safe because that post has already completed.
                            GetBoardReplyMsg(boardmsg.msgID);

                            replay.setText("");
                            upload_photo.setVisibility(View.GONE);
                            imagebaseString = "";
                        }
                        else
                        {
                            closeLoading();
                            messageAlert(addobj.getString("returnMsg"));
                        }
                        break;
                    // Delete mirrors add: success reloads the list, and failure closes the overlay
                    // and shows the server's returnMsg.
                    case 2:
                        JSONObject delobj = new JSONObject(response);
                        if (delobj.getString("returnCode").equals("00"))
                            GetBoardReplyMsg(boardmsg.msgID);
                        else
                        {
                            closeLoading();
                            messageAlert(delobj.getString("returnMsg"));
                        }
                        break;
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                closeLoading();
                messageAlert(getResources().getString(R.string.unknow_error));
            }
        }
    }


    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
     * them, so every row shows at once. With no adapter it returns without changes.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }
        int totalHeight = 0;
        // The width spec takes the list's current width in UNSPECIFIED mode; before layout that
        // width is 0.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // listAdapter.getCount()返回数据项的数目
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, LinearLayout.LayoutParams.WRAP_CONTENT));
            // 计算子项View 的宽高
            view.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            // 计算所有子项的高度
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows, hence count minus one: three rows of 120 px with a 2 px
        // divider give 360 + 2*2 = 364.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Drops the adapter reference when the screen is destroyed, after super.onDestroy has run.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (boardReplyMsgAdapter != null)
                boardReplyMsgAdapter = null;
        } catch (Exception e)
        {
            L.e(e);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
