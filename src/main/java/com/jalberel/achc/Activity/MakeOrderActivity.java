/*
 * Lets the user submit each pending cart line as its own order request, then send order notices
 * for lines that have recipients. On resume it reloads both lists from CartTable. The order button
 * posts each line whose status is not "S". Volley parses each reply on its worker thread, writes
 * it back into the line as "S" or "E", saves the line and broadcasts TYPE_MAKEORDER on
 * ICReceiver.NAME_FILTER, which this activity listens on through MakeOrderReceiver. The notice
 * button posts one request per line from getAllCartByIsSend. A shared sendCount keeps the loading
 * dialog open until every outstanding request of either kind has answered.
 */
package com.jalberel.achc.Activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Adapter.CartAdapter;
import com.jalberel.achc.Adapter.SendNoticeAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.Receiver.MakeOrderReceiver;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.Cart;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下單：送出購物車每一筆，成功的訂單再選擇通知對象並發送通知
 */
public class MakeOrderActivity extends BaseActivity {

    private ListView order_list = null;
    private TextView all_amout = null;
    private EditText carno = null;
    private EditText remark = null;
    private Button makeorder = null;
    private ListView sendnotice_list = null;
    private Button sendnotice = null;

    /**
     * A value of 1 makes onDestroy call deleteByStatus. Any other value keeps the cart, including
     * the 0 that getInt returns when the extra is absent.
     */
    private int clearOrder = 0;
    /**
     * Counts requests still in flight from both buttons. It is raised before each request is
     * queued and lowered in response or error, so with three lines sent together the loading
     * dialog closes only after the third reply.
     */
    private int sendCount = 0;

    /**
     * loadTable replaces both lists rather than filling them in place, so the adapters see new
     * contents only after setData hands the new lists over.
     */
    private ArrayList<Cart> cartArrayList = new ArrayList<>(0);
    private ArrayList<Cart> sendArrayList = new ArrayList<>(0);
    CartAdapter cartAdapter = null;
    SendNoticeAdapter sendNoticeAdapter = null;

