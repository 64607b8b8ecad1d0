/*
 * Signs a user in, then loads the reference lists the app keeps locally, one request at a time,
 * before it opens MainActivity. Separately, it asks a version endpoint whether an update is
 * offered. A login click posts JSON to ICApi.CMS_URL, and each reply arrives in a response
 * listener whose stopkey says which request it answers. A successful reply stores its data through
 * StatusProperty or the table classes and then fires the next step: login, inco1List, inco2List,
 * transportList, orderTypeList, getNoticeGroupUserList, then push registration and the switch to
 * MainActivity. A refused reply or a network error ends the chain with an alert and closes the
 * loading view, while onCreate also handles runtime permissions and adds missing local table
 * columns.
 */
package com.jalberel.achc.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.GroupUserTable;
import com.jalberel.achc.db.IncoTable;
import com.jalberel.achc.db.OrderTypeTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.db.TranSportTable;
import com.jalberel.achc.entity.GroupUser;
import com.jalberel.achc.entity.Inco;
import com.jalberel.achc.entity.OrderType;
import com.jalberel.achc.entity.Trans;
import com.jalberel.achc.util.SystemTools;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses activity, mQueue, mStringRequest, requestBody, openLoading, closeLoading and messageAlert
 * from BaseActivity; every request built below overwrites mStringRequest, and every JSON request
 * overwrites requestBody.
 */
public class LoginPage extends BaseActivity {

    /**
     * These views stay null until findViews runs in onCreate; the click listener from setListeners
     * reads account and password.
     */
    private EditText account = null ;
    private EditText password = null ;
    private Button login = null ;
    /**
     * Both permission requests pass this code, and the system returns the results tagged with it.
     */
    private final int REQUEST_PERMISSION = 10 ;

    /**
     * Opens a cursor over the whole table and asks it for the index of fieldName, which is -1 when
     * no such column exists. The cursor knows its columns even when the table holds no rows, so an
     * empty table still answers correctly. The finally block closes the cursor on both returns.
     */
    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        Cursor c = null;
        c = db.rawQuery("select * from " + tableName, null);

        try {
            if (c.getColumnIndex(fieldName) != -1) {
                return true;
            } else {
                return false;
            }
        } finally {
            c.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        // From API 23, storage and phone are runtime permissions, so here T.initEnviroment runs
        // only through checkPermission and only if both are already held. Below 23, initialization
        // runs at once, together with AHDB.getDbCommon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermission() ;
        }else{
            T.initEnviroment(activity);
            AHDB.getDbCommon() ;
        }

