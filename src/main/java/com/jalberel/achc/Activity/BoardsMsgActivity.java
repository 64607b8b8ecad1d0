/*
 * Lists the messages of one board and lets the user open a message, add one, or delete their own
 * by long press. The board comes from the "boardID" extra, and onResume fetches the list each time
 * the screen comes to the front, so it refreshes after returning from AddBoardsActivity.
 * GetBoardMsg and delBoardMsg post JSON to the same endpoint and differ in the key given to their
 * listeners: key 0 parses the list, key 1 fetches it again. boardMsgArray is shared by the parser,
 * the adapter and the click handlers.
 */
package com.jalberel.achc.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Adapter.BoardMsgAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.BoardMsg;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardsMsgActivity extends BaseActivity {

  BoardMsgAdapter boardMsgAdapter = null;
  public ArrayList<BoardMsg> emptyData = new ArrayList<BoardMsg>(0);
  public ArrayList<BoardMsg> boardMsgArray = null;
  public ListView boardmsglist = null;
  public ItemClickListener click = null;
  /**
   * Set once from the launching Intent; it stays null when there are no extras, and is then sent
   * as is with each fetch and passed on to AddBoardsActivity.
   */
  String boardID = null;
  /**
   * Sent as the startRow of every fetch; no shown code changes it from 0, so each load requests
   * from the first row.
   */
  int startRow = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_boardmsg);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      boardID = bundle.getString("boardID");
    }
    findViews();
    initial();
    setListeners();
  }

  @Override
  protected void findViews() {
    super.findViews();
    boardmsglist = (ListView) findViewById(R.id.boardmsglist);
  }

  @Override
  protected void initial() {
    super.initial();
    initToolbar();
    setToolbarTitle(getString(R.string.menu2));
    toolbarTitle.setGravity(Gravity.LEFT);
    setToolbarNavIcon(R.drawable.navigationbar_btn_back);
    // Adds the toolbar's right-hand button, whose click opens AddBoardsActivity with this board's
    // ID.
    setToolbarRightFrame(ToolbarRightFrame.ADD_BOARD);
    initNavigationbar(1);
    boardMsgAdapter = new BoardMsgAdapter(this, emptyData);
    boardmsglist.setAdapter(boardMsgAdapter);
    click = new ItemClickListener();
    boardmsglist.setOnItemClickListener(click);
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
    setToolbarRightFrameListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(activity, AddBoardsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("boardID", boardID);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });
    boardmsglist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
          long id) {
        // The delete dialog appears only when the stored userName equals the message's userName,
        // so a long press on another user's message does nothing visible.
        if (StatusProperty.getProperty(AHDB.getDbCommon(), "userName").equals(
            boardMsgArray.get(position).userName)) {
          final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
              BoardsMsgActivity.this);
          // Setting Dialog Title
          alertDialog.setTitle(getResources().getString(R.string.del));
          // Setting Dialog Message
          alertDialog.setMessage(getResources().getString(R.string.del_msg));
          alertDialog.create();
          // Setting Positive "Yes" Button
          alertDialog.setPositiveButton(getResources().getString(R.string.sure),
              new DialogInterface.OnClickListener() {
                // position is final so this callback, run later, still deletes the message that
                // was long-pressed; the loading indicator is closed when the delete reply or error
                // comes back.
                public void onClick(final DialogInterface dialog, int which) {
                  openLoading("Loading...");
                  delBoardMsg(boardMsgArray.get(position).msgID);
                  dialog.dismiss();
                }
              });
          // Setting Negative "NO" Button
          alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
              new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
          // Showing Alert Message
          alertDialog.show();
        }
        // Returning true consumes the long press even when no dialog was shown, so the plain click
        // listener does not also open the message.
        return true;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    openLoading("Loading...");
    // Runs on every resume, not just the first, which also covers the first display after
    // onCreate.
    GetBoardMsg(boardID, String.valueOf(startRow));
  }

  /**
   * Posts {"ApiName":"getBoardMsgList","Body":{"startRow":"0","boardID":...}}; startRow travels as
   * a string because the caller converts it with String.valueOf. Key 0 routes the reply to the
   * list-parsing branch.
   */
  public void GetBoardMsg(String boardID, String startRow) {
    Map<String, Object> jsonMap = new HashMap<String, Object>();
    Map<String, Object> bodyMap = new HashMap<String, Object>();
    bodyMap.put("startRow", startRow);
    bodyMap.put("boardID", boardID);
    jsonMap.put("Body", bodyMap);
    jsonMap.put("ApiName", "getBoardMsgList");
    JSONObject jobject = new JSONObject(jsonMap);
    // Captured by the anonymous request below, so each request keeps its own body even if another
    // one is built before it is sent.
    final String requestBody = jobject.toString();
    L.d("Json = " + jobject.toString());
    StringRequest stringRequest =
      new StringRequest(Request.Method.POST, ICApi.CMS_URL, new BoardsMsgActivity.response(0),
          new BoardsMsgActivity.error(0)) {
        @Override
        public byte[] getBody() throws AuthFailureError {
          try {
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

    // Volley reads these as the initial timeout in milliseconds and the retry count.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    mQueue.add(stringRequest);
  }

  /**
   * Sends the message ID with the stored user ID under "deleteBoardMsg"; key 1 makes the reply
   * trigger a fresh list fetch.
   */
  public void delBoardMsg(String msgID) {
    Map<String, Object> jsonMap = new HashMap<String, Object>();
    Map<String, Object> bodyMap = new HashMap<String, Object>();
    bodyMap.put("msgID", msgID);
    bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
    jsonMap.put("Body", bodyMap);
    jsonMap.put("ApiName", "deleteBoardMsg");
    JSONObject jobject = new JSONObject(jsonMap);
    final String requestBody = jobject.toString();
    L.d("Json = " + jobject.toString());
    StringRequest stringRequest =
      new StringRequest(Request.Method.POST, ICApi.CMS_URL, new BoardsMsgActivity.response(1),
          new BoardsMsgActivity.error(1)) {
        @Override
        public byte[] getBody() throws AuthFailureError {
          try {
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

    stringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    mQueue.add(stringRequest);
  }

  class response implements Response.Listener<String> {
    private int stopkey;

    public response(int key) {
      stopkey = key;
    }

    @Override
    public void onResponse(String response) {
      L.d(" response =" + response);
      try {
        // 0: message list loaded, 1: message deleted, reload the list
        switch (stopkey) {
          case 0:
            closeLoading();
            JSONObject jsonresponse = new JSONObject(response);
            // Only returnCode "00" replaces the list; any other code leaves the previous rows on
            // screen.
            if (jsonresponse.getString("returnCode").equals("00")) {
              JSONArray boardMsgArr = jsonresponse.getJSONArray("boardMsgList");
              boardMsgArray = new ArrayList<BoardMsg>();
              for (int i = 0; i < boardMsgArr.length(); i++) {
                BoardMsg nMsg = new BoardMsg();
                JSONObject jobject = boardMsgArr.getJSONObject(i);
                nMsg.msgID = jobject.getString("msgID");
                nMsg.postTime = jobject.getString("postTime");
                nMsg.postContent = jobject.getString("postContent");
                // postWidth and postHeight are read as ints only when T.isNullOrEmpty rejects
                // their string form; otherwise they keep the values new BoardMsg() gave them, so
                // "postWidth":"" leaves postWidth untouched.
                if (!T.isNullOrEmpty(jobject.getString("postWidth")))
                  nMsg.postWidth = jobject.getInt("postWidth");
                if (!T.isNullOrEmpty(jobject.getString("postHeight")))
                  nMsg.postHeight = jobject.getInt("postHeight");
                nMsg.createUser = jobject.getString("createUser");
                // Unlike the size fields, row and replyTotal use getInt directly, so a missing or
                // non-numeric value throws and drops the whole list.
                nMsg.row = jobject.getInt("row");
                nMsg.photoURL = jobject.getString("photoURL");
                nMsg.userName = jobject.getString("userName");
                nMsg.headshot = jobject.getString("headshot");
                nMsg.gender = jobject.getString("gender");
                nMsg.replyTotal = jobject.getInt("replyTotal");
                if (!T.isNullOrEmpty(jobject.getString("replyList")))
                  nMsg.replyList = jobject.getJSONArray("replyList").toString();
                boardMsgArray.add(nMsg);
              }
              boardMsgAdapter.setData(boardMsgArray);
              boardMsgAdapter.notifyDataSetChanged();
            }
            break;
          // Any reply to a delete counts here: the body is neither parsed nor checked for
          // returnCode before the list is reloaded from startRow.
          case 1:
            closeLoading();
            GetBoardMsg(boardID, String.valueOf(startRow));
            break;
        }
      } catch (JSONException e) {
        // A parse failure is only printed; the user sees no alert, and the loading indicator was
        // already closed at the start of the case.
        e.printStackTrace();
      }
    }
  }

  class error implements Response.ErrorListener {
    private int stopkey;

    public error(int key) {
      stopkey = key;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      // The same alert is shown for failed fetches and failed deletes.
      messageAlert(getResources().getString(R.string.error_message));
      closeLoading();
    }
  }

  class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(activity, SingleBoardsMsgActivity.class);
      Bundle bundle = new Bundle();
      // The parsed message object itself is passed under "boardMsg" as a Serializable extra.
      bundle.putSerializable("boardMsg", boardMsgArray.get(position));
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      if (boardMsgAdapter != null) boardMsgAdapter = null;
    } catch (Exception e) {
      L.e(e);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}
