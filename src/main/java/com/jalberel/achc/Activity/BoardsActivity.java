/*
 * Shows the list of message boards for the signed-in user and opens a board's messages when a row
 * is tapped. onCreate wires the views, then initial installs an empty adapter, shows the loading
 * indicator and calls GetBoards, which posts a JSON request through the inherited Volley queue.
 * The response listener parses the returned boards into boardsListArray and hands that same list
 * to the adapter, so a tapped row's position indexes straight into it.
 */
package com.jalberel.achc.Activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.jalberel.achc.Adapter.BoardListAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.Board;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardsActivity extends BaseActivity {

  BoardListAdapter boardListAdapter = null;
  public ArrayList<Board> emptyData = new ArrayList<Board>(0);
  public ArrayList<Board> boardsListArray = null;
  public ListView boardlist = null;
  public ItemClickListener click = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_boards);
    findViews();
    initial();
    setListeners();
  }

  @Override
  protected void findViews() {
    super.findViews();
    boardlist = (ListView) findViewById(R.id.boardlist);
  }

  @Override
  protected void initial() {
    super.initial();
    initToolbar();
    setToolbarTitle(getString(R.string.menu2));
    toolbarTitle.setGravity(Gravity.LEFT);
    setToolbarNavIcon(R.drawable.navigationbar_btn_back);
    initNavigationbar(1);
    // The adapter starts on the zero-capacity emptyData list so the ListView has something to
    // draw, with no rows, before the server answers; boardsListArray stays null until then, and
    // with no rows there is nothing to tap.
    boardListAdapter = new BoardListAdapter(this, emptyData);
    boardlist.setAdapter(boardListAdapter);
    click = new ItemClickListener();
    boardlist.setOnItemClickListener(click);
    openLoading("Loading...");
    GetBoards();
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
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Posts a body shaped like {"ApiName":"getBoardsList","Body":{"userID":<stored id>}}, with the
   * user ID read from the local status store. A reply goes to response and a transport failure
   * goes to error.
   */
  public void GetBoards() {
    Map<String, Object> jsonMap = new HashMap<String, Object>();
    Map<String, Object> bodyMap = new HashMap<String, Object>();
    bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
    jsonMap.put("Body", bodyMap);
    jsonMap.put("ApiName", "getBoardsList");
    JSONObject jobject = new JSONObject(jsonMap);
    // requestBody is an inherited field, not a local, and getBody below reads it when Volley sends
    // the request.
    requestBody = jobject.toString();
    L.d("Json = " + jobject.toString());
    StringRequest stringRequest =
      new StringRequest(Request.Method.POST, ICApi.CMS_URL, new BoardsActivity.response(0), new BoardsActivity.error(0)) {
        @Override
        public byte[] getBody() throws AuthFailureError {
          try {
            // Encodes the JSON text as UTF-8 to match the content type declared below; if the
            // encoding is refused, the request goes out with no body.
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

    // Volley takes the first argument as the initial timeout in milliseconds and the second as the
    // number of retries.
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
        closeLoading();
        JSONObject jsonresponse = new JSONObject(response);
        // Only returnCode "00" rebuilds the list; any other code leaves the current rows as they
        // are and shows nothing to the user.
        if (jsonresponse.getString("returnCode").equals("00")) {
          JSONArray boardArray = jsonresponse.getJSONArray("boardList");
          boardsListArray = new ArrayList<Board>();
          for (int i = 0; i < boardArray.length(); i++) {
            Board nboard = new Board();
            JSONObject jobject = boardArray.getJSONObject(i);
            // getString throws JSONException when a key is missing, which abandons the whole list
            // and shows the generic error alert instead.
            nboard.boardID = jobject.getString("boardID");
            nboard.boardName = jobject.getString("boardName");
            boardsListArray.add(nboard);
          }
          boardListAdapter.setData(boardsListArray);
          boardListAdapter.notifyDataSetChanged();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        messageAlert(getResources().getString(R.string.unknow_error));
      }
      closeLoading();
    }
  }

  class error implements Response.ErrorListener {
    private int stopkey;

    public error(int key) {
      stopkey = key;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      messageAlert(getResources().getString(R.string.error_message));
      closeLoading();
    }
  }

  class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(activity, BoardsMsgActivity.class);
      Bundle bundle = new Bundle();
      // position comes from the ListView and matches boardsListArray because that same list was
      // given to the adapter; the board's ID goes on as the "boardID" extra that BoardsMsgActivity
      // reads.
      bundle.putString("boardID", boardsListArray.get(position).boardID);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      if (boardListAdapter != null) boardListAdapter = null;
    } catch (Exception e) {
      L.e(e);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}
