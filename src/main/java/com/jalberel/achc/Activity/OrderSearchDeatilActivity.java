/*
 * Shows one sales order's details, passed in through the launching Intent's extras, and lets the
 * user close the order or change its quantity on a backend. onCreate copies the extras into string
 * fields, findViews binds the views, initial writes the strings into them, and setListeners wires
 * the toolbar and both buttons, so these run in that order. Close and modify each send a JSON POST
 * to ICApi.CMS_URL through Volley, and the inner response class switches on a key to handle the
 * reply. After either succeeds, getOrder re-fetches the order and refreshes the quantity fields.
 * Leaving the screen returns orderModify to the caller as the activity result.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.StatusProperty;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchDeatilActivity extends BaseActivity{

    /////////view

    private TextView ordertime = null;
    /**
     * Order views bound by id in findViews; kwmeng, fkimg and fkimg1 are written again when
     * getOrder's reply arrives.
     */
    private TextView vbeln = null;
    private TextView name2 = null;
    private TextView name3 = null;
    private TextView kunnr = null;
    private TextView arktx = null;
    private TextView cmpre = null;
    private TextView kwmeng = null;
    private TextView fkimg = null ;
    private TextView fkimg1 = null ;

    private Button closeOrder = null ;
    private Button modifyOrder = null ;

    /**
     * Copies of the launching extras, each null if the Intent carried no extras. fkimgString is
     * sent as the close quantity and is the lower bound for a modify; a refresh overwrites it
     * along with kwmengString and fkimg1String.
     */
    private String ordertimeString = null;
    private String vbelnString = null;
    private String name2String = null;
    private String name3String = null;
    private String kunnrString = null;
    private String arktxString = null;
    private String cmpreString = null;
    private String kwmengString = null;
    private String fkimgString = null ;
    private String fkimg1String = null ;

    /**
     * Null until getOrder runs, then "true"; it is handed back under the key orderModify whenever
     * the screen closes by back press or the toolbar icon.
     */
    private String orderModify = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersearchdetail);

        // getExtras returns null when the Intent has no extras; every string field then stays null
        // and setText shows empty text.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            ordertimeString = bundle.getString("ordertime");
            vbelnString = bundle.getString("vbeln");
            name2String = bundle.getString("name2");
            name3String = bundle.getString("name3");
            kunnrString = bundle.getString("kunnr");
            arktxString = bundle.getString("arktx");
            cmpreString = bundle.getString("cmpre");
            kwmengString = bundle.getString("kwmeng");
            fkimgString = bundle.getString("fkimg");
            fkimg1String = bundle.getString("fkimg1");
        }

        // findViews must come first, because initial writes into the views it binds and
        // setListeners attaches to the two buttons.
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        ordertime = findViewById(R.id.ordertime);
        vbeln = findViewById(R.id.vbeln);
        name2 = findViewById(R.id.name2);
        name3 = findViewById(R.id.name3);
        kunnr = findViewById(R.id.kunnr);
        arktx = findViewById(R.id.arktx);
        cmpre = findViewById(R.id.cmpre);
        kwmeng = findViewById(R.id.kwmeng);
        fkimg = findViewById(R.id.fkimg);
        fkimg1 = findViewById(R.id.fkimg1);

        closeOrder = findViewById(R.id.bt_closeorder);
        modifyOrder = findViewById(R.id.bt_modifyorder);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.main_2));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);

        // Fills each view from the string read out of the extras in onCreate.
        ordertime.setText(ordertimeString);
        vbeln.setText(vbelnString);
        name2.setText(name2String);
        name3.setText(name3String);
        kunnr.setText(kunnrString);
        arktx.setText(arktxString);
        cmpre.setText(cmpreString);
        kwmeng.setText(kwmengString);
        fkimg.setText(fkimgString);
        fkimg1.setText(fkimg1String);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The toolbar icon reports the same result as onBackPressed, so the caller gets
        // orderModify either way.
        setToolbarNavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pushData = new Intent();
                pushData.putExtra("orderModify", orderModify);
                setResult(RESULT_OK, pushData);
                finish();
            }
        });

        closeOrder .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCloseOrder();
            }
        });

        modifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogModifyOrder();
            }
        });
    }

    /**
     * Asks for confirmation, then closes the order by calling the modify API with iLfimg set to
     * fkimgString; with fkimgString "30" the body carries iLfimg "30". The reply is handled by
     * response key 0, and the negative button only dismisses.
     */
    private void dialogCloseOrder(){
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSearchDeatilActivity.this);
        builder.setTitle("关闭订单");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading indicator opened here is closed by whichever listener fires for this
                // request.
                openLoading("");
                Map<String, Object> rootMap = new HashMap<>();
                Map<String, String> bodyMap = new HashMap<>();
                // userID is read from the common local database; the three body fields are nested
                // under Body, next to ApiName, in one JSON object.
                bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
                bodyMap.put("iVbeln", vbelnString);
                bodyMap.put("iLfimg", fkimgString);
                rootMap.put("Body", bodyMap);
                rootMap.put("ApiName", "ZSD_SALESORDER_MODIFY");

                JSONObject jsonObject = new JSONObject(rootMap);
                // requestBody is a field shared by every request on this screen; getBody below
                // encodes whatever it holds when Volley asks for the body.
                requestBody = jsonObject.toString();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(0), new error(1)) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // Encoded as UTF-8 to match the charset declared in
                            // getBodyContentType; a null requestBody yields a request with no
                            // body.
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

                // Timeout and retry count are taken from C; the backoff uses Volley's default
                // multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                mQueue.add(stringRequest);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }

    /**
     * Prompts for a new order quantity and, after validation, sends it through the same modify API
     * with response key 1. The input field is capped at 50 characters.
     */
    private void dialogModifyOrder(){
        final EditText quantityInput = new EditText(this);
        // Allows unsigned decimal input such as 12.5.
        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        quantityInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});

        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSearchDeatilActivity.this);
        builder.setTitle("请输入开单数量");
        builder.setView(quantityInput);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                 // Hides the soft keyboard opened for the input before any alert is shown.
                 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.hideSoftInputFromWindow(quantityInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                // Validation stops at the first failure with an alert: empty text, then a
                // T.isNumber rejection, then a value below fkimgString.
                String numberString = quantityInput.getText().toString();
                if(numberString == null || numberString.isEmpty()){
                    messageAlert("开单数量不能为空");
                    return;
                }
                if (!T.isNumber(numberString)) {
                    messageAlert(getResources().getString(R.string.error_count));
                    return;
                }
                // parseFloat throws NumberFormatException on a null or non-numeric fkimgString.
                // Nothing here catches it.
                Float inputNumber =  Float.parseFloat(numberString);
                // With fkimgString "20", input "15" is refused, while "20" or "25.5" passes.
                if(inputNumber < Float.parseFloat(fkimgString)){
                    messageAlert("开单数量不能小于已发数量");
                    return;
                }

                openLoading("");
                Map<String, Object> rootMap = new HashMap<>();
                Map<String, String> bodyMap = new HashMap<>();
                bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
                bodyMap.put("iVbeln", vbelnString);
                // The value sent is Float.toString of the parsed input, so "25" goes out as "25.0"
                // and "25.5" as "25.5".
                bodyMap.put("iLfimg",inputNumber.toString());

                rootMap.put("Body", bodyMap);
                rootMap.put("ApiName", "ZSD_SALESORDER_MODIFY");

                JSONObject jsonObject = new JSONObject(rootMap);
                requestBody = jsonObject.toString();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(1), new error(1)) {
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
        });
        // The empty handler means cancel only dismisses the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces the default back behaviour with RESULT_OK carrying orderModify, which is null
     * unless getOrder ran.
     */
    @Override
    public void onBackPressed() {
        Intent pushData = new Intent();
        pushData.putExtra("orderModify", orderModify);
        setResult(RESULT_OK, pushData);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the loading indicator and shows the same error_message alert whichever request
     * failed.
     */
    class error implements Response.ErrorListener {

        private int stopkey;

        public error(int stopkey) {
            this.stopkey = stopkey;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            closeLoading();
            messageAlert(getResources().getString(R.string.error_message));
        }
    }

    /**
     * Success listener whose key selects the handler: 0 for close, 1 for modify, 2 for the
     * getOrder refresh. Each parses the JSON reply, treats returnCode "00" as success and
     * otherwise shows returnMsg.
     */
    class response implements Response.Listener<String> {

        private int stopkey;

        public response(int stopkey) {
            this.stopkey = stopkey;
        }

        @Override
        public void onResponse(String response) {
            L.d(" response =" + response);
            // The loading indicator is closed on a response here, and on an error in the error
            // listener.
            closeLoading();
            switch (stopkey) {
                case 0:
                    try {
                        JSONObject obj = new JSONObject(response);
                        String returnCode = obj.getString("returnCode");
                        if (returnCode.equals("00")) {
                            messageAlert("关闭订单成功");
                            // A successful close triggers getOrder, which marks orderModify and
                            // re-reads the quantities.
                            getOrder();
                        } else {
                            messageAlert("关闭订单失败:"+obj.getString("returnMsg"));
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks returnCode only prints a stack trace;
                        // loading is already closed, so the user sees no alert.
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        JSONObject obj = new JSONObject(response);
                        String returnCode = obj.getString("returnCode");
                        if (returnCode.equals("00")) {
                            messageAlert("修改订单成功");
                            getOrder();
                        } else {
                            messageAlert("修改订单失败:"+obj.getString("returnMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject obj = new JSONObject(response);
                        String returnCode = obj.getString("returnCode");
                        if (returnCode.equals("00")) {
                            // Only the three quantity fields are refreshed, both strings and
                            // views, so a later modify dialog compares against the new
                            // fkimgString.
                            JSONObject order = obj.getJSONObject("order");
                             kwmengString = order.getString("kwmeng");
                             fkimgString = order.getString("fkimg");
                             fkimg1String = order.getString("fkimg1");
                             kwmeng.setText(kwmengString);
                             fkimg.setText(fkimgString);
                             fkimg1.setText(fkimg1String);
                        } else {
                            messageAlert("查询订单失败:"+obj.getString("returnMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    /**
     * Fetches the order by number through ZSD_GET_SALESORDER and handles the reply with key 2.
     * orderModify is set before the request, so the caller receives "true" even if this fetch
     * fails.
     */
    private void getOrder(){
        orderModify = "true";
        Map<String, Object> rootMap = new HashMap<>();
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        // This API takes the order number as pVbeln, while the modify API takes it as iVbeln.
        bodyMap.put("pVbeln", vbelnString);
        rootMap.put("Body", bodyMap);
        rootMap.put("ApiName", "ZSD_GET_SALESORDER");

        JSONObject jsonObject = new JSONObject(rootMap);
        requestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(2), new error(2)) {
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
}
