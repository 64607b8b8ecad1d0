/*
 * Screen for entering one normal order line for a single customer. onCreate reads the order
 * context from the intent extras, then runs findViews, initial and setListeners in that order,
 * because the later two use the views the first looks up. initial clears MatnrPriceTable and calls
 * GetMATNR_PRICE; the response fills the table, rebuilds matnrList and sends a TYPE_MATNR
 * broadcast. Picking a product sets matnr, breed, minPrice and the price field, and the text
 * watchers keep total_count, price and the total label in step. The order button checks these
 * shared fields and copyValue, saves copyValue Cart rows and hands over to MakeOrderActivity.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Adapter.AddMatnrListAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.Receiver.MatnrReceiver;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.MatnrPriceTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.Cart;
import com.jalberel.achc.entity.Matnr;
import com.jalberel.achc.util.SystemTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields and methods used here but not declared, such as requestBody, mStringRequest, mQueue,
 * activity, toolbarTitle, openLoading, closeLoading and messageAlert, are inherited from
 * BaseActivity.
 */
public class NomalOrderEditActivity extends BaseActivity {

    private TextView cust_name = null;
    private TextView cust_quota = null;
    private Button matnr = null;
    private Button breed = null;
    private EditText kwmeng = null;
    private EditText kbetr = null;
    private TextView total = null;
    private Button copy_order = null;
    private TextView order_count = null;
    private Button makeorder = null;
    private Switch send_mail = null;

    /**
     * total_count and price hold the last quantity and price parsed by the text watchers, not a
     * fresh read of the fields, and the order button and the minimum-price check use them.
     */
    float total_count = 0;
    float price = 0;
    float total_price = 0;
    private String pAuart = null;
    private String pInco2 = null;
    private String pInco1 = null;
    private String pBzirk = null;
    private String pVtweg = null;
    private String pVkorg = null;
    private String transport = null;
    private String ysdd = null;
    private String vstel = null;
    private String route = null;
    private String name1 = null;
    private String kunnr = null;

    /**
     * Set from the extras; Bundle.getDouble gives 0.0 when the "quota" key is absent.
     */
    private Double quota = null;
    /**
     * The chosen product's kbetr, used as the lowest price allowed; it stays 0 until a product is
     * picked, so the minimum check cannot fail before then.
     */
    private float minPrice = 0;
    /**
     * Number of identical cart rows the order button saves, set from the picker in the range 1 to
     * 30.
     */
    private int copyValue = 1;
    private int isSendMail = 1;
    MatnrReceiver matnrReceiver = null;
    AlertDialog.Builder builder = null;
    AlertDialog dialog = null;
    /**
     * Shared by the product dialog, the search filter and the item click; it is replaced after
     * each load and on each search keystroke, so list positions always refer to the list currently
     * shown.
     */
    ArrayList<Matnr> matnrList = new ArrayList<>();

