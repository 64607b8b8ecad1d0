/*
 * Builds the home screen: it binds four menu tiles and a message banner, greets the stored user
 * name by time of day, and posts a push-history request as soon as setup runs. Requests go through
 * Volley; each one gets a response listener and an error listener built with the same integer key,
 * and the response listener switches on that key to pick the reply format. Key 0 saves each
 * returned push record and shows the first title in the banner; key 1 replaces the stored client
 * table and then broadcasts a client-list event.
 */
package com.jalberel.achc.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CustTable;
import com.jalberel.achc.db.PushTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.Cust;
import com.jalberel.achc.entity.Push;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Menu tiles start as null and are filled in findViews, so setListeners must run after it or
     * the setOnClickListener calls would throw.
     */
    private LinearLayout main_1 = null;
    private LinearLayout main_2 = null;
    private LinearLayout main_3 = null;
    private LinearLayout main_4 = null;
    /**
     * push is the clickable banner row, push_image holds the logo, and push_text holds the
     * greeting, which the push-history reply may later extend with the newest message title.
     */
    private LinearLayout push = null;
    private ImageView push_image = null;
    private TextView push_text = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: findViews fills the view fields that both initial and setListeners
        // dereference.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        main_1 = (LinearLayout)findViewById(R.id.main_1);
        main_2 = (LinearLayout)findViewById(R.id.main_2);
        main_3 = (LinearLayout)findViewById(R.id.main_3);
        main_4 = (LinearLayout)findViewById(R.id.main_4);
        push = (LinearLayout)findViewById(R.id.push);
        push_image = (ImageView)findViewById(R.id.push_image);
        push_text = (TextView)findViewById(R.id.push_text);
    }

    @Override
    protected void initial() {
        super.initial();

        initToolbar();
        setToolbarTitle(getString(R.string.app_name));

        initNavigationbar(1);

        // Glide loads the bundled logo resource into the banner image, scaled with fitCenter so it
        // fits inside the view without cropping.
        Glide.with(activity).load(R.mipmap.logo).fitCenter().into(push_image);

        // The request is asynchronous, so the plain greeting set below shows first; it is replaced
        // only if a successful reply arrives with at least one push record.
        GetuserPushHistory();

        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY runs 0-23 in the device's default time zone. Hours 5-11 pick the first
        // greeting and 12-18 the second, and every other hour (19-23 and 0-4) takes the last
        // branch, so 4:30 gives hour 4 and the third greeting.
        int hour = now.get(Calendar.HOUR_OF_DAY);

        if((hour >= 5) && (hour <= 11)) {
            push_text.setText("早安 " + StatusProperty.getProperty(AHDB.getDbCommon(), "userName"));
        }else if((hour >= 12) && (hour <= 18)) {
            push_text.setText("午安 " + StatusProperty.getProperty(AHDB.getDbCommon(), "userName"));
        }else {
            push_text.setText("晚安 " + StatusProperty.getProperty(AHDB.getDbCommon(), "userName"));
        }

    }

    @Override
    protected void setListeners() {
        super.setListeners();

        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PushActivity.class);
                startActivity(intent);
            }
        });

        // Tile 1 opens order entry and tile 2 opens order search; each tap starts a new activity
        // on top of this one.
        main_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OrderActivity.class);
                startActivity(intent);
            }
        });

        main_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OrderSearchActivity.class);
                startActivity(intent);
            }
        });

        main_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        main_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends userId and lastNewsId as form parameters, since getParams is overridden and getBody is
     * not, to the push service's userPushHistory path. The reply goes to response(0) and any
     * failure to error(0).
     */
    public void GetuserPushHistory() {
        mStringRequest = new StringRequest(Request.Method.POST, ICApi.PUSH_URL + "/userPushHistory",
                new response(0), new error(0)){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> hashMap = new HashMap<String, String>();
                hashMap.put("userId",StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
                hashMap.put("lastNewsId","");
                return hashMap;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the raw bytes as UTF-8 whatever charset the headers declare, so
                // non-ASCII titles survive; if decoding ever failed, str would stay null and be
                // delivered as a null success.
                String str = null;
                try {
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Timeout and retry count come from C; with Volley's default backoff multiplier of 1, the
        // timeout doubles on each retry.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 新增物件到 RequestQueue 中，讓它開始連線
        mQueue.add(mStringRequest);
    }

    /**
     * Wraps the user ID in a JSON envelope shaped like
     * {"ApiName":"clientList","Body":{"userID":...}} and posts it as a raw body to the CMS
     * endpoint. The reply is handled by response(1).
     */
    public void GetClientList(){
        Map<String, Object> hashMap = new HashMap<String, Object>();
        Map<String, String> Body = new HashMap<String, String>();
        Body.put("userID",StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        hashMap.put("Body",Body);
        hashMap.put("ApiName","clientList");
        // org.json converts the nested Body map into a nested JSON object, so the server receives
        // Body as an object and not as a string.
        JSONObject params = new JSONObject(hashMap);
        // The string is kept in requestBody because the anonymous request reads it later in
        // getBody, when Volley actually sends the request.
        requestBody = params.toString();
        L.d("Json = " + params.toString());
        // 產生 StringRequest 物件 (目標 Server 的 URL, 連線以後的臨聽物件)
        mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL,
                new response(1), new error(1)){

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body sends no content. UTF-8 is always supported on Java, so the
                    // catch branch is not reached in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = null;
                try {
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }


            // Declares the body as JSON so the server parses it as JSON and not as form-encoded
            // parameters.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 新增物件到 RequestQueue 中，讓它開始連線
        mQueue.add(mStringRequest);
    }

    /**
     * One success listener class serves both requests. stopkey picks the reply format: 0 for push
     * history, 1 for the client list. Any other key matches no case, so the reply is only logged.
     */
    class response implements Response.Listener<String> {
        private int stopkey = 0;

        public response(int s){
            stopkey = s;
        }
        @Override
        public void onResponse(String response) {
            // 取得回臨結果
            L.d(" response = " + response);

            switch(stopkey){
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        PushTable pushTable = PushTable.getInstance();
                        // Only returnCode "00" is processed, and any other code leaves the stored
                        // data and the banner unchanged. getString throws JSONException when a key
                        // is absent, and the catch below logs it and drops the rest of the reply.
                        if(jsonObject.getString("returnCode").equals("00")){
                            JSONArray pushList = jsonObject.getJSONArray("pushList");
                            for(int i = 0; i < pushList.length(); i++){
                                JSONObject pushData = pushList.getJSONObject(i);
                                Push push = new Push();
                                push.newsId = pushData.getString("newsId");
                                push.sourceId = pushData.getString("sourceId");
                                push.title = pushData.getString("title");
                                push.uploadImage = pushData.getString("uploadImage");
                                push.content = pushData.getString("content");
                                push.type = pushData.getString("type");
                                push.startDate = pushData.getString("startDate");
                                push.endDate = pushData.getString("endDate");
                                // Each record is saved as soon as it is parsed, so if a later item
                                // lacks a field, the items before it stay stored.
                                pushTable.save(push);
                                // Only index 0 updates the banner, so the server's first entry is
                                // shown as the newest. A list of three records shows just the
                                // first title, while all three are saved.
                                if(i==0){
                                    Calendar now = Calendar.getInstance();
                                    int hour = now.get(Calendar.HOUR_OF_DAY);

                                    if((hour >= 5) && (hour <= 11)) {
                                        push_text.setText("早安 " + StatusProperty.getProperty(AHDB.getDbCommon(), "userName") + "     最新訊息：" + push.title);
                                    }else if((hour >= 12) && (hour <= 18)) {
                                        push_text.setText("午安 " + StatusProperty.getProperty(AHDB.getDbCommon(), "userName") + "     最新訊息：" + push.title);
                                    }else {
                                        push_text.setText("晚安 " + StatusProperty.getProperty(AHDB.getDbCommon(), "userName") + "     最新訊息：" + push.title);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        CustTable custTable = CustTable.getInstance();
                        if(jsonObject.getString("returnCode").equals("00")){
                            // A reply without code 00 leaves stored clients untouched. Once the
                            // code is 00, the old rows are deleted before parsing, so if a later
                            // item lacks a field, the table keeps only the rows saved up to that
                            // item and no broadcast is sent.
                            custTable.deleteAll();
                            JSONArray custList = jsonObject.getJSONArray("custList");
                            for(int i = 0; i < custList.length(); i++){
                                JSONObject custData = custList.getJSONObject(i);
                                Cust cust = new Cust();
                                cust.custID = custData.getString("custID");
                                cust.kunnr = custData.getString("kunnr");
                                cust.name1 = custData.getString("name1");
                                cust.name2 = custData.getString("name2");
                                cust.city1 = custData.getString("city1");
                                cust.stceg = custData.getString("stceg");
                                cust.street = custData.getString("street");
                                cust.telNumber = custData.getString("telNumber");
                                cust.telExtens = custData.getString("telExtens");
                                cust.faxNumber = custData.getString("faxNumber");
                                cust.faxExtens = custData.getString("faxExtens");
                                cust.loevm = custData.getString("loevm");
                                cust.lzone = custData.getString("lzone");
                                cust.bzirk = custData.getString("bzirk");
                                cust.bukrs = custData.getString("bukrs");
                                cust.vkorg = custData.getString("vkorg");
                                custTable.save(cust);
                            }
                            // TYPE_ORDER_CLIENT is broadcast only after every client row is saved,
                            // so receivers can read the full table.
                            BroadCastData broadCastData = new BroadCastData();
                            broadCastData.messageType = ICReceiver.TYPE_ORDER_CLIENT;
                            T.sendBroadcast(broadCastData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Both keys get the same handling: the loading indicator is closed and the generic error
     * message from resources is shown in an alert.
     */
    class error implements Response.ErrorListener {
        private int stopkey = 0;
        public error(int s){
            stopkey = s;
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            closeLoading();
            messageAlert(getResources().getString(R.string.error_message));
        }
    }
}
