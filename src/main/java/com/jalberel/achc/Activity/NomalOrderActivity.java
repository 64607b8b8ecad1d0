/*
 * Collects the header data for a normal sales order for one customer and hands it to
 * NomalOrderEditActivity. The customer identifiers arrive as intent extras, and initial() fills
 * the order-type, transport and incoterm spinners from local tables. It also starts three POSTs to
 * ICApi.CMS_URL, each sent from the response handler of the one before: customer credit, then the
 * customer's default shipping point and route, then the shipping-point list that fills the point
 * spinner. Spinner listeners and two text dialogs write the chosen values into fields, and the
 * next button checks three of them before packing everything into a Bundle.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.jalberel.achc.db.IncoTable;
import com.jalberel.achc.db.OrderTypeTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.db.TranSportTable;
import com.jalberel.achc.entity.Tvstz;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the current selection state. Spinner listeners, dialogs and network responses write
 * them, and the next button reads them. quota stays 0.0 and vstel and route stay null until the
 * matching responses succeed.
 */
public class NomalOrderActivity extends BaseActivity {
    private TextView cust_name =null;
    private TextView cust_quota =null;
    private Double quota=0.0;
    private String pKunnr=null;
    private String pKkber=null;
    private String vkorg=null;
    private String pWerks=null;
    private TextView org =null;
    private TextView sell_transport_remark=null;
    private TextView sell_ysdd=null;
    private Spinner ordertype=null;
    private Spinner transport=null;
    private Spinner delivery=null;
    private Spinner point=null;
    private Button next=null;
    /**
     * Kept in the same order as the point spinner's adapter, so a spinner position indexes it
     * directly.
     */
    ArrayList<Tvstz> tvstzsList=new ArrayList<>();
    private String pAuart=null;
    private String pInco2=null;
    private String pInco1 = null;
    private String pBzirk = null;
    private String pVtweg = null;
    private String bzirk = null;
    private String transportString=null;
    private String vstel=null;
    private String route = null;
    AlertDialog.Builder builder=null;
    AlertDialog dialog=null;
    String transport_remark=null;
    String ysdd=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nomalorder);
        // Missing extras leave the customer fields null, and those nulls are then sent in the
        // credit request.
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            name = extras.getString("name");
            pKunnr = extras.getString("pKunnr");
            pKkber = extras.getString("pKkber");
            pWerks = extras.getString("pWerks");
            vkorg = extras.getString("vkorg");
            bzirk = extras.getString("bzirk");
        }
        // Views must be found before initial(), which writes to org and the spinners. Listeners
        // are attached last, once the adapters exist.
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        cust_name = (TextView) findViewById(R.id.name);
        cust_quota = (TextView) findViewById(R.id.quota);
        sell_transport_remark = (TextView)findViewById(R.id.sell_transport_remark);
        sell_ysdd = (TextView)findViewById(R.id.sell_ysdd);
        ordertype = (Spinner)findViewById(R.id.ordertype);
        org = (TextView)findViewById(R.id.org);
        transport = (Spinner)findViewById(R.id.transport);
        delivery = (Spinner)findViewById(R.id.delivery);
        point = (Spinner)findViewById(R.id.point);
        next = (Button)findViewById(R.id.next);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.normal_order));
        //Titile向左
        toolbarTitle.setGravity(Gravity.LEFT);

        //Back button
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);

        // Starts the request chain. The remaining two requests are sent from response.onResponse,
        // not from here.
        GetCustomerCredit(pKkber,pKunnr);

        // Each spinner shows the string list from its table. The listeners later map the selected
        // position back to a code in the same table.
        spinnerArraySet(ordertype, OrderTypeTable.getInstance().getAllOrderType());
        org.setText(StatusProperty.getProperty(AHDB.getDbCommon(),"bukrsName"));
        spinnerArraySet(transport, TranSportTable.getInstance().getAllTrans());
        spinnerArraySet(delivery, IncoTable.getInstance().getAllInco());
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
        // A Spinner reports its initial selection to its listener after layout, so pAuart,
        // transportString and pInco1 hold the first entry's value before any user action.
        ordertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on getAll() and getAllOrderType() returning entries in the same order and
                // count, because the position comes from the adapter built from getAllOrderType().
                pAuart = OrderTypeTable.getInstance().getAll().get(position).otCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        transport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed text itself rather than a code. It is compared against
                // R.string.chiose on next and forwarded in the transport extra.
                transportString = TranSportTable.getInstance().getAllTrans().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Tapping the remark or ysdd text view opens an edit dialog instead of editing in place.
        sell_transport_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEnterRemark();
            }
        });
        sell_ysdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEnterYsdd();
            }
        });
        delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same positional assumption as the order type: IncoTable.getAll() must line up
                // with getAllInco() used for the adapter.
                pInco1 = IncoTable.getInstance().getAll().get(position).inco;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        point.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into tvstzsList because case 2 adds to tvstzsList and
                // pointList in the same loop. A selection here replaces the vstel received from
                // the default shipping-point response.
                vstel=tvstzsList.get(position).tvstzId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: transport still on the
                // placeholder entry, ysdd not yet confirmed, then incoterm code "0". ysdd is null
                // only until the dialog's confirm button is pressed, so confirming empty text
                // stores "" and passes this check.
                if (transportString.equals(getResources().getString(R.string.chiose))) {
                    messageAlert(getResources().getString(R.string.error_transport));
                }else if (ysdd==null){
                    messageAlert(getResources().getString(R.string.error_ysdd));
                }else if (pInco1.equals("0")) {
                    messageAlert(getResources().getString(R.string.error_inco));
                }else{
                    Intent intent=new Intent(activity, NomalOrderEditActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("pAuart", pAuart);
                    // pInco2 and pVtweg are fixed strings here and are not taken from any
                    // selection. pBzirk comes from the bzirk extra.
                    bundle.putString("pInco2", "000");
                    bundle.putString("pInco1", pInco1);
                    bundle.putString("pBzirk",bzirk);
                    bundle.putString("pVtweg","10");
                    bundle.putString("pVkorg",vkorg);
                    // The remark is appended after a space. For example, transport "Truck" with
                    // remark "fragile" gives "Truck fragile", and with no remark it gives "Truck "
                    // with the trailing space kept.
                    if (!T.isNullOrEmpty(transport_remark)){
                        bundle.putString("transport",transportString+" "+transport_remark);
                    }else {
                        bundle.putString("transport",transportString+" ");
                    }
                    bundle.putString("ysdd",ysdd);
                    // vstel and route come from the shipping-point response or the point spinner.
                    // They stay null if neither has produced a value.
                    bundle.putString("vstel",vstel);
                    bundle.putString("route",route);
                    bundle.putString("name",name);
                    bundle.putString("kunnr",pKunnr);
                    bundle.putDouble("quota",quota);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * The list object is handed to the adapter as its data, using the shared spinner_item layout.
     */
    private void spinnerArraySet(Spinner spinner, ArrayList<String> list) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        spinner.setAdapter(arrayAdapter);
    }

    /**
     * Replaces the shared builder and dialog fields on each open, and the button handlers cancel
     * through the dialog field, which points at this newest dialog. The text box starts with the
     * last confirmed remark, and cancel leaves transport_remark unchanged.
     */
    private void dialogEnterRemark() {
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.add_remark, null);
        final EditText remark = (EditText) view.findViewById(R.id.add_transport_remark);
        final Button cancel = (Button) view.findViewById(R.id.cancel);
        final Button sure = (Button) view.findViewById(R.id.sure);
        remark.setText(transport_remark);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stores the text and shows it in the view that opened the dialog.
                transport_remark = remark.getText().toString();
                sell_transport_remark.setText(transport_remark);
                dialog.cancel();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same pattern as dialogEnterRemark, applied to ysdd and its text view.
     */
    private void dialogEnterYsdd() {
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.add_ysdd, null);
        final EditText remarkys = (EditText) view.findViewById(R.id.add_ysdd);
        final Button cancel = (Button) view.findViewById(R.id.cancel);
        final Button sure = (Button) view.findViewById(R.id.sure);
        remarkys.setText(ysdd);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ysdd = remarkys.getText().toString();
                sell_ysdd.setText(ysdd);
                dialog.cancel();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a JSON envelope with ApiName and a Body holding the credit area, customer number and
     * stored userID, then posts it. The reply goes to response(0) and failures go to error(0).
     */
    public void GetCustomerCredit(String pk,String kunnr){
        final Map resultsCMS = new HashMap<>();
        Map<String,String> body = new HashMap<>();
        body.put("pKkber",pk);
        body.put("pKunnr",kunnr);
        body.put("userID",StatusProperty.getProperty(AHDB.getDbCommon(),"userID"));
        resultsCMS.put("Body",body);
        resultsCMS.put("ApiName","ZBAPI_GET_CUSTOMER_CREDIT");
        JSONObject jsonObjCMS = new JSONObject(resultsCMS);
        // getBody reads the shared requestBody field when Volley sends the request, not a copy
        // captured here. The field must therefore keep this body until then. The next request in
        // the chain is built only after this one has answered.
        requestBody=jsonObjCMS.toString();
        L.d("Json = " + jsonObjCMS.toString());
        StringRequest getCustomerCredit =  new StringRequest(Request.Method.POST, ICApi.CMS_URL ,new response(0),new error(0)){
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body or a failed UTF-8 encoding sends the POST without a body.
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
        mQueue.add(getCustomerCredit);
    }

    /**
     * Asks for the customer's default shipping point and route. The vkorg argument is sent under
     * the key pWerks.
     */
    public void GetZSDTVSTZ(String vkorg,String pkunr){
        final Map resultsCMS = new HashMap<>();
        Map<String,String> body = new HashMap<>();
        body.put("pWerks",vkorg);
        body.put("pKunnr",pkunr);
        body.put("userID",StatusProperty.getProperty(AHDB.getDbCommon(),"userID"));
        resultsCMS.put("Body",body);
        resultsCMS.put("ApiName","ZSD_GET_TVSTZ");
        JSONObject jsonObjCMS = new JSONObject(resultsCMS);
        requestBody=jsonObjCMS.toString();
        L.d("Json = " + jsonObjCMS.toString());
        mStringRequest =  new StringRequest(Request.Method.POST, ICApi.CMS_URL ,new response(1),new error(1)){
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
        mQueue.add(mStringRequest);
    }

    /**
     * Fetches the shipping-point list for vkorg. The body carries only vkorg, with no userID.
     */
    public void GetTvstList(String vkorg){
        final Map resultsCMS = new HashMap<>();
        Map<String,String> body = new HashMap<>();
        body.put("vkorg",vkorg);
        resultsCMS.put("Body",body);
        resultsCMS.put("ApiName","getTvstzList");
        JSONObject jsonObjCMS = new JSONObject(resultsCMS);
        requestBody=jsonObjCMS.toString();
        L.d("Json = " + jsonObjCMS.toString());
        StringRequest getTvstList =  new StringRequest(Request.Method.POST, ICApi.CMS_URL ,new response(2),new error(2)){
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
        mQueue.add(getTvstList);
    }
    /**
     * Dispatches on stopkey, the step number given by the request that created this listener: 0 is
     * credit, 1 is the default shipping point, and 2 is the shipping-point list.
     */
    class response implements Response.Listener<String>{
        private int stopkey;
        public response(int stopkey) {
            this.stopkey=stopkey;
        }
        @Override
        public void onResponse(String response) {
            JSONObject responseObj;
            L.d(" response =" + response);
            try {
                responseObj = new JSONObject(response);
                // Requests are chained: credit -> shipping point -> shipping point list
                switch (stopkey){
                    case 0:
                        // returnCode "00" marks success. On any other code the quota stays 0.0 and
                        // both labels keep their layout text, but the chain still moves on to step
                        // 1.
                        if(responseObj.getString("returnCode").equals("00")) {
                            JSONObject responseBodyObj = responseObj.getJSONObject("custCredit");
                            quota = responseBodyObj.getDouble("pOblig");
                            cust_name.setText(getResources().getString(R.string.normal_order)+":"+name);
                            cust_quota.setText(C.df_price.format(quota));
                        }
                        GetZSDTVSTZ(vkorg,pKunnr);
                        break;
                    case 1:
                        if(responseObj.getString("returnCode").equals("00")) {
                            JSONObject responseBodyObj = responseObj.getJSONObject("tvstz");
                            vstel=responseBodyObj.getString("vstel");
                            route=responseBodyObj.getString("route");
                            // Unlike step 0, the list request is sent only on success, so a failed
                            // lookup leaves the point spinner without an adapter.
                            GetTvstList(vkorg);
                        }

                        break;
                    case 2:
                        if(responseObj.getString("returnCode").equals("00")) {
                            JSONArray responseBodyObj = responseObj.getJSONArray("list");
                            ArrayList<String> pointList =new ArrayList<>();
                            // Each list element becomes a Tvstz in tvstzsList and its name in
                            // pointList, at the same index.
                            for(int i=0;i<responseBodyObj.length();i++) {
                                JSONObject obj = responseBodyObj.getJSONObject(i);
                                Tvstz tvst = new Tvstz();
                                tvst.vkorg = obj.getString("vkorg");
                                tvst.tvstzId = obj.getString("tvstzId");
                                tvst.tvstzName = obj.getString("tvstzName");
                                tvstzsList.add(tvst);
                                pointList.add(tvst.tvstzName);
                            }
                            spinnerArraySet(point,pointList);
                            // Preselects the default point. With vstel "1000" and ids
                            // ["0900","1000"], index 1 is selected. If no id matches, the spinner
                            // keeps its first entry.
                            for (int j=0;j<tvstzsList.size();j++){
                                if (vstel.equals(tvstzsList.get(j).tvstzId)){
                                    point.setSelection(j);
                                    break;
                                }
                            }
                        }
                        break;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Runs after every step's reply, including replies that failed to parse.
            closeLoading();
        }
    }
    /**
     * The same generic message appears whichever step failed. The chain stops there, since no
     * further request is sent from this path.
     */
    class error implements Response.ErrorListener{
        private int stopkey;
        public error(int stopkey) {
            this.stopkey=stopkey;
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            messageAlert(getResources().getString(R.string.error_message));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
