/*
 * Lets a user search orders by date range and by either a customer number or an order number, show
 * the results in a list, and open one order for detail. GetSearch sends the query as a JSON POST
 * on the shared Volley queue. The listener keyed 0 parses the rows into SearchOrderList and gives
 * them to OrderSearchAdapter, and the item click listener then indexes that list by position. A
 * customer picker dialog reads customers from CustTable, and its refresh button calls
 * GetClientList, which rebuilds that table on Volley's worker thread and then sends a broadcast.
 * The Calendar c and the flag buttonchange are shared by the initial load, the date pickers and
 * the search button, and an OrderReceiver holds a back-reference to this activity from onCreate
 * until onDestroy.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Adapter.AddClientListAdapter;
import com.jalberel.achc.Adapter.OrderSearchAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.Receiver.OrderReceiver;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CustTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.Cust;
import com.jalberel.achc.entity.OrderList;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchActivity extends BaseActivity {
    /**
     * Created once in initial(); each successful search replaces its data rather than the adapter
     * itself, and onDestroy drops the reference.
     */
    OrderSearchAdapter orderSearchAdapter = null;
    /**
     * Placeholder list given to the adapter at start, so the list view has data to show before any
     * search returns.
     */
    public ArrayList<OrderList> emptyData = new ArrayList<OrderList>(0);
    /**
     * Stays null until a search returns returnCode "00"; after that, each such search replaces it
     * with a whole new list and never edits it in place.
     */
    public ArrayList<OrderList> SearchOrderList = null;
    public ListView ordersearchlist = null;
    public Button startTime = null;
    public Button endTime = null;
    public Button client_name = null;
    public Button client_number = null;
    public EditText ordernumber = null;
    public Button search = null;
    public ItemClickListener click = null;
    /**
     * One calendar shared by initial() and both date pickers. initial() moves it back seven days,
     * so the first picker opens on the start date, not today.
     */
    final Calendar c = Calendar.getInstance();
    /**
     * 1 while the client name button is selected, which is also the starting mode, and 2 after the
     * client number button; the search button reads it to choose which request field gets the
     * typed text.
     */
    int buttonchange = 1;
    /**
     * Slash format shown on the date buttons. Every caller of GetSearch strips the slashes, so the
     * request gets eight digits in yyyyMMdd order.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Request code sent with startActivityForResult and matched in onActivityResult to spot
     * returns from the detail screen.
     */
    private static final int MODIFY_ORDER = 1;
    OrderReceiver orderReceiver = null;
    AlertDialog.Builder builder = null;
    /**
     * Kept as a field so the picker's cancel button and item click listener can close it when they
     * run.
     */
    AlertDialog dialog = null;
    /**
     * The rows the customer picker currently shows; its item click indexes this list, so it is
     * always replaced together with the adapter's data.
     */
    ArrayList<Cust> clientList=null;
    AddClientListAdapter addClientListAdapter=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersearch);
        findViews();
        initial();
        setListeners();

        // Volley posts responses to the main thread, so the first search sent from initial()
        // cannot be delivered before this registration finishes within onCreate.
        orderReceiver = new OrderReceiver();
        // Back-reference the receiver uses to reach this activity; onDestroy clears it.
        orderReceiver.orderSearchActivity = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ICReceiver.NAME_FILTER);
        //註冊廣播
        registerReceiver(orderReceiver, filter);
    }

    protected void findViews() {
        super.findViews();
        ordersearchlist = (ListView) findViewById(R.id.ordersearchlist);
        startTime = (Button) findViewById(R.id.startTime);
        endTime = (Button) findViewById(R.id.endTime);
        client_name = (Button) findViewById(R.id.client_name);
        client_number = (Button) findViewById(R.id.client_number);
        ordernumber = (EditText) findViewById(R.id.ordernumber);
        search = (Button) findViewById(R.id.search);
    }

    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.main_2));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);

        orderSearchAdapter = new OrderSearchAdapter(this, emptyData);
        ordersearchlist.setAdapter(orderSearchAdapter);

        click = new ItemClickListener();
        ordersearchlist.setOnItemClickListener(click);

        // The end date is taken from c before c is moved back; reversing these steps would put the
        // same day on both buttons.
        endTime.setText(sdf.format(c.getTime()));
        c.add(Calendar.DATE, -7);
        startTime.setText(sdf.format(c.getTime()));
        // This loading view is closed by the response or error listener of the request below.
        openLoading("Loading...");
        // First search sends no order or customer number, so it covers only the seven-day range
        // just set.
        GetSearch("",
                "",
                startTime.getText().toString().replace("/", ""),
                endTime.getText().toString().replace("/", ""));
    }

    protected void setListeners() {
        super.setListeners();

        setToolbarNavListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent back = new Intent(activity, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity
                // starts fresh and this screen is not left on the back stack.
                back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(back);
            }
        });

        startTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDialog(0);
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDialog(1);
            }
        });

        client_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The swapped colors mark the chosen mode. Choosing client name also opens the
                // customer picker, and a pick there writes a customer number into the ordernumber
                // field.
                client_name.setTextColor(Color.parseColor("#ffffff"));
                client_name.setBackgroundColor(Color.parseColor("#C30007"));
                client_number.setTextColor(Color.parseColor("#C30007"));
                client_number.setBackgroundColor(Color.parseColor("#ffffff"));
                buttonchange = 1;
                dialogClientList();
            }
        });

        client_number.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                client_name.setTextColor(Color.parseColor("#C30007"));
                client_name.setBackgroundColor(Color.parseColor("#ffffff"));
                client_number.setTextColor(Color.parseColor("#ffffff"));
                client_number.setBackgroundColor(Color.parseColor("#C30007"));
                // Client number mode opens no dialog; the user types the number into the
                // ordernumber field.
                buttonchange = 2;
            }
        });

        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openLoading("Loading...");
                // In mode 1 the text goes out as CustomerNumber (pKunnr), and otherwise as
                // OrderNumber (pVbeln); the other field is sent empty.
                if(buttonchange == 1){
                    GetSearch("",
                            ordernumber.getText().toString(),
                            startTime.getText().toString().replace("/", ""),
                            endTime.getText().toString().replace("/", ""));
                }else{
                    GetSearch(ordernumber.getText().toString(),
                            "",
                            startTime.getText().toString().replace("/", ""),
                            endTime.getText().toString().replace("/", ""));
                }
            }
        });
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes SearchOrderList, so this list must be the same list the
            // adapter is showing. Before the first successful search, the adapter holds emptyData
            // and SearchOrderList is null.
            Intent intent = new Intent(activity, OrderSearchDeatilActivity.class);
            Bundle bundle = new Bundle();
            Date date = new Date();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            long date_time=0;
            // audat and erzet are summed as doubles, divided by 1000, raised by 28800 and
            // truncated. With audat 1500000000000 and erzet 3600000 the sum is 1500003600000,
            // which gives 1500003600 and then 1500032400.
            date_time=(long)
                    ((Double.parseDouble((SearchOrderList.get(position).audat))+
                            Double.parseDouble(SearchOrderList.get(position).erzet)) / 1000+28800);
            // Multiplying back by 1000 gives milliseconds; any sub-second part was dropped by the
            // truncation above.
            date.setTime(date_time*1000);
            bundle.putString("ordertime",simpleDateFormat.format(date));
            bundle.putString("vbeln", SearchOrderList.get(position).vbeln);
            bundle.putString("name2", SearchOrderList.get(position).name2);
            bundle.putString("name3", SearchOrderList.get(position).name3);
            bundle.putString("kunnr", SearchOrderList.get(position).kunnr);
            bundle.putString("arktx", SearchOrderList.get(position).arktx);
            bundle.putString("cmpre", SearchOrderList.get(position).cmpre);
            bundle.putString("kwmeng", SearchOrderList.get(position).kwmeng);
            bundle.putString("fkimg", SearchOrderList.get(position).fkimg);
            bundle.putString("fkimg1", SearchOrderList.get(position).fkimg1);
            intent.putExtras(bundle);

            // The detail screen's result comes back through onActivityResult under MODIFY_ORDER.
            startActivityForResult(intent, MODIFY_ORDER);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MODIFY_ORDER) {
            if (data != null) {
                // Reloads only when the detail screen reports "true". The reload keeps the current
                // date range but sends no order or customer number, so every order in the range is
                // listed.
                if ("true".equals(data.getStringExtra("orderModify"))) {
                    //Modify OK
                    openLoading("Loading...");
                    GetSearch("",
                            "",
                            startTime.getText().toString().replace("/", ""),
                            endTime.getText().toString().replace("/", ""));
                }
            }
        }
    }

    /**
     * startOrEnd is 0 for the start button and 1 for the end button; any other value makes the
     * picker change nothing. Both branches write into the shared calendar c, so the next picker
     * opens on whichever date was chosen last. Start is never checked against end.
     */
    public void showDatePickerDialog(final int startOrEnd) {//0:開始時間，1:終止時間
        // The picker opens on c, which after initial() holds the start date and later holds
        // whichever date was picked last.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog Datedialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (startOrEnd == 0) {
                    c.set(year, monthOfYear, dayOfMonth);
                    startTime.setText(sdf.format(c.getTime()));

                } else if (startOrEnd == 1) {
                    c.set(year, monthOfYear, dayOfMonth);
                    endTime.setText(sdf.format(c.getTime()));
                }
            }
        }, year, month, day);
        // The maximum is the current moment, so no future day can be picked for either button.
        Datedialog.getDatePicker().setMaxDate(new Date().getTime());
        Datedialog.show();
    }



    private void dialogClientList() {
        // Each call builds a new builder, view, adapter and dialog and replaces the fields, so
        // listeners always reach the latest dialog.
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.add_client, null);
        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.cancel);
        ImageButton refreshButton = (ImageButton) view.findViewById(R.id.refresh);
        final EditText search_bar =(EditText) view.findViewById(R.id.search_bar);
        ListView clientListView=(ListView) view.findViewById(R.id.clientlistView);

        // The picker first fills from the local table with no network call; only the refresh
        // button fetches from the server.
        clientList = CustTable.getInstance().getAllCust();
        addClientListAdapter = new AddClientListAdapter(this, clientList);
        clientListView.setAdapter(addClientListAdapter);
        addClientListAdapter.setData(clientList);
        addClientListAdapter.notifyDataSetChanged();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openLoading("");
                // The list is emptied before the request; update() later reloads clientList from
                // the table and gives it to the adapter.
                clientList.clear();
                GetClientList();
            }
        });
        search_bar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change queries the table again, and the result replaces clientList so
                // that item click positions match the filtered rows.
                clientList = CustTable.getInstance().getSearchCust(search_bar.getText().toString());
                addClientListAdapter.setData(clientList);
                addClientListAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Puts the customer's kunnr into the same text field the search button reads,
                // which mode 1 sends as pKunnr.
                ordernumber.setText(clientList.get(i).kunnr);
                dialog.cancel();
            }
        });

        builder.setView(view);
        // Stored in the field before show(); the cancel and item listeners read dialog when
        // clicked, not when created.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Refreshes the list only once addClientListAdapter exists, which is only true after
     * dialogClientList has run at least once.
     */
    public void update(){
        // Closes the loading view opened by the picker's refresh button.
        closeLoading();
        clientList = CustTable.getInstance().getAllCust();
        if (addClientListAdapter == null) return;
        addClientListAdapter.setData(clientList);
        addClientListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends only userID under ApiName "clientList". No retry policy is set here, so Volley's
     * default applies, unlike GetSearch.
     */
    public void GetClientList(){

        Map<String, Object> rootMap = new HashMap<String, Object>();
        Map<String, Object> bodyMap = new HashMap<String, Object>();

        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));

        rootMap.put("Body", bodyMap);
        rootMap.put("ApiName", "clientList");

        JSONObject d = new JSONObject(rootMap);
        // Each request keeps its own body for getBody, so a later call can't replace it while the
        // request waits in the queue or is retried.
        final String requestBody = d.toString();
        L.d("Json = " + d.toString());
        StringRequest req = new StringRequest(Request.Method.POST, ICApi.CMS_URL,
                new response(1),
                new error(1)) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    // Java requires every platform to support UTF-8, so the catch below is not
                    // reached in practice.
                    body = requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }

            // Volley calls this on its worker thread before delivery, so the customer table is
            // rebuilt here and not in the main-thread listener.
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String responseString = "";
                try {
                    // The charset is taken from the response's Content-Type header through
                    // Volley's parser.
                    responseString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    L.d("responseString = " + responseString);
                    JSONObject j = new JSONObject(responseString);
                    CustTable CT = CustTable.getInstance();

                    // Any other returnCode leaves the table as it was and sends no broadcast.
                    if (j.getString("returnCode").equals("00")) {

                        // All rows are removed first. If a later entry lacks a field, getString
                        // throws, the loop stops with the rows saved so far, and the broadcast is
                        // skipped.
                        CT.deleteAll();

                        JSONArray custList = j.getJSONArray("custList");

                        for (int i = 0; i < custList.length(); i++) {

                            JSONObject aCustList = custList.getJSONObject(i);
                            Cust cust = new Cust();
                            cust.custID = aCustList.getString("custID");
                            cust.kunnr = aCustList.getString("kunnr");
                            cust.name1 = aCustList.getString("name1");
                            cust.name2 = aCustList.getString("name2");
                            cust.city1 = aCustList.getString("city1");
                            cust.stceg = aCustList.getString("stceg");
                            cust.street = aCustList.getString("street");
                            cust.telNumber = aCustList.getString("telNumber");
                            cust.telExtens = aCustList.getString("telExtens");
                            cust.faxNumber = aCustList.getString("faxNumber");
                            cust.faxExtens = aCustList.getString("faxExtens");
                            cust.loevm = aCustList.getString("loevm");
                            cust.lzone = aCustList.getString("lzone");
                            cust.bzirk = aCustList.getString("bzirk");
                            cust.bukrs = aCustList.getString("bukrs");
                            cust.vkorg = aCustList.getString("vkorg");

                            CT.save(cust);
                        }
                        // TYPE_SEARCHORDER_CLIENT is broadcast once the customer table is rebuilt;
                        // the registered OrderReceiver may react to it.
                        BroadCastData broadCastData = new BroadCastData();
                        broadCastData.messageType = ICReceiver.TYPE_SEARCHORDER_CLIENT;
                        T.sendBroadcast(broadCastData);
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
                // Success is returned even when parsing failed, so listener 1 still runs. Its
                // switch has no case for 1, so it only logs and closes the loading view.
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        mQueue.add(req);
    }


    /**
     * Callers pass empty strings for unused filters and dates as yyyyMMdd. pWerks is filled from
     * the stored "vkorg" property and pBukrs from "bukrs".
     */
    public void GetSearch(String OrderNumber, String CustomerNumber, String StartTime, String EndTime) {
        Map<String, Object> rootMap = new HashMap<String, Object>();
        Map<String, Object> bodyMap = new HashMap<String, Object>();

        bodyMap.put("pEnddat", EndTime);
        bodyMap.put("pBegdat", StartTime);
        bodyMap.put("pVbeln", OrderNumber);
        bodyMap.put("pKunnr", CustomerNumber);
        bodyMap.put("pWerks", StatusProperty.getProperty(AHDB.getDbCommon(), "vkorg"));
        bodyMap.put("pBukrs", StatusProperty.getProperty(AHDB.getDbCommon(), "bukrs"));
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        rootMap.put("Body", bodyMap);
        rootMap.put("ApiName", "ZSD_QUERY_ORDER");

        JSONObject d = new JSONObject(rootMap);
        // Built once here and captured by getBody below, so retries send exactly these bytes.
        final String requestBody = d.toString();
        L.d("Json = " + d.toString());

        StringRequest req = new StringRequest(Request.Method.POST, ICApi.CMS_URL,
                new response(0),
                new error(0)) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body = requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // 30 seconds per attempt and up to 5 retries; each retry resends the same body.
        req.setRetryPolicy(new DefaultRetryPolicy(
                C.HTTPTIMEOUT,
                C.HTTPRETRY,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The error listener with key 0 runs only after every allowed attempt has failed.
        mQueue.add(req);

    }

    //response監聽器
    class response implements Response.Listener<String> {
        /**
         * 0 marks the order search and 1 the client list; only 0 has a case in onResponse.
         */
        private int stopkey = 0;

        public response(int i) {
            this.stopkey = i;
        }

        @Override
        public void onResponse(String response) {

            L.d(" response =" + response);

            // Runs for every response, including ones whose returnCode is not "00", which
            // otherwise change nothing on screen.
            closeLoading();

            switch (stopkey) {
                case 0:
                    try {
                        JSONObject j = new JSONObject(response);
                        if (j.getString("returnCode").equals("00")) {
                            JSONArray orderList = j.getJSONArray("orderList");
                            // The rows are read into a new list that replaces SearchOrderList only
                            // once all are read, so a bad row leaves both it and the shown list as
                            // they were.
                            ArrayList<OrderList> readList = new ArrayList<OrderList>();
                            for (int i = 0; i < orderList.length(); i++) {
                                OrderList ol = new OrderList();
                                JSONObject aOrderList = orderList.getJSONObject(i);
                                ol.bukrs = aOrderList.getString("bukrs");
                                ol.name1 = aOrderList.getString("name1");
                                ol.werks = aOrderList.getString("werks");
                                ol.name2 = aOrderList.getString("name2");
                                ol.kunnr = aOrderList.getString("kunnr");
                                ol.name3 = aOrderList.getString("name3");
                                ol.vbeln = aOrderList.getString("vbeln");
                                ol.audat = aOrderList.getString("audat");
                                ol.erzet = aOrderList.getString("erzet");
                                ol.arktx = aOrderList.getString("arktx");
                                // The four numeric fields are read as doubles and turned into
                                // text, so a JSON value of 5 is stored as "5.0".
                                ol.cmpre = String.valueOf(aOrderList.getDouble("cmpre"));
                                ol.kwmeng = String.valueOf(aOrderList.getDouble("kwmeng"));
                                ol.fkimg = String.valueOf(aOrderList.getDouble("fkimg"));
                                ol.fkimg1 = String.valueOf(aOrderList.getDouble("fkimg1"));
                                readList.add(ol);
                            }
                            SearchOrderList = readList;
                            orderSearchAdapter.setData(SearchOrderList);
                            orderSearchAdapter.notifyDataSetChanged();
                            closeLoading();

                            // Broadcast only after the new rows are in the adapter, so a receiver
                            // sees the updated list.
                            BroadCastData broadCastData = new BroadCastData();
                            broadCastData.messageType = ICReceiver.TYPE_SEARCHORDER;
                            T.sendBroadcast(broadCastData);
                        }

                    } catch (JSONException e) {
                        // A malformed response or row is only logged; the loading view was already
                        // closed above.
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    class error implements Response.ErrorListener {
        private int stopkey = 0;

        public error(int i) {
            this.stopkey = i;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Both requests report errors the same way, after closing the loading view.
            closeLoading();
            // The same generic message is shown for timeouts, network failures and HTTP errors.
            messageAlert(getResources().getString(R.string.error_message));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered here, after its back-reference is
        // cleared. Any exception thrown during this teardown is logged and not rethrown.
        try {
            if (orderSearchAdapter != null) {
                orderSearchAdapter = null;
            }
            if (orderReceiver != null) {
                orderReceiver.orderSearchActivity = null;
                unregisterReceiver(orderReceiver);
                orderReceiver = null;
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