    AddMatnrListAdapter addMatnrListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nomalorderedit);
        // Every order-context value comes from the starting intent; without extras all of them
        // stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pAuart = bundle.getString("pAuart");
            pInco2 = bundle.getString("pInco2");
            pInco1 = bundle.getString("pInco1");
            pBzirk = bundle.getString("pBzirk");
            pVtweg = bundle.getString("pVtweg");
            pVkorg = bundle.getString("pVkorg");
            transport = bundle.getString("transport");
            ysdd = bundle.getString("ysdd");
            vstel = bundle.getString("vstel");
            route = bundle.getString("route");
            kunnr = bundle.getString("kunnr");
            name1 = bundle.getString("name");
            quota = bundle.getDouble("quota");
        }
        findViews();
        initial();
        setListeners();
        // The receiver is handed a back-reference to this activity, which onDestroy clears before
        // unregistering.
        matnrReceiver = new MatnrReceiver();
        matnrReceiver.nomalOrderEditActivity = NomalOrderEditActivity.this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ICReceiver.NAME_FILTER);
        registerReceiver(matnrReceiver, intentFilter);

        // The mail switch starts on only when a non-empty "email" property is stored; the user can
        // still change it before ordering.
        String setEmail = StatusProperty.getProperty(AHDB.getDbCommon(), "email");
        if (!T.isNullOrEmpty(setEmail)) {
            isSendMail = 1;
        } else {
            isSendMail = 0;
        }
        send_mail.setChecked(isSendMail == 1);
    }

    @Override
    protected void findViews() {
        super.findViews();
        cust_name = findViewById(R.id.name);
        cust_quota = findViewById(R.id.quota);
        matnr = findViewById(R.id.matnr);
        breed = findViewById(R.id.breed);
        kwmeng = findViewById(R.id.kwmeng);
        kbetr = findViewById(R.id.kbetr);
        copy_order = findViewById(R.id.copy_order);

        total = findViewById(R.id.total);
        order_count = findViewById(R.id.order_count);
        send_mail = findViewById(R.id.send_mail);
        makeorder = findViewById(R.id.makeorder);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.normal_order));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);
        // The title label joins the normal-order string and the customer name with a colon.
        cust_name.setText(getResources().getString(R.string.normal_order) + ":" + name1);
        cust_quota.setText(C.df_price.format(quota));
        openLoading("");
        // Old product rows are deleted before the fetch, so the response's saves rebuild the table
        // instead of adding to rows from an earlier load.
        MatnrPriceTable.getInstance().deleteAll();
        GetMATNR_PRICE();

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
        // The product code and product name buttons open the same dialog and both refuse while no
        // products have loaded.
        matnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matnrList.size() > 0) {
                    dialogMatnrList();
                } else {
                    messageAlert(getResources().getString(R.string.error_matnr));
                }
            }
        });
        breed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matnrList.size() > 0) {
                    dialogMatnrList();
                } else {
                    messageAlert(getResources().getString(R.string.error_matnr));
                }
            }
        });
        kwmeng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Totals are recomputed only when both fields hold numbers (a lone "." does not).
                // Until then total_count and price keep their previous values (initially 0).
                // Example: kwmeng 3 × kbetr 4.5 shows 13.5.
                if (T.isNumber(kwmeng.getText().toString()) && T.isNumber(kbetr.getText().toString())) {
                    total_count = Float.parseFloat(kwmeng.getText().toString());
                    price = Float.parseFloat(kbetr.getText().toString());
                    total_price = total_count * price;
                    total.setText(C.df_price.format(total_price));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        kbetr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the kwmeng watcher, so editing either field recalculates the total from
                // both.
                if (T.isNumber(kwmeng.getText().toString()) && T.isNumber(kbetr.getText().toString())) {
                    total_count = Float.parseFloat(kwmeng.getText().toString());
                    price = Float.parseFloat(kbetr.getText().toString());
                    total_price = total_count * price;
                    total.setText(C.df_price.format(total_price));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //count
        copy_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPicker();
            }
        });
        makeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch is read at submit time, so its state when the button is pressed is
                // what goes into each cart row.
                isSendMail = send_mail.isChecked() ? 1 : 0;
                // The code is rejected when it is empty or still equals the literal string it is
                // compared against.
                if (T.isNullOrEmpty(matnr.getText().toString()) || matnr.getText().toString().equals("请选择")) {
                    messageAlert(getResources().getString(R.string.error_selectmatnr));
                } else if (!T.isNumber(kwmeng.getText().toString())) {
                    messageAlert(getResources().getString(R.string.error_kwmeng));
                } else if (!T.isNumber(kbetr.getText().toString())) {
                    messageAlert(getResources().getString(R.string.error_kbetr));
                } else if (quota < Double.parseDouble(kbetr.getText().toString()) * total_count * copyValue) {  //超過額度
                    messageAlert(getResources().getString(R.string.error_overflow));
                } else if (minPrice > price) {  //低于下限
                    messageAlert(getResources().getString(R.string.error_minprice));
                } else {
                    // Each copy is a separate Cart row with identical values except for its own
                    // random orderSeq.
                    for (int i = 0; i < copyValue; i++) {
                        Cart cart = new Cart();
                        cart.orderSeq = SystemTools.getRandomString();
                        cart.auart = pAuart;
                        cart.vgbel = "";
                        cart.vkorg = pVkorg;
                        cart.vtweg = "10";
                        cart.spart = "01";
                        cart.kunwe = kunnr;
                        cart.kunweName = name1;
                        cart.kunag = kunnr;
                        cart.bstkd = transport;
                        cart.posnr = "01";
                        cart.matnr = matnr.getText().toString();
                        cart.matnrName = breed.getText().toString();
                        // String.valueOf on the float quantity stores, for example, 3 as "3.0".
                        cart.kwmeng = String.valueOf(total_count);
                        // The price is parsed again from the field here, while the quantity comes
                        // from total_count.
                        cart.kbetr = Double.parseDouble(kbetr.getText().toString());
                        cart.plant = pVkorg;
                        cart.bzirk = pBzirk;
                        cart.inco1 = pInco1;
                        cart.inco2 = "000";
                        cart.zterm = "0001";
                        cart.vstel = vstel;
                        cart.route = route;
                        cart.orderUserName = StatusProperty.getProperty(AHDB.getDbCommon(), "userName");
                        // Stored as "1" when the switch is on and "0" otherwise; onCreate turns
                        // it on when a user email is on record.
                        cart.mailList = String.valueOf(isSendMail);
                        cart.ysdd = ysdd;
                        CartTable.getInstance().save(cart);
                    }
                    // MakeOrderActivity receives clearOrder set to 1, and finish removes this
                    // screen from the back stack.
                    Intent intent = new Intent(activity, MakeOrderActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("clearOrder", 1);
                    intent.putExtras(b);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Opens a dialog for choosing how many copies of the order to create; the choice only takes
     * effect on confirm.
     */
    public void showNumberPicker() {
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.add_number);
        Button cancel = d.findViewById(R.id.cancel);
        Button sure = d.findViewById(R.id.sure);
        final NumberPicker np = d.findViewById(R.id.numberPicker);

        // Values run from 1 to 30 without wrapping, so copyValue can never be 0.
        np.setMaxValue(30);
        np.setMinValue(1);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves copyValue unchanged; confirm stores the value and shows it in the
                // label as "X n", for example "X 3".
                copyValue = np.getValue();
                order_count.setText(getResources().getString(R.string.copy_order, "X " + String.valueOf(copyValue)));
                d.dismiss();
            }
        });
        d.show();
    }

    public void update() {
        closeLoading();
        // Refreshes the product dialog, once it has been opened, after a reload and always
        // dismisses the loading overlay.
        if (matnrList != null && addMatnrListAdapter != null) {
            addMatnrListAdapter.setData(matnrList);
            addMatnrListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call builds a new dialog and adapter and replaces the builder, dialog and
     * addMatnrListAdapter fields, so later callbacks act on the most recently shown dialog.
     */
    private void dialogMatnrList() {
        builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.add_matnr, null);
        ImageButton cancel = layout.findViewById(R.id.cancel);
        ImageButton refresh = layout.findViewById(R.id.refresh);
        final EditText search_bar = layout.findViewById(R.id.search_bar);
        ListView listView = layout.findViewById(R.id.matnrlistView);
        // The adapter is created only here; update() skips it until this dialog has been opened.
        addMatnrListAdapter = new AddMatnrListAdapter(this, matnrList);
        listView.setAdapter(addMatnrListAdapter);
        addMatnrListAdapter.setData(matnrList);
        addMatnrListAdapter.notifyDataSetChanged();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Repeats the load sequence from initial: overlay, clear the table, fetch again.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoading("");
                MatnrPriceTable.getInstance().deleteAll();
                GetMATNR_PRICE();
            }
        });

        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reassigning matnrList here is what makes item clicks pick from the filtered
                // results rather than the full list.
                matnrList = MatnrPriceTable.getInstance().getSearchMatnr(search_bar.getText().toString());
                addMatnrListAdapter.setData(matnrList);
                addMatnrListAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The product's kbetr becomes both the minimum and the prefilled price; for kbetr
                // "12.5" the price field shows "12.5" and the hint "Min(12.5)".
                minPrice = Float.parseFloat(matnrList.get(i).kbetr);
                matnr.setText(matnrList.get(i).matnr);
                breed.setText(matnrList.get(i).maktx);
                // Setting this text fires the kbetr watcher, so price and the total update at once
                // when the quantity is already numeric.
                kbetr.setText(String.valueOf(minPrice));
                kbetr.setHint("Min(" + minPrice + ")");
                dialog.cancel();
            }
        });
        builder.setView(layout);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 取得經銷價及產品
     */
    public void GetMATNR_PRICE() {

        // The request body is {"ApiName":"ZSD_GET_MATNR_PRICE","Body":{...}}, with the
        // order-context values and the stored userID inside Body.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        body.put("pAuart", pAuart);
        body.put("pInco2", pInco2);
        body.put("pInco1", pInco1);
        body.put("pBzirk", pBzirk);
        body.put("pVtweg", pVtweg);
        body.put("pVkorg", pVkorg);
        body.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        map.put("Body", body);
        map.put("ApiName", "ZSD_GET_MATNR_PRICE");

        JSONObject p = new JSONObject(map);
        // Kept in the inherited requestBody field, which the getBody override below reads when
        // Volley sends the request.
        requestBody = p.toString();
        L.d("Json = " + p.toString());
        mStringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(0), new error(0)) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSON as UTF-8 bytes; if that encoding is unavailable, the request
                    // goes with no body.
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
        // The timeout and retry count come from C, with Volley's default backoff multiplier
        // between attempts.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                C.HTTPTIMEOUT,
                C.HTTPRETRY,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStringRequest);
    }

    /**
     * Any network failure dismisses the loading overlay and shows a generic error; matnrList and
     * the table keep whatever they already held.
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
     * Parses the product list, stores it in MatnrPriceTable and signals listeners; closeLoading
     * runs at the end of every path.
     */
    class response implements Response.Listener<String> {
        private int stopkey;

        public response(int stopkey) {
            this.stopkey = stopkey;
        }

        @Override
        public void onResponse(String s) {
            L.d(" response =" + s);

            try {
                JSONObject json = new JSONObject(s);
                // Only returnCode "00" is handled; any other code just closes the overlay and
                // leaves the list as it was.
                if (json.getString("returnCode").equals("00")) {
                    JSONArray array = json.getJSONArray("matnrPriceList");
                    // getString throws JSONException on a missing key, which skips the remaining
                    // entries, the list rebuild and the broadcast, while entries already saved
                    // stay in the table.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObject = array.getJSONObject(i);
                        Matnr matnr = new Matnr();
                        matnr.matnr = jObject.getString("matnr");
                        matnr.maktx = jObject.getString("maktx");
                        matnr.kbetr = jObject.getString("kbetr");
                        MatnrPriceTable.getInstance().save(matnr);
                    }
                    matnrList.clear();
                    // The list is read back from the table, so it reflects what was stored,
                    // including any search-side ordering done by getAllMatnr.
                    matnrList = MatnrPriceTable.getInstance().getAllMatnr();
                    BroadCastData data = new BroadCastData();
                    // TYPE_MATNR is the only signal sent after a successful load. Listeners
                    // registered for the broadcast react to it.
                    data.messageType = ICReceiver.TYPE_MATNR;
                    T.sendBroadcast(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the try block so the overlay closes after both a successful parse and a
            // JSON error.
            closeLoading();
        }
    }

    /**
     * The back-reference is cleared before unregistering; any exception from unregisterReceiver,
     * such as the receiver not being registered, is logged instead of crashing shutdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (matnrReceiver != null) {
                matnrReceiver.nomalOrderEditActivity = null;
                unregisterReceiver(matnrReceiver);
                matnrReceiver = null;
            }

        } catch (Exception e) {
            L.e(e);
        }

    }

}