        // Views must be bound before setListeners attaches the listener to login, hence this
        // order. GetVersion is queued whether or not the user ever signs in, and its reply comes
        // back under stopkey 7.
        this.findViews();
        this.initial();
        this.setListeners();
        GetVersion();
        // 確認是否為新版本
        if(!SystemTools.getVersionName(this).equals("1.1.1")){
            // The column upgrades run for every installed version name except 1.1.1. Each ALTER
            // TABLE is guarded by isFieldExist, so repeated launches add nothing twice: if
            // CartTable already has CARNO but lacks REMARK, only REMARK is added. All checks share
            // one try, so an exception skips the upgrades after it and is only passed to L.d.
            try {
                // 升版 GroupUserTable 欄位
                if(!isFieldExist(GroupUserTable.getDbCommon(),"GroupUserTable","TYPE")){
                    GroupUserTable.getDbCommon().execSQL("ALTER TABLE GroupUserTable ADD COLUMN TYPE TEXT;") ;
                    L.d("升版 GroupUserTable 欄位") ;
                }

                // 升版 CartTable 欄位
                if(!isFieldExist(CartTable.getDbCommon(),"CartTable","CARNO")){
                    CartTable.getDbCommon().execSQL("ALTER TABLE CartTable ADD COLUMN CARNO TEXT; ") ;
                }
                if(!isFieldExist(CartTable.getDbCommon(),"CartTable","REMARK")){
                    CartTable.getDbCommon().execSQL("ALTER TABLE CartTable ADD COLUMN REMARK TEXT; ") ;
                }
                if(!isFieldExist(CartTable.getDbCommon(),"CartTable","GROUPUSERMAIL")){
                    CartTable.getDbCommon().execSQL("ALTER TABLE CartTable ADD COLUMN GROUPUSERMAIL TEXT; ") ;
                }
                if(!isFieldExist(CartTable.getDbCommon(),"CartTable","ISSENDNOTICE")){
                    CartTable.getDbCommon().execSQL("ALTER TABLE CartTable ADD COLUMN ISSENDNOTICE TEXT; ") ;
                    L.d("升版 CartTable 欄位");
                }
                if(!isFieldExist(CartTable.getDbCommon(),"CartTable","YSDD")){
                    CartTable.getDbCommon().execSQL("ALTER TABLE CartTable ADD COLUMN YSDD TEXT; ") ;
                }


            }catch (Exception e){
                L.d(e.toString());
            }
        }
    }

    /**
     * Requests both permissions when either one is missing; when both are held, it calls
     * T.initEnviroment right away.
     */
    public void checkPermission(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestStorageAndPhonePermission();
        } else {
            T.initEnviroment(activity);
        }
    }

    /**
     * Both branches make the same request for WRITE_EXTERNAL_STORAGE and CALL_PHONE together under
     * REQUEST_PERMISSION.
     */
    private void requestStorageAndPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CALL_PHONE
                    },
                REQUEST_PERMISSION);

        }
        else {

            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CALL_PHONE
            },
                    REQUEST_PERMISSION);
        }
    }


    @Override
    protected void findViews() {
        super.findViews();
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
    }

    @Override
    protected void initial() {
        super.initial();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The login is sent only when both fields hold text. Otherwise the listener alerts about
        // the first empty field, account before password. With account "abc" and an empty
        // password, the third branch shows error_password; with both empty, only error_account
        // appears.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(account.length() > 0 && password.length() > 0){
                    try {
                        // The loading view opened here stays up across the whole request chain.
                        // refused, the error listener or a parse failure closes it; on success,
                        // onDestroy closes it after finish.
                        openLoading(getResources().getString(R.string.loading));
                        // The password goes through md5 before sending, so the typed text itself
                        // is never put in the request.
                        setLogin(account.getText().toString(), md5(password.getText().toString())) ;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(account.length() <= 0){
                    messageAlert(getResources().getString(R.string.error_account));
                }else if(password.length() <= 0){
                    messageAlert(getResources().getString(R.string.error_password));
                }
            }
        });
    }

    /**
     * Builds {"ApiName":"login","Body":{"user_name":userName,"password":password}} and posts it to
     * ICApi.CMS_URL, with the reply routed to response(0) or error(0). The list calls below reuse
     * this envelope and endpoint and differ only in ApiName, Body and stopkey.
     */
    public void setLogin(String userName, String password){
        Map<String,Object> postData = new HashMap<>(); // json
        Map<String,String> Body = new HashMap<>();

        Body.put("user_name", userName) ;
        Body.put("password", password) ;

        postData.put("Body",Body) ;
        postData.put("ApiName","login") ;

        JSONObject postJson = new JSONObject(postData);
        // The JSON is kept in the shared requestBody field rather than a local so the anonymous
        // request can read it later in getBody.
        requestBody = postJson.toString() ;
        this.mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(0), new error(0)){
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body =(requestBody == null ? null : requestBody.getBytes("utf-8"));
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON instead of Volley's default form encoding.
                return "application/json; charset=utf-8";
            }
        } ;
        // DefaultRetryPolicy takes the timeout in milliseconds, the retry count and the backoff
        // multiplier. Here C.HTTPTIMEOUT and C.HTTPRETRY fill the first two, and Volley's default
        // multiplier fills the third.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Second step, started after a successful login: requests inco1List for the userID that case 0
     * stored, with the reply handled under stopkey 1.
     */
    public void GetInco1(){
        Map<String,Object> postData = new HashMap<>(); // json
        Map<String,String> Body = new HashMap<>();

        Body.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(),"userID")) ;
        postData.put("Body",Body) ;
        postData.put("ApiName","inco1List") ;
        JSONObject postJson = new JSONObject(postData);
        requestBody = postJson.toString() ;
        L.d("Json = "+postJson.toString());
        this.mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(1), new error(1)){
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body =(requestBody == null ? null : requestBody.getBytes("utf-8"));
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        } ;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Third step, started by case 1: requests inco2List for the stored userID under stopkey 2.
     */
    public void GetInco2(){
        Map<String,Object> postData = new HashMap<>(); // json
        Map<String,String> Body = new HashMap<>();

        Body.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(),"userID")) ;
        postData.put("Body",Body) ;
        postData.put("ApiName","inco2List") ;
        JSONObject postJson = new JSONObject(postData);
        requestBody = postJson.toString() ;
        L.d("Json = "+postJson.toString());
        this.mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(2), new error(2)){
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body =(requestBody == null ? null : requestBody.getBytes("utf-8"));
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        } ;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Fourth step, started by case 2: requests transportList for the stored userID under stopkey
     * 3.
     */
    public void GetTransport(){
        Map<String,Object> postData = new HashMap<>(); // json
        Map<String,String> Body = new HashMap<>();

        Body.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(),"userID")) ;
        postData.put("Body",Body) ;
        postData.put("ApiName","transportList") ;
        JSONObject postJson = new JSONObject(postData);
        requestBody = postJson.toString() ;
        L.d("Json = "+postJson.toString());
        this.mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(3), new error(3)){
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body =(requestBody == null ? null : requestBody.getBytes("utf-8"));
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        } ;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Fifth step, started by case 3: requests orderTypeList for the stored userID under stopkey 4.
     */
    public void GetOrderType(){
        Map<String,Object> postData = new HashMap<>(); // json
        Map<String,String> Body = new HashMap<>();

        Body.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(),"userID")) ;
        postData.put("Body",Body) ;
        postData.put("ApiName","orderTypeList") ;
        JSONObject postJson = new JSONObject(postData);
        requestBody = postJson.toString() ;
        L.d("Json = "+postJson.toString());
        this.mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(4), new error(4)){
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body =(requestBody == null ? null : requestBody.getBytes("utf-8"));
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        } ;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Sixth step, started by case 4: sends the vkorg value stored from the login reply as ngrName,
     * with the reply handled under stopkey 5.
     */
    public void GetGroupUserList(){
        Map<String,Object> postData = new HashMap<>(); // json
        Map<String,String> Body = new HashMap<>();

        Body.put("ngrName", StatusProperty.getProperty(AHDB.getDbCommon(),"vkorg")) ;
        postData.put("Body",Body) ;
        postData.put("ApiName","getNoticeGroupUserList") ;
        JSONObject postJson = new JSONObject(postData);
        requestBody = postJson.toString() ;
        L.d("Json = "+postJson.toString());
        this.mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(5), new error(5)){
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body =(requestBody == null ? null : requestBody.getBytes("utf-8"));
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        } ;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Posts form fields rather than JSON to ICApi.PUSH_URL plus /pushRegistration, because
     * getParams is overridden and getBody is not. The reply under stopkey 6 is only logged.
     */
    public void pushRegistration(){
        String url = ICApi.PUSH_URL + "/pushRegistration" ;
        this.mStringRequest = new StringRequest(Request.Method.POST,url, new response(6), new error(6)){
            @Override
            protected HashMap<String, String> getParams() throws com.android.volley.AuthFailureError {

                L.d("token"+StatusProperty.getProperty(AHDB.getDbCommon(),"pushToken"));
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("os", "1");
                params.put("token", StatusProperty.getProperty(AHDB.getDbCommon(),"pushToken"));
                params.put("userId", StatusProperty.getProperty(AHDB.getDbCommon(),"userID"));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        } ;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Asks ICApi.VERSION_URL, through form fields, whether an update exists for the installed
     * version. It is started from onCreate, apart from the login chain, and its reply is handled
     * under stopkey 7.
     */
    public void GetVersion(){
        this.mStringRequest = new StringRequest(Request.Method.POST,ICApi.VERSION_URL, new response(7), new error(7)){
            @Override
            protected HashMap<String, String> getParams() throws com.android.volley.AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // versionNo is the installed version name, the same value onCreate compares with
                // "1.1.1".
                params.put("sourceId", "ACHC_PROD");
                params.put("osType", "1");
                params.put("versionNo", SystemTools.getVersionName(LoginPage.this));

                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        } ;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(C.HTTPTIMEOUT, C.HTTPRETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }


    /**
     * One listener class serves every request, and stopkey, fixed at construction, picks how the
     * reply is parsed: 0 login, 1 inco1, 2 inco2, 3 transport, 4 order types, 5 group users, 6
     * push registration, 7 version check. Cases 0 to 4 either start the next request or call
     * refused.
     */
    class response implements Response.Listener<String> {

        private int stopkey ;

        public response(int stopkey){
            this.stopkey = stopkey ;
        }

        @Override
        public void onResponse(String response) {

            L.d(" response ="+response);

            switch (this.stopkey){
                case 0:

                    JSONObject loginReply ;
                    try {
                        loginReply = new JSONObject(response);
                        // Only returnCode "00" counts as success. getString throws JSONException
                        // when a key is missing, so a reply lacking bukrs, appUserInfo or any
                        // field read below lands in the catch and shows unknow_error.
                        if(loginReply.getString("returnCode").equals("00")){
                            JSONObject appUserInfo = loginReply.getJSONObject("appUserInfo") ;
                            // bukrs and vkorg and their names come from the top level of the
                            // reply, and the user fields from appUserInfo. Later steps read userID
                            // and vkorg back from these properties.
                            StatusProperty.setProperty(AHDB.getDbCommon(), "bukrs", loginReply.getString("bukrs"));
                            StatusProperty.setProperty(AHDB.getDbCommon(),"bukrsName", loginReply.getString("bukrsName"));
                            StatusProperty.setProperty(AHDB.getDbCommon(),"vkorg", loginReply.getString("vkorg"));
                            StatusProperty.setProperty(AHDB.getDbCommon(),"vkorgName", loginReply.getString("vkorgName"));
                            StatusProperty.setProperty(AHDB.getDbCommon(), "userID",appUserInfo.getString("userID"));
                            StatusProperty.setProperty(AHDB.getDbCommon(),"userName", appUserInfo.getString("userName"));
                            StatusProperty.setProperty(AHDB.getDbCommon(), "email",appUserInfo.getString("email"));
                            // 清掉 下單時間
                            StatusProperty.setProperty(AHDB.getDbCommon(), "makeOrderTime","");
                         // GetInco1 starts only after every property is written, since it reads
                         // userID back through StatusProperty.
                         GetInco1();
                        }else {
                            refused(loginReply);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageAlert(getResources().getString(R.string.unknow_error));
                        closeLoading();
                    }

                    break;

                case 1:

                    try {
                        JSONObject inco1Reply = new JSONObject(response) ;

                        IncoTable incoTable = IncoTable.getInstance() ;
                        if(inco1Reply.getString("returnCode").equals("00")){
                            JSONArray jsonArray = inco1Reply.getJSONArray("inco1List");

                            // A placeholder inco with code "0", the chiose text and type "1" is
                            // saved ahead of the server entries. This case clears nothing before
                            // saving, so a two-entry list means three IncoTable.save calls.
                            Inco inco = new Inco();
                            inco.inco = "0";
                            inco.bezei = getResources().getString(R.string.chiose);
                            inco.type = "1" ;
                            incoTable.save(inco);

                            for(int i=0 ; i < jsonArray.length() ; i++){
                                JSONObject json = jsonArray.getJSONObject(i);
                                Inco inco1 = new Inco();
                                inco1.inco = json.getString("inco1");
                                inco1.bezei = json.getString("bezei");
                                inco1.type = "1" ;
                                incoTable.save(inco1);

                            }
                            // Reached only when every entry parsed. A malformed entry throws
                            // partway through, after earlier entries were saved, and the chain
                            // then stops in the catch.
                            GetInco2();
                        }else {
                            refused(inco1Reply);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageAlert(getResources().getString(R.string.unknow_error));
                        closeLoading();
                    }

                    break;
                case 2:
                    try {
                        JSONObject inco2Reply = new JSONObject(response) ;

                        IncoTable incoTable = IncoTable.getInstance() ;
                        // inco2 entries are saved as type "2" with no placeholder, into the same
                        // IncoTable that holds the type-1 rows from step 1.
                        if(inco2Reply.getString("returnCode").equals("00")){
                            JSONArray jsonArray = inco2Reply.getJSONArray("inco2List");

                            for(int i=0 ; i < jsonArray.length() ; i++){
                                JSONObject json = jsonArray.getJSONObject(i);
                                Inco inco2 = new Inco();
                                inco2.inco = json.getString("inco2");
                                inco2.bezei = json.getString("bezei");
                                inco2.type = "2" ;
                                incoTable.save(inco2);

                            }
                            GetTransport();
                        }else {
                            refused(inco2Reply);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageAlert(getResources().getString(R.string.unknow_error));
                        closeLoading();
                    }
                    break;
                case 3:

                    try {
                        JSONObject transportReply = new JSONObject(response) ;

                        TranSportTable tranSportTable = TranSportTable.getInstance() ;
                        if(transportReply.getString("returnCode").equals("00")){
                            JSONArray jsonArray = transportReply.getJSONArray("transportList");

                            // As in step 1, a placeholder with transID "0" and the chiose text is
                            // saved before the server entries.
                            Trans trans = new Trans();
                            trans.transID = "0";
                            trans.transName = LoginPage.this.getString(R.string.chiose);
                            tranSportTable.save(trans);

                            for(int i=0 ; i < jsonArray.length() ; i++){
                                JSONObject json = jsonArray.getJSONObject(i);
                                Trans trans1 = new Trans();
                                trans1.transID= json.getString("transID") ;
                                trans1.transName = json.getString("transName");
                                tranSportTable.save(trans1);
                            }
                            GetOrderType();
                        }else {
                            refused(transportReply);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageAlert(getResources().getString(R.string.unknow_error));
                        closeLoading();
                    }
                    break;
                case 4:
                    try {
                        JSONObject orderTypeReply = new JSONObject(response) ;

                        OrderTypeTable orderTypeTable = OrderTypeTable.getInstance() ;
                        // Unlike the inco and transport steps, order types are replaced. Old rows
                        // are deleted only once returnCode is "00", so a refused reply leaves the
                        // previous list in place.
                        if(orderTypeReply.getString("returnCode").equals("00")){
                            // 刪除之前的資料
                           orderTypeTable.deleteAll();

                            JSONArray jsonArray = orderTypeReply.getJSONArray("orderTypeList");

                            for(int i=0 ; i < jsonArray.length() ; i++){
                                JSONObject json = jsonArray.getJSONObject(i);

                                OrderType orderType = new OrderType();
                                orderType.otCode = json.getString("otCode");
                                orderType.otName = json.getString("otName");
                                orderType.orderType = json.getString("orderType");
                                orderType.bukrs = json.getString("bukrs");
                                orderTypeTable.save(orderType);
                            }
                             // The group user request starts only after every order type is saved.
                             GetGroupUserList();
                        }else {
                            refused(orderTypeReply);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageAlert(getResources().getString(R.string.unknow_error));
                        closeLoading();
                    }

                    break;
                case 5:

                    try {
                        L.d("GroupUser = "+response);
                        JSONObject groupUserReply = new JSONObject(response) ;

                        // 刪除通知人列表
                        GroupUserTable groupUserTable = GroupUserTable.getInstance() ;
                        groupUserTable.deleteAll() ;

                        // The table was emptied before this check, so any reply that parses as
                        // JSON clears it. A non-00 reply does not call refused: control falls
                        // through to push registration and MainActivity with the table left empty.
                        if(groupUserReply.getString("returnCode").equals("00")){

                            JSONArray jsonArray = groupUserReply.getJSONArray("list");
                            for(int i=0 ; i < jsonArray.length() ; i++){

                                JSONObject json = jsonArray.getJSONObject(i);
                                GroupUser groupUser = new GroupUser();
                                groupUser.userID = json.getString("userID");
                                groupUser.pernr = json.getString("pernr");
                                groupUser.nachn = json.getString("nachn");
                                groupUser.vorna = json.getString("vorna");
                                groupUser.telNumber = json.getString("telNumber");
                                groupUser.telExtens = json.getString("telExtens");
                                groupUser.faxNumber = json.getString("faxNumber");
                                groupUser.faxExtens = json.getString("faxExtens");
                                groupUser.mobile = json.getString("mobile");
                                groupUser.headShot = json.getString("headShot");
                                groupUser.email = json.getString("email");
                                groupUser.gender = json.getString("gender");
                                groupUser.type = json.getString("type");
                                groupUserTable.save(groupUser);
                            }

                        }
                        // 申請推播
                        pushRegistration();
                        // The loading view is not closed on this path; finish ends the activity,
                        // and onDestroy closes it. pushRegistration was queued just before, so its
                        // reply can arrive after finish.
                        Intent intent = new Intent(activity,MainActivity.class) ;
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageAlert(getResources().getString(R.string.unknow_error));
                        closeLoading();
                    }


                    break ;

                // The push registration reply is only logged, and its failures go to the shared
                // error listener like any other.
                case 6:
                    L.d(" push ="+response);
                    break;
                case 7:
                    JSONObject versionReply ;
                    try {
                        versionReply = new JSONObject(response) ;
                        // Code 0022 offers an optional update. The new versionNo and updateUrl are
                        // stored, and a cancelable dialog offers to open updateUrl.
                        if(versionReply.getString("returnCode").equals("0022")){
                            final JSONObject versionJson = versionReply.getJSONObject("versions") ;
                            StatusProperty.setProperty(AHDB.getDbCommon(), "updateVersionNo",versionJson.getString("versionNo"));
                            StatusProperty.setProperty(AHDB.getDbCommon(),"updateUrl", versionJson.getString("updateUrl"));

                            AlertDialog.Builder aler = new AlertDialog.Builder(LoginPage.this);
                            aler.setTitle(LoginPage.this.getString(R.string.hansNewVersion));
                            aler.setMessage(versionJson.getString("updateNote"));
                            aler.create();
                            aler.setPositiveButton(LoginPage.this.getResources().getString(R.string.sure),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        // Opens updateUrl with ACTION_VIEW in whatever app handles
                                        // it. The login page stays open, so the user can still
                                        // sign in on return.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionJson.getString("updateUrl")));
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss(); // 關閉dialog

                                }
                            });
                            aler.setNegativeButton(LoginPage.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss(); // 關閉dialog

                                }
                            });

                            aler.show();
                        }else if(versionReply.getString("returnCode").equals("0023")){
                            final JSONObject versionJson = versionReply.getJSONObject("versions") ;
                            AlertDialog.Builder aler = new AlertDialog.Builder(LoginPage.this);
                            aler.setTitle(LoginPage.this.getString(R.string.hansNewVersion));
                            aler.setMessage(versionJson.getString("updateNote"));
                            aler.setCancelable(false);
                            aler.create();
                            aler.setPositiveButton(LoginPage.this.getResources().getString(R.string.sure),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionJson.getString("updateUrl")));
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                        finish();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            aler.show();

                        }else{
                            // Any other code clears the stored update fields, so an update offered
                            // earlier is forgotten once the server stops offering it.
                            StatusProperty.setProperty(AHDB.getDbCommon(), "updateVersionNo","");
                            StatusProperty.setProperty(AHDB.getDbCommon(),"updateUrl", "");
                        }
                    } catch (JSONException e) {
                        // Parse failures of the version reply are only printed, with no alert and
                        // no closeLoading, since this request runs outside the login chain.
                        e.printStackTrace();
                    }
                    break ;
            }
        }
    }

    /**
     * The login or a list the sign-in needs was refused: the chain stops here, with the gateway's
     * message or unknow_error when it gives none.
     */
    private void refused(JSONObject reply) throws JSONException {
        // getString throws JSONException when returnMsg is absent. That exception propagates to
        // the calling case's catch, which shows unknow_error and closes the loading view.
        if (!T.isNullOrEmpty(reply.getString("returnMsg")) ) {
            messageAlert(reply.getString("returnMsg"));
        }else {
            messageAlert(getResources().getString(R.string.unknow_error));
        }
        closeLoading();
    }

    /**
     * Handles every failure the same whatever its stopkey. A timeout after the retries or an HTTP
     * error on any request, including the version check and push registration, shows error_message
     * and closes the loading view.
     */
    class error implements Response.ErrorListener {

        private int stopkey ;

        public error(int stopkey){
            this.stopkey = stopkey ;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            messageAlert(getResources().getString(R.string.error_message));
            closeLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any loading view still open, as on the success path to MainActivity. An exception
        // from closeLoading is passed to L.e, so destruction continues.
        super.onDestroy();
        try {
            closeLoading();
        }catch (Exception e){
            L.e(e);
        }
    }
}
