/*
 * Lets the signed-in user change their password. The button click checks that the new password and
 * its confirmation match, then passes the old and new values through md5 and posts them with the
 * stored user ID. The server reply is handled inside the request's parseNetworkResponse rather
 * than in the listener: success shows the server's message in a dialog whose button closes the
 * screen, and any other code shows the server's message as an alert. The response listener only
 * logs and closes the loading indicator.
 */
package com.jalberel.achc.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.StatusProperty;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

  private EditText old_password = null;
  private EditText new_password = null;
  private EditText check_new_password = null;
  private Button change = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_changepassword);
    findViews();
    initial();
    setListeners();
  }

  @Override
  protected void findViews() {
    super.findViews();
    old_password = (EditText) findViewById(R.id.old_password);
    new_password = (EditText) findViewById(R.id.new_password);
    check_new_password = (EditText) findViewById(R.id.check_new_password);
    change = (Button) findViewById(R.id.change);
  }

  @Override
  protected void initial() {
    super.initial();
    initToolbar();
    setToolbarTitle(getString(R.string.setting_3));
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
    change.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Exact string comparison, so two empty fields count as a match and the request is still
        // sent; the old password is not checked locally.
        if (new_password.getText().toString().equals(check_new_password.getText().toString())) {
          changePassword(md5(old_password.getText().toString()),
              md5(new_password.getText().toString()));
        } else {
          messageAlert(getResources().getString(R.string.check_password));
        }
      }
    });
  }

  /**
   * The parameters shadow the EditText fields of the same names, and inside this method they are
   * the hashed strings. The body is
   * {"ApiName":"modAppPwd","Body":{"password":old,"newPassword":new,"userID":...}}.
   */
  public void changePassword(String old_password,String new_password) {
    Map<String, Object> jsonMap = new HashMap<String, Object>();
    Map<String, Object> bodyMap = new HashMap<String, Object>();
    bodyMap.put("newPassword", new_password);
    bodyMap.put("password",old_password);
    bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
    jsonMap.put("Body", bodyMap);
    jsonMap.put("ApiName", "modAppPwd");
    JSONObject jobject = new JSONObject(jsonMap);
    // Stored in the inherited requestBody field, which getBody reads when Volley sends the
    // request.
    requestBody = jobject.toString();
    // No retry policy is set here, so Volley's default timeout and retry count apply.
    StringRequest stringRequest =
        new StringRequest(Request.Method.POST, ICApi.CMS_URL, new ChangePasswordActivity.response(0), new ChangePasswordActivity.error(0)) {
          @Override
          public byte[] getBody() throws AuthFailureError {
            try {
              return requestBody == null ? null : requestBody.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
              return null;
            }
          }

          @Override
          protected Response<String> parseNetworkResponse(
              NetworkResponse response) {
            String parsed = "";
            JSONObject jsonresponse;
            try {
              parsed = new String(response.data,
                  HttpHeaderParser.parseCharset(response.headers));
              L.d("responseString = " + parsed);
              jsonresponse = new JSONObject(parsed);
              // returnMsg is read before returnCode is checked, so a reply without returnMsg goes
              // to the JSONException branch even on success.
              final String message = jsonresponse.getString("returnMsg");
              if (jsonresponse.getString("returnCode").equals("00")) {
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    final AlertDialog.Builder backDialog = new AlertDialog.Builder(
                        ChangePasswordActivity.this);
                    backDialog.setMessage(message);
                    backDialog.create();
                    backDialog.setPositiveButton(getResources().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                          public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Dismisses the dialog, then finishes the activity to return to the
                            // previous screen.
                            finish();
                          }
                        });
                    backDialog.show();
                  }
                });
              } else {
                messageAlert(jsonresponse.getString("returnMsg"));
              }
            } catch (JSONException je) {
              je.printStackTrace();
              messageAlert(getResources().getString(R.string.unknow_error));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            // Success is returned even when returnCode is not "00" or parsing failed, so
            // onResponse still runs; if decoding the bytes fails, parsed stays "".
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
          }

          @Override
          public String getBodyContentType() {
            return "application/json; charset=utf-8";
          }
        };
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
      // Only transport-level failures reach here, because parseNetworkResponse never returns an
      // error result.
      messageAlert(getResources().getString(R.string.error_message));
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
