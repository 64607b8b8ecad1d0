/*
 * Shows the line items of one customer contract and lets the user put chosen items into a local
 * cart. The contract number and order data come in through the launching Intent, and a Volley POST
 * asks the server for the contract lines, which then fill the main list. Tapping a line opens a
 * dialog that checks the quantity against the line's maximum and the credit quota, saves a Cart
 * row through CartTable, and closes the activity. A side drawer shows the cart, with total, edit
 * on tap and delete on long press, and is reloaded from CartTable in onResume.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Adapter.CartAdapter;
import com.jalberel.achc.Adapter.ContractOrderChioseAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.db.TranSportTable;
import com.jalberel.achc.entity.Cart;
import com.jalberel.achc.entity.CustContract;
import com.jalberel.achc.util.SystemTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractOrderChioseActivity extends BaseActivity {

    /**
     * Header views looked up in findViews; the shown code never writes text to them.
     */
    private TextView cust_name = null;
    private TextView cust_quota = null;
    private String name = null;
    /**
     * Credit limit read from the extras; add_cart refuses any line whose price times quantity is
     * larger than this.
     */
    private Double quota = 0.0;
    private String pKunnr = null;
    /**
     * Contract number: it is sent as pVbeln in the request and stored as vgbel on every saved cart
     * row.
     */
    private String pVbeln = null;
    private String auart = null;
    private String auarth = null;
    private String vkorg = null;
    private String kunnr = null;
    private String name1 = null;
    private String matnr = null;
    private String maktx = null;
    private String guebg = null;
    private String gueen = null;
    private Double kbetr = 0.0;

    private ListView contract_order_chiose_list = null;
    /**
     * Stays null until a response with returnCode "00" arrives, and the item click listener
     * indexes into it. Before that the adapter shows emptyData, so there are no rows to tap.
     */
    private ArrayList<CustContract> contractOrderChioseList = null;
    public ArrayList<CustContract> emptyData = new ArrayList<CustContract>(0);
    ContractOrderChioseAdapter contractOrderChioseAdapter = null;

    /**
     * Cart rows as last read from CartTable; the drawer's click and long-click handlers look up
     * orderSeq by position in this list, so it must match what the adapter shows.
     */
    private ArrayList<Cart> cartArrayList = null;
    public ArrayList<Cart> emptycartData = new ArrayList<Cart>(0);
    CartAdapter cartAdapter = null;

    private DrawerLayout drawerLayout = null;
    private RelativeLayout cart_layout =null;
    private ListView order_list = null;

    private TextView all_amout = null;
    private Button makeorder = null;
    /**
     * Shared between dialogEnterCount and its button listeners, so the cancel and add buttons can
     * close the dialog that is showing.
     */
    AlertDialog.Builder builder = null;
    AlertDialog dialog = null;

    /**
     * Last entry picked in the transport spinner; it becomes the first part of the cart row's
     * bstkd.
     */
    String transport = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractorderchiose);

        // Bundle.getDouble gives 0.0 for a missing key, so a missing quota makes add_cart reject
        // every positive total.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            quota = bundle.getDouble("quota");
            pVbeln = bundle.getString("pVbeln");
            auart = bundle.getString("auart");
            auarth = bundle.getString("auarth");
            vkorg = bundle.getString("vkorg");
            kunnr = bundle.getString("kunnr");
            name1 = bundle.getString("name1");
            matnr = bundle.getString("matnr");
            maktx = bundle.getString("maktx");
            guebg = bundle.getString("guebg");
            gueen = bundle.getString("gueen");
            kbetr = bundle.getDouble("kbetr");
        }

        // The order matters: initial and setListeners use the views that findViews looks up.
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();

        cust_name = (TextView) findViewById(R.id.name);
        cust_quota = (TextView) findViewById(R.id.quota);
        contract_order_chiose_list = (ListView) findViewById(R.id.contract_order_chiose_list);
        cart_layout = (RelativeLayout) findViewById(R.id.cart_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        order_list = (ListView) findViewById(R.id.order_list);
        all_amout = (TextView) findViewById(R.id.all_amout);
        makeorder = (Button) findViewById(R.id.makeorder);

    }

    @Override
    protected void initial() {
        super.initial();

        initToolbar();
        setToolbarTitle(getString(R.string.chiose_breed));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        setToolbarRightFrame(ToolbarRightFrame.CART);
        initNavigationbar(1);

        // The list starts with an empty placeholder so it can be drawn before the server answers;
        // the response handler swaps in the real data.
        contractOrderChioseAdapter = new ContractOrderChioseAdapter(ContractOrderChioseActivity.this,emptyData);
        contract_order_chiose_list.setAdapter(contractOrderChioseAdapter);
        ItemClickListener customItemClickListener = new ItemClickListener();
        contract_order_chiose_list.setOnItemClickListener(customItemClickListener);

        GetCUSTONTRACT1(pVbeln);

        // The adapter built from the database is replaced at once by one over emptycartData, so
        // the drawer shows the stored cart only after onResume calls setData.
        cartArrayList = CartTable.getInstance().getAllCart();
        cartAdapter = new CartAdapter(ContractOrderChioseActivity.this, cartArrayList);
        order_list.setAdapter(cartAdapter);
        cartAdapter = new CartAdapter(ContractOrderChioseActivity.this, emptycartData);
        order_list.setAdapter(cartAdapter);

        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Passes only the row's orderSeq; the edit screen gets everything else by that
                // key, and onResume refreshes the drawer when the user returns.
                Intent intent = new Intent(activity, ContractOrderEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderSeq", cartArrayList.get(position).orderSeq);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Total of all cart rows, formatted through the total_amout string resource.
        all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));

        order_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContractOrderChioseActivity.this);
                builder.setTitle(getResources().getString(R.string.del));
                builder.setMessage(getResources().getString(R.string.del_content));
                builder.create();
                //delete
                builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the orderSeq found at the pressed position, then reloads the
                        // whole list and total from CartTable so the drawer matches the database.
                        CartTable.getInstance().deleteBySeq(cartArrayList.get(position).orderSeq);
                        cartArrayList = CartTable.getInstance().getAllCart();
                        cartAdapter.setData(cartArrayList);
                        cartAdapter.notifyDataSetChanged();
                        all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
                        dialog.dismiss();
                    }
                });
                //cancel
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;
            }
        });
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
                // Opens the cart drawer when the toolbar cart button is pressed.
                drawerLayout.openDrawer(cart_layout);
            }
        });

        makeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the order screen without extras; it receives no cart data through the
                // Intent.
                Intent intent = new Intent(activity,MakeOrderActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cart on every return to this screen, so rows edited in
        // ContractOrderEditActivity or added elsewhere show up. Both branches set the data, redraw
        // and update the total in the same way.
        cartArrayList = CartTable.getInstance().getAllCart();

        if(cartArrayList.size() > 0){
            cartAdapter.setData(cartArrayList);
            cartAdapter.notifyDataSetChanged();
            all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
        }else{
            cartAdapter.setData(cartArrayList);
            cartAdapter.notifyDataSetChanged();
            all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
        }

    }

    /**
     * Builds a JSON envelope {"ApiName":"ZSD_GET_CUST_CONTRACT1","Body":{"pVbeln":…,"userID":…}},
     * stores it in the inherited requestBody field and queues a POST to ICApi.CMS_URL. The result
     * goes to the response and error listener classes.
     */
    public void GetCUSTONTRACT1(String pVbeln){

        Map<String, Object> innerMap = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        body.put("pVbeln", pVbeln);

        // userID is read from the local common database, not from the extras.
        body.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(),"userID"));
        innerMap.put("Body", body);
        innerMap.put("ApiName", "ZSD_GET_CUST_CONTRACT1");

        JSONObject jObject = new JSONObject(innerMap);
        requestBody = jObject.toString();
        L.d("Json = " + jObject.toString());

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, ICApi.CMS_URL, new response(1), new error(1)) {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                try{
                    // Sends the stored JSON as UTF-8 bytes. If the encoding lookup throws, the
                    // exception is ignored and the request goes out with no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee){

                }
                return null;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };

        mQueue.add(stringRequest);
    }

    /**
     * Turns a successful reply into CustContract objects and shows them in the main list; the
     * stopkey value is kept but never read.
     */
    class response implements Response.Listener<String> {
        private int stopkey;

        public response(int stopkey)
        {
            this.stopkey = stopkey;
        }

        @Override
        public void onResponse(String s) {
            L.d(" response =" + s);
            JSONArray json;
            try {
                JSONObject data = new JSONObject(s);

                // Any other returnCode leaves the list as it was, with no message to the user.
                if (data.getString("returnCode").equals("00")) {
                    json = data.getJSONArray("custContract1List");
                    contractOrderChioseList = new ArrayList<CustContract>();
                    CustContract cc = null;
                    JSONObject j = null;
                    // Each array entry must hold every key read below. One missing key throws
                    // JSONException, which ends the loop, so none of the parsed rows reach the
                    // adapter.
                    for (int a = 0 ; a < json.length() ; a++ ) {
                        cc = new CustContract();
                        j = json.getJSONObject(a);
                        cc.kunnr = j.getString("kunnr");
                        cc.matnr = j.getString("matnr");
                        cc.maktx = j.getString("maktx");
                        cc.zmeng = j.getDouble("zmeng");
                        cc.zterm = j.getString("zterm");
                        cc.werks = j.getString("werks");
                        cc.vstel = j.getString("vstel");
                        cc.route = j.getString("route");
                        cc.inco1 = j.getString("inco1");
                        cc.inco2 = j.getString("inco2");
                        cc.kbetr = j.getDouble("kbetr");
                        cc.bzirk = j.getString("bzirk");
                        contractOrderChioseList.add(cc);
                    }
                    contractOrderChioseAdapter.setData(contractOrderChioseList);
                    contractOrderChioseAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after both a good parse and a JSONException, because it sits outside the try
            // block.
            closeLoading();
        }
    }

    class error implements Response.ErrorListener {
        private int stopkey;

        public error(int stopkey)
        {
            this.stopkey = stopkey;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Any Volley failure, such as a timeout or an HTTP error, shows the same generic
            // error_message alert.
            messageAlert(getResources().getString(R.string.error_message));
        }
    }

    /**
     * Builds and shows the add-to-cart dialog for one contract line. The quantity field warns as
     * the user types, and the add button runs the checks in order: a positive number, the quota,
     * and a non-empty ysdd. Only then does it save a Cart row and finish the activity.
     */
    private void dialogEnterCount(final CustContract custContract) {
        builder = new AlertDialog.Builder(this);
        View addchiose = LayoutInflater.from(this).inflate(R.layout.add_chiose, null);
        Spinner add_transport = (Spinner) addchiose.findViewById(R.id.add_transport);
        final EditText add_quantity = (EditText) addchiose.findViewById(R.id.add_quantity);
        final EditText add_transport_remark = (EditText) addchiose.findViewById(R.id.add_transport_remark);
        final EditText add_ysdd = (EditText) addchiose.findViewById(R.id.add_ysdd);
        Button cancel = (Button) addchiose.findViewById(R.id.cancel);
        Button add_cart = (Button) addchiose.findViewById(R.id.add_cart);

        // Transport choices come from the local TranSportTable; the listener needs the same list
        // object to turn a position back into text.
        final ArrayList<String> transArrayList = TranSportTable.getInstance().getAllTrans();
        spinnerArraySet(add_transport,transArrayList);

        add_transport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                transport = transArrayList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The hint shows the line's zmeng as the largest quantity allowed.
        add_quantity.setHint("请输入"+"\n(Max:"+custContract.zmeng+")");
        add_quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks on each keystroke. With zmeng 30, typing "3" passes and "35" opens the
                // overflow alert, whose OK button sets the field back to "0". Text that T.isNumber
                // rejects is not checked here.
                if (T.isNumber(add_quantity.getText().toString())) {
                    if (Float.parseFloat(add_quantity.getText().toString()) > custContract.zmeng) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ContractOrderChioseActivity.this);
                        builder.setMessage(getResources().getString(R.string.overflow));
                        builder.create();
                        // reset the quantity once the maximum is exceeded
                        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                add_quantity.setText(String.valueOf(0));
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quantity is accepted only when the field parses to a value greater than zero.
                // Anything else falls through to the error_count alert at the end.
                if (T.isNumber(add_quantity.getText().toString()) && !(Float.parseFloat(add_quantity.getText().toString()) <= 0)) {
                    // Credit check: with quota 1000 and kbetr 25, a quantity of 40 gives 1000 and
                    // passes, while 41 gives 1025 and shows error_overflow.
                    if (quota < custContract.kbetr * Double.parseDouble(add_quantity.getText().toString())) {
                        messageAlert(getResources().getString(R.string.error_overflow));
                    }else if (T.isNullOrEmpty(add_ysdd.getText().toString())) {
                        messageAlert(getResources().getString(R.string.error_ysdd));
                    } else {
                        Cart cc = new Cart();
                        // A random orderSeq is the cart row's key, used later by the drawer's edit
                        // and delete handlers.
                        cc.orderSeq = SystemTools.getRandomString();
                        cc.auart = auarth;
                        cc.vgbel = pVbeln;
                        cc.vkorg = vkorg;
                        // Fixed codes written on every cart row, along with posnr, inco2 and
                        // mailList below.
                        cc.vtweg = "10";
                        cc.spart = "01";
                        // The same customer number from the extras is stored as both kunwe and
                        // kunag.
                        cc.kunwe = kunnr;
                        cc.kunweName = name1;
                        cc.kunag = kunnr;

                        // bstkd joins transport and remark with a space: "Truck" plus "A1" gives
                        // "Truck A1", and an empty remark gives "Truck " with a space at the end.
                        if(!T.isNullOrEmpty(add_transport_remark.getText().toString())){
                            cc.bstkd = transport + " " +add_transport_remark.getText().toString();
                        }else{
                            cc.bstkd = transport + " ";
                        }

                        cc.posnr = "01";
                        cc.matnr = custContract.matnr;
                        cc.matnrName = custContract.maktx;
                        // Stores the quantity exactly as typed, not the parsed number.
                        cc.kwmeng = add_quantity.getText().toString();
                        cc.kbetr = custContract.kbetr;
                        cc.plant = custContract.werks;
                        cc.bzirk = custContract.bzirk;
                        cc.inco1 = custContract.inco1;
                        cc.inco2 = "000";
                        cc.zterm = custContract.zterm;
                        cc.vstel = custContract.vstel;
                        cc.route = custContract.route;
                        cc.orderUserName = StatusProperty.getProperty(AHDB.getDbCommon(),"userName");
                        cc.mailList = "0";
                        cc.ysdd = add_ysdd.getText().toString();

                        CartTable.getInstance().save(cc);

                        // Hides the keyboard before the dialog and activity close, so it does not
                        // stay on the next screen.
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(add_quantity.getWindowToken(), 0);
                        dialog.cancel();

                        // Closes the whole screen after one successful add, so the user returns to
                        // the previous activity.
                        finish();
                    }
                } else {
                    // Reached when T.isNumber rejects the text or the value is zero or negative.
                    messageAlert(getResources().getString(R.string.error_count));
                }
            }
        });

        // The dialog's own buttons are not used; the inflated layout's cancel and add_cart buttons
        // close it through the shared dialog field.
        builder.setView(addchiose);
        dialog = builder.create();
        dialog.show();
    }

    // fills the spinner with the given entries
    private void spinnerArraySet(Spinner spinner, ArrayList<String> arrayList) {
        // Shows each string with the platform's simple spinner item layout; positions match
        // transArrayList, which the selection listener relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList);
        spinner.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the quantity dialog for the tapped contract line; the position indexes
     * contractOrderChioseList, which holds the same rows the adapter shows.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            dialogEnterCount(contractOrderChioseList.get(position));
        }
    }
}