    MakeOrderReceiver makeOrderReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeorder);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            clearOrder = extras.getInt("clearOrder");
        }
        findViews();
        initial();
        setListeners();
        // The receiver gets a back-reference to this activity; onDestroy clears that reference
        // before unregistering.
        makeOrderReceiver = new MakeOrderReceiver();
        makeOrderReceiver.makeOrderActivity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ICReceiver.NAME_FILTER);
        registerReceiver(makeOrderReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 從通知對象頁返回時(不論是否儲存)重讀購物車
        loadTable();
        setData();
    }

    @Override
    protected void findViews() {
        super.findViews();
        order_list = (ListView) findViewById(R.id.order_list);
        all_amout = (TextView) findViewById(R.id.all_amout);
        carno = (EditText) findViewById(R.id.carno);
        remark = (EditText) findViewById(R.id.remark);
        makeorder = (Button) findViewById(R.id.makeorder);
        sendnotice_list = (ListView) findViewById(R.id.sendnotice_list);
        sendnotice = (Button) findViewById(R.id.sendnotice);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.main_1));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);

        // The adapters start on empty lists; the real rows arrive in onResume, which runs after
        // onCreate.
        cartAdapter = new CartAdapter(MakeOrderActivity.this, cartArrayList);
        order_list.setAdapter(cartAdapter);
        sendNoticeAdapter = new SendNoticeAdapter(MakeOrderActivity.this, sendArrayList);
        sendnotice_list.setAdapter(sendNoticeAdapter);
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

        makeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已成功(status "S")的不再送出
                for (Cart cart : CartTable.getInstance().getAllCart()) {
                    // Lines with a null status or "E" are sent again, so pressing the button a
                    // second time after a rejection resubmits only the failed lines.
                    if (!"S".equals(cart.status)) {
                        // Every line sent takes the same car number and remark from the two text
                        // fields, overwriting what it held. These values reach the database only
                        // when the reply handler saves the line.
                        cart.carno = carno.getText().toString();
                        cart.remark = remark.getText().toString();
                        MakeOrder(cart);
                    }
                }
            }
        });

        sendnotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each line from getAllCartByIsSend gets its own notice request. When there are
                // none, nothing is sent and no loading dialog opens.
                for (Cart cart : CartTable.getInstance().getAllCartByIsSend()) {
                    SendOrderNotice(cart);
                }
            }
        });
    }

    /**
     * Errors are only logged, which leaves the previous lists in place.
     */
    public void loadTable() {
        try {
            cartArrayList = CartTable.getInstance().getAllCart();
            sendArrayList = CartTable.getInstance().getAllCartByStatus();
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Must follow loadTable, because the adapters still hold the old list objects. The total is
     * read straight from CartTable, not summed from the list.
     */
    public void setData() {
        try {
            cartAdapter.setData(cartArrayList);
            cartAdapter.notifyDataSetChanged();
            all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
            sendNoticeAdapter.setData(sendArrayList);
            sendNoticeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 一筆購物車送出一張訂單，結果存回該筆並廣播 TYPE_MAKEORDER
     */
    public void MakeOrder(final Cart cart) {
        // Builds the envelope {"Body": {...}, "ApiName": "ZSD_SALESORDER_CREATE"}. Every cart
        // field is copied as is, plus the userID kept in the common status table.
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("orderSeq", cart.orderSeq);
        bodyMap.put("auart", cart.auart);
        bodyMap.put("vgbel", cart.vgbel);
        bodyMap.put("vkorg", cart.vkorg);
        bodyMap.put("vtweg", cart.vtweg);
        bodyMap.put("spart", cart.spart);
        bodyMap.put("kunwe", cart.kunwe);
        bodyMap.put("kunweName", cart.kunweName);
        bodyMap.put("kunag", cart.kunag);
        bodyMap.put("bstkd", cart.bstkd);
        bodyMap.put("posnr", cart.posnr);
        bodyMap.put("matnr", cart.matnr);
        bodyMap.put("matnrName", cart.matnrName);
        bodyMap.put("kwmeng", cart.kwmeng);
        bodyMap.put("kbetr", cart.kbetr);
        bodyMap.put("plant", cart.plant);
        bodyMap.put("bzirk", cart.bzirk);
        bodyMap.put("inco1", cart.inco1);
        bodyMap.put("inco2", cart.inco2);
        bodyMap.put("zterm", cart.zterm);
        bodyMap.put("vstel", cart.vstel);
        bodyMap.put("route", cart.route);
        bodyMap.put("orderUserName", cart.orderUserName);
        bodyMap.put("mailList", cart.mailList);
        bodyMap.put("status", cart.status);
        bodyMap.put("returnMsg", cart.returnMsg);
        bodyMap.put("carno", cart.carno);
        bodyMap.put("remark", cart.remark);
        bodyMap.put("groupusermail", cart.groupusermail);
        bodyMap.put("isSendNotice", cart.isSendNotice);
        bodyMap.put("ysdd", cart.ysdd);
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        jsonMap.put("Body", bodyMap);
        jsonMap.put("ApiName", "ZSD_SALESORDER_CREATE");

        JSONObject jsonObject = new JSONObject(jsonMap);
        // 一次送出多筆，每個 request 保留自己的 body
        final String body = jsonObject.toString();
        L.d("Json = " + body);
        openLoading("");
        // Counted before the request is queued, so an early reply cannot drop the counter below
        // the number still pending.
        sendCount++;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ICApi.CMS_URL, new response(0), new error(0)) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Starts empty, so if decoding fails the result is still a success with an empty
                // string, and the listener still lowers sendCount.
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    L.d("responseString = " + responseString);
                    JSONObject orderReply = new JSONObject(responseString);
                    // A returnCode of "00" marks the order as created, and the returned vbeln is
                    // kept in returnMsg for SendOrderNotice to send later. Any other code turns
                    // the line into "E" and stores the server's message.
                    if (orderReply.getString("returnCode").equals("00")) {
                        cart.status = "S";
                        cart.returnMsg = orderReply.getString("vbeln");
                    } else {
                        cart.status = "E";
                        cart.returnMsg = orderReply.getString("returnMsg");
                    }
                    // The save and the broadcast run on the worker thread before the listener
                    // does. A JSONException skips both, so the line keeps its old status and is
                    // sent again on the next press.
                    CartTable.getInstance().save(cart);
                    BroadCastData data = new BroadCastData();
                    data.messageType = ICReceiver.TYPE_MAKEORDER;
                    T.sendBroadcast(data);
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Always reports success, so the error listener fires only for network or HTTP
                // failures that Volley detects itself.
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // 下單不重送，避免重複訂單
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                C.MAKE_HTTPTIMEOUT,
                C.MAKE_HTTPRETRY,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    /**
     * 發送訂單通知給選擇的對象
     */
    public void SendOrderNotice(Cart cart) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        // The vbeln sent here is the line's returnMsg, which holds the order number only when the
        // order reply marked the line "S".
        bodyMap.put("vbeln", cart.returnMsg);
        bodyMap.put("groupusermail", cart.groupusermail);
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        jsonMap.put("Body", bodyMap);
        jsonMap.put("ApiName", "sendOrderNotice");

        JSONObject jsonObject = new JSONObject(jsonMap);
        final String body = jsonObject.toString();
        L.d("Json = " + body);
        openLoading("");
        sendCount++;
        // Uses the default StringRequest parsing and retry policy; response(1) shows the reply's
        // returnMsg to the user.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ICApi.CMS_URL, new response(1), new error(1)) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        mQueue.add(stringRequest);
    }

    // stopkey 0: 下單, 1: 發送通知
    class response implements Response.Listener<String> {
        private int stopkey = 0;

        public response(int stopKey) {
            this.stopkey = stopKey;
        }

        @Override
        public void onResponse(String response) {
            L.d(" response =" + response);
            try {
                // Only notice replies are shown to the user; order replies were already handled in
                // parseNetworkResponse.
                if (stopkey == 1) {
                    JSONObject jsonObject = new JSONObject(response);
                    messageAlert(jsonObject.getString("returnMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The decrement sits outside the try, so a malformed reply still counts as answered.
            if (--sendCount <= 0) {
                closeLoading();
            }
        }
    }

    class error implements Response.ErrorListener {
        private int stopkey = 0;

        public error(int stopKey) {
            this.stopkey = stopKey;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Lowered before the alert, so the loading dialog still closes when several requests
            // fail; each failure shows its own alert.
            if (--sendCount <= 0) {
                closeLoading();
            }
            messageAlert(getResources().getString(R.string.error_message));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (makeOrderReceiver != null) {
                makeOrderReceiver.makeOrderActivity = null;
                unregisterReceiver(makeOrderReceiver);
                makeOrderReceiver = null;
            }
            // 一般訂單後面沒有購物車頁，離開時清掉已成功的訂單
            if (clearOrder == 1) {
                CartTable.getInstance().deleteByStatus();
            }
        } catch (Exception e) {
            L.e(e);
        }
    }
}
