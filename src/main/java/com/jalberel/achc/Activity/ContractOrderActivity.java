/*
 * Shows a customer's credit figure and open contract list, with a slide-out cart drawer backed by
 * CartTable. onCreate reads the customer keys from the intent, binds views and calls initial(),
 * which sends the credit request; the response handler for that request then sends the
 * contract-list request, and the contract reply fills the list. Tapping a contract opens the
 * choice screen with that row's fields, tapping a cart row opens the edit screen, and a long press
 * deletes it after confirmation. onResume reloads the cart from the table every time, and leaving
 * the screen clears the table. Both requests share the requestBody field and the response and
 * error classes, which tell the two calls apart by an integer key.
 */
package com.jalberel.achc.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Adapter.CartAdapter;
import com.jalberel.achc.Adapter.ContractOrderAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.R;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.Cart;
import com.jalberel.achc.entity.CustContract2;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractOrderActivity extends BaseActivity {

    private TextView cust_name = null;
    private TextView cust_quota = null;
    private DrawerLayout drawerLayout = null;
    private RelativeLayout cart_layout = null;

    /**
     * Credit figure taken from the credit response and passed on as "quota" to the choice screen.
     * It stays 0.0 if that call fails, returns a code other than "00", or has not answered before
     * a contract is tapped.
     */
    private Double quota = 0.0;
    /**
     * Customer keys read from the launching intent in onCreate. pKkber goes only into the credit
     * request; pKunnr goes into both requests and on to the choice screen.
     */
    private String pKunnr = null;
    private String pKkber = null;
    private String vkorg = null;
    private String pWerks = null;

    private ListView contract_order_list = null;
    private ListView order_list = null;
    private TextView all_amout = null;
    private Button makeorder = null;

    /**
     * Null until the contract-list reply succeeds. After that it is the same list the adapter
     * displays, so list positions index it directly in ItemClickListener.
     */
    private ArrayList<CustContract2> contractOrderList = null;
    /**
     * Placeholder lists let both adapters be built in initial() before any data exists. The shown
     * code never adds to them; real data replaces them through setData.
     */
    public ArrayList<CustContract2> emptyData = new ArrayList<>(0);
    ContractOrderAdapter contractOrderAdapter = null;

    /**
     * Snapshot of CartTable rows, reloaded in onResume and after each delete. Cart-row clicks
     * index into it, so it must stay the list that was last handed to cartAdapter.
     */
    private ArrayList<Cart> cartArrayList = null;
    public ArrayList<Cart> emptycartData = new ArrayList<>(0);
    CartAdapter cartAdapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractorder);
        // Without extras, every key field stays null and is sent that way in the requests.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            pKunnr = extras.getString("pKunnr");
            pKkber = extras.getString("pKkber");
            pWerks = extras.getString("pWerks");
            vkorg = extras.getString("vkorg");
        }
        // Order matters: initial() and setListeners() use the views that findViews() looks up, so
        // the lookups must run first.
        findViews();
        initial();
        setListeners();

    }

    @Override
    protected void findViews() {
        super.findViews();
        cust_name = (TextView) findViewById(R.id.name);
        cust_quota = (TextView) findViewById(R.id.quota);
        contract_order_list = (ListView) findViewById(R.id.contract_order_list);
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
        setToolbarTitle(getString(R.string.contract_order));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        setToolbarRightFrame(ToolbarRightFrame.CART);
        initNavigationbar(1);

        // Starts the request chain. The contract list is requested only from this call's response
        // handler, so it is never fetched if this request fails or its reply cannot be parsed.
        GetCustomerCredit(pKkber, pKunnr);

        contractOrderAdapter = new ContractOrderAdapter(ContractOrderActivity.this, emptyData);
        contract_order_list.setAdapter(contractOrderAdapter);
        ItemClickListener itemclick = new ItemClickListener();
        contract_order_list.setOnItemClickListener(itemclick);

        cartAdapter = new CartAdapter(ContractOrderActivity.this, emptycartData);
        order_list.setAdapter(cartAdapter);

        // Opens the edit screen for the tapped cart row, identified by its orderSeq. When the user
        // returns, onResume reloads the cart, so edits show up in the drawer.
        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ContractOrderEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderSeq", cartArrayList.get(position).orderSeq);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Shows the stored total at once, before onResume runs its own reload.
        all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
        order_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                // Asks for confirmation before deleting. Returning true consumes the long press,
                // so the ordinary click handler does not also open the edit screen.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContractOrderActivity.this);
                alertDialog.setTitle(getResources().getString(R.string.del));
                alertDialog.setMessage(getResources().getString(R.string.del_content));
                alertDialog.create();
                alertDialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by orderSeq and then rereads the whole table instead of removing
                        // the row locally. This way the list, the adapter and the total all come
                        // from the same source.
                        CartTable.getInstance().deleteBySeq(cartArrayList.get(position).orderSeq);
                        cartArrayList = CartTable.getInstance().getAllCart();
                        cartAdapter.setData(cartArrayList);
                        cartAdapter.notifyDataSetChanged();
                        all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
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
                // cartArrayList is assigned in onResume, so once the screen has resumed this
                // branch is taken even when the cart is empty. Confirming clears the whole cart
                // table before the screen closes.
                if(cartArrayList!=null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContractOrderActivity.this);
                            alertDialog.setTitle(getResources().getString(R.string.leave));
                            alertDialog.setMessage(getResources().getString(R.string.leave_content));
                            alertDialog.create();
                            alertDialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // deleteAll runs before finish(). onDestroy clears the table
                                    // again whenever isFinishing() is true, so back presses that
                                    // skip this dialog also end with an empty cart.
                                    CartTable.getInstance().deleteAll();
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    });
                }else{
                    finish();
                }
            }
        });
        setToolbarRightFrameListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart icon slides out the drawer that holds order_list, the total and the
                // order button.
                drawerLayout.openDrawer(cart_layout);
            }
        });

        makeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the order screen without passing any extras.
                Intent intent = new Intent(activity, MakeOrderActivity.class);
                startActivity(intent);
            }
        });
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Forwards the customer context plus every field of the tapped contract row. Index i
            // is valid in contractOrderList because the adapter displays that same list.
            Intent intent = new Intent(activity, ContractOrderChioseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putDouble("quota", quota);
            bundle.putString("pKunnr", pKunnr);
            bundle.putString("pVbeln", contractOrderList.get(i).vbeln);
            bundle.putString("auart", contractOrderList.get(i).auart);
            bundle.putString("auarth", contractOrderList.get(i).auarth);
            bundle.putString("vkorg", contractOrderList.get(i).vkorg);
            bundle.putString("kunnr", contractOrderList.get(i).kunnr);
            bundle.putString("name1", contractOrderList.get(i).name1);
            bundle.putString("matnr", contractOrderList.get(i).matnr);
            bundle.putString("maktx", contractOrderList.get(i).maktx);
            bundle.putString("guebg", contractOrderList.get(i).guebg);
            bundle.putString("gueen", contractOrderList.get(i).gueen);
            bundle.putDouble("kbetr", contractOrderList.get(i).kbetr);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    // stopkey 0: customer credit request, 1: customer contract list request
    class response implements Response.Listener<String> {

        /**
         * Chooses which branch of onResponse parses the reply. It is fixed when each request is
         * built: 0 for credit, 1 for contracts.
         */
        private int stopkey = 0;

        public response(int stopKey) {
            this.stopkey = stopKey;
        }

        @Override
        public void onResponse(String response) {
            L.d(" response =" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);

                switch (stopkey) {
                    case 0:
                        // A code other than "00" leaves the labels and quota unchanged, but the
                        // contract request below is still sent.
                        if (jsonObject.getString("returnCode").equals("00")) {
                            JSONObject jobject = jsonObject.getJSONObject("custCredit");

                            quota = jobject.getDouble("pOblig");
                            cust_name.setText(getResources().getString(R.string.normal_order) + ":" + name);
                            cust_quota.setText(C.df_price.format(quota));
                        }
                        // Chaining the call here keeps the two requests sequential. The contract
                        // request rewrites the shared requestBody only after the credit body has
                        // already been sent and answered.
                        GetCUSTONTRACT2(pKunnr);
                        break;
                    case 1:
                        if (jsonObject.getString("returnCode").equals("00")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("custContract2List");
                            // A fresh list is built for each reply, so a repeated reply replaces
                            // the rows instead of adding to them.
                            contractOrderList = new ArrayList<>();

                            CustContract2 custContract2 = null;
                            String lastVbeln = "";

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                custContract2 = new CustContract2();
                                custContract2.vbeln = object.getString("vbeln");
                                custContract2.auart = object.getString("auart");
                                custContract2.auarth = object.getString("auarth");
                                custContract2.vkorg = object.getString("vkorg");
                                custContract2.kunnr = object.getString("kunnr");
                                custContract2.name1 = object.getString("name1");
                                custContract2.matnr = object.getString("matnr");
                                custContract2.maktx = object.getString("maktx");
                                custContract2.guebg = object.getString("guebg");
                                custContract2.gueen = object.getString("gueen");
                                custContract2.kbetr = object.getDouble("kbetr");

                                // keep only the first entry of consecutive rows with the same contract number
                                if (!lastVbeln.equals(custContract2.vbeln)) {
                                    // Only adjacent repeats are dropped. For example, vbeln values
                                    // A, A, B, A become A, B, A, and each kept row keeps the
                                    // material and price of its first occurrence in the run.
                                    contractOrderList.add(custContract2);
                                    lastVbeln = custContract2.vbeln;
                                }
                            }
                            // Hands the adapter the same list that ItemClickListener later
                            // indexes, then redraws the list.
                            contractOrderAdapter.setData(contractOrderList);
                            contractOrderAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after both successful parsing and a JSON failure, so the loading indicator
            // is closed in either case.
            closeLoading();

        }
    }

    class error implements Response.ErrorListener {
        private int stopkey = 0;

        public error(int stopKey) {
            this.stopkey = stopKey;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the same message for either request. After a failed credit call, no contract
            // request follows.
            messageAlert(getResources().getString(R.string.error_message));
        }
    }

    public void GetCustomerCredit(String pKkber, String pKunnr) {

        // Request shape is {"ApiName": name, "Body": {pKkber, pKunnr, userID}}, with userID read
        // from the local status store.
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("pKkber", pKkber);
        bodyMap.put("pKunnr", pKunnr);
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));
        jsonMap.put("Body", bodyMap);
        jsonMap.put("ApiName", "ZBAPI_GET_CUSTOMER_CREDIT");

        JSONObject jsonObject = new JSONObject(jsonMap);
        // Stored in the shared requestBody field, which the getBody override below reads when the
        // queue sends the request.
        requestBody = jsonObject.toString();
        L.d("Json = " + jsonObject.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ICApi.CMS_URL, new response(0), new error(0)) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the JSON as UTF-8 to match the declared content type. A null body,
                    // or an encoding failure, means the request goes out with no body.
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

        mQueue.add(stringRequest);
    }

    public void GetCUSTONTRACT2(String pKunnr) {

        // pGueen is today's date as a four-digit year, month and day separated by slashes, taken
        // from the device clock in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("pGueen", sdf.format(date));
        bodyMap.put("pAuart", "*");
        bodyMap.put("pKunnr", pKunnr);
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));

        jsonMap.put("Body", bodyMap);
        jsonMap.put("ApiName", "ZSD_GET_CUST_CONTRACT2");


        JSONObject jsonObject = new JSONObject(jsonMap);
        // Overwrites the body set by the credit call. This line is reached only from the credit
        // reply handler, after that body has been sent.
        requestBody = jsonObject.toString();
        L.d("Json = " + jsonObject.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ICApi.CMS_URL, new response(1), new error(1)) {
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
        mQueue.add(stringRequest);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including returns from the choice, edit and order screens, so
        // table changes made while another screen was in front appear here.
        cartArrayList = CartTable.getInstance().getAllCart();
        // A non-empty cart also opens the drawer. Both branches rebind the adapter and recompute
        // the total, so a cart emptied elsewhere clears the list as well.
        if (cartArrayList.size() > 0) {
            cartAdapter.setData(cartArrayList);
            cartAdapter.notifyDataSetChanged();
            all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
            drawerLayout.openDrawer(cart_layout);
        } else {
            cartAdapter.setData(cartArrayList);
            cartAdapter.notifyDataSetChanged();
            all_amout.setText(getResources().getString(R.string.total_amout, CartTable.getInstance().getCartAllAmout()));
        }
    }
    @Override
    protected void onDestroy() {
        // The cart table is cleared when this screen is finished, so cart rows never outlive it;
        // a rotation that recreates the screen keeps them. Failures are only logged so that
        // teardown still completes.
        super.onDestroy();
        try {
            if (isFinishing()) CartTable.getInstance().deleteAll();
        } catch (Exception e) {
            L.e(e);
        }
    }
}
