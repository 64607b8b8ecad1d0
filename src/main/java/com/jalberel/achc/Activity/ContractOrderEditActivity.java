/*
 * An order-edit screen that loads one cart entry by the orderSeq passed in the launching intent,
 * shows its fields, lets the user change quantity, price, transport, remark, destination and a
 * mail flag, then writes the entry back and optionally saves extra copies. onCreate calls
 * findViews, initial and setListeners in that order; initial ends with GetOrder, which fills the
 * views and fixes minPrice before any text watcher is attached. The save handler reuses the one
 * loaded Cart object for every write, so each copy changes its orderSeq in place. Shared fields
 * carry state between the spinner, the dialogs, the watchers and the save handler.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.TranSportTable;
import com.jalberel.achc.entity.Cart;
import com.jalberel.achc.util.SystemTools;

import java.util.ArrayList;

public class ContractOrderEditActivity extends BaseActivity {
    private TextView vgbel = null;
    private TextView matnr = null;
    private TextView matnrName = null;
    private TextView delivery = null;
    private EditText kwmeng = null;
    private EditText kbetr = null;
    private TextView total = null;
    private Button copy_order = null;
    private TextView order_count = null;
    private Switch send_mail = null;
    private Spinner transport = null;
    private TextView sell_transport_remark = null;
    private TextView sell_ysdd = null;
    private Button save_change = null;

    /**
     * Key of the cart entry to edit, taken from the "orderSeq" extra; stays null when the intent
     * has no extras.
     */
    private String orderSeq = null;
    /**
     * How many records the save writes in total; 1 means only the edited entry, and the number
     * picker sets it between 1 and 30.
     */
    private int copyValue = 1;

    /**
     * The entry loaded by GetOrder; the save handler overwrites its fields and saves it one or
     * more times.
     */
    private Cart c = null;

    /**
     * Quantity, unit price and their product as last parsed by the text watchers; price starts at
     * the loaded price.
     */
    float total_count = 0;
    float price = 0;
    float total_price = 0;
    /**
     * The price the entry had when loaded; the save refuses any lower price.
     */
    private float minPrice = 0;
    private int isSendMail = 1;

    /**
     * Transport name last reported by the spinner listener, used as the first word of bstkd on
     * save.
     */
    String transportadd = null;
    String TAG = "print";
    /**
     * The list currently backing the spinner; GetOrder searches it to select the loaded transport.
     */
    ArrayList<String> transpotStringList = null;

    /**
     * Shared by both input dialogs, so the cancel and confirm buttons close whichever dialog was
     * created last.
     */
    AlertDialog.Builder builder = null;
    AlertDialog dialog = null;
    /**
     * Last values confirmed in the remark and destination dialogs, used to prefill them when
     * reopened.
     */
    String transport_remark = null;
    String ysdd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderedit);

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            orderSeq = extras.getString("orderSeq");
        }

        // findViews must run first because initial and setListeners use the bound views;
        // setListeners runs after GetOrder so loading the entry does not fire the text watchers.
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        vgbel = (TextView)findViewById(R.id.vgbel);
        matnr = (TextView)findViewById(R.id.matnr);
        matnrName = (TextView)findViewById(R.id.matnrName);
        delivery = (TextView)findViewById(R.id.delivery);
        kwmeng = (EditText)findViewById(R.id.kwmeng);
        kbetr = (EditText)findViewById(R.id.kbetr);
        transport = (Spinner)findViewById(R.id.transport);
        sell_transport_remark = (TextView)findViewById(R.id.sell_transport_remark);
        sell_ysdd = (TextView)findViewById(R.id.sell_ysdd);
        total = (TextView)findViewById(R.id.total);
        copy_order = (Button)findViewById(R.id.copy_order);
        order_count = (TextView)findViewById(R.id.order_count);
        send_mail = (Switch) findViewById(R.id.send_mail);
        save_change = (Button)findViewById(R.id.save_change);

        // The item listener maps positions into transArrayList, the list fetched here, and keeps
        // the chosen name in transportadd for the save handler.
        final ArrayList<String> transArrayList = TranSportTable.getInstance().getAllTrans();
        spinnerArraySet(transport, transArrayList);
        transport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                transportadd = transArrayList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.order_edit));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);

        // The spinner is given a fresh adapter over this second list, which GetOrder uses to find
        // the selection index.
        transpotStringList = TranSportTable.getInstance().getAllTrans();
        spinnerArraySet(transport, transpotStringList);
        // The switch starts on, as isSendMail does; save reads it back.
        send_mail.setChecked(isSendMail == 1);

        GetOrder(orderSeq);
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
        copy_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPicker();
            }
        });
        save_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is read at click time, so toggling it needs no listener.
                isSendMail = send_mail.isChecked() ? 1 : 0;
                // Checks run in order: destination text present, quantity numeric, price numeric;
                // the first failure shows its message and nothing is saved.
                if (T.isNullOrEmpty(sell_ysdd.getText().toString())) {
                    messageAlert(getResources().getString(R.string.error_ysdd));
                } else if (!T.isNumber(kwmeng.getText().toString())) {
                    messageAlert(getResources().getString(R.string.error_kwmeng));
                } else if (!T.isNumber(kbetr.getText().toString())) {
                    messageAlert(getResources().getString(R.string.error_kbetr));
                } else {
                    // Copies are saved only at or above minPrice; a lower price falls through to
                    // the minPrice check on the path below.
                    if (copyValue>1 && !(minPrice>price)) {
                        if (!T.isNullOrEmpty(sell_transport_remark.getText().toString())) {
                            // bstkd is stored as the transport name, a space, then the remark.
                            // GetOrder splits it back apart at the first space, so it depends on
                            // this layout.
                            c.bstkd = transportadd + " " + sell_transport_remark.getText().toString();
                        } else {
                            c.bstkd = transportadd + " ";
                        }
                        c.ysdd = sell_ysdd.getText().toString();
                        c.kwmeng = kwmeng.getText().toString();
                        // kbetr holds a number here, as checked above.
                        c.kbetr = Double.parseDouble(kbetr.getText().toString());
                        // The switch state is saved as the text of isSendMail.
                        c.mailList = String.valueOf(isSendMail);
                        // The first write keeps the loaded orderSeq, so the edited entry itself is
                        // updated.
                        CartTable.getInstance().save(c);

                        // Runs copyValue-1 times; with copyValue 3 it saves twice more, three save
                        // calls in all, each under a fresh orderSeq.
                        for (int i = 0; i<copyValue-1; i++) {
                            // Reassigning orderSeq on the same object gives each copy its own key;
                            // after the loop c holds the last generated key.
                            c.orderSeq = SystemTools.getRandomString();
                            if (!T.isNullOrEmpty(sell_transport_remark.getText().toString())) {
                                c.bstkd = transportadd + " " + sell_transport_remark.getText().toString();
                            } else {
                                c.bstkd = transportadd + " ";
                            }
                            c.ysdd = sell_ysdd.getText().toString();
                            c.kwmeng = kwmeng.getText().toString();
                            c.kbetr = Double.parseDouble(kbetr.getText().toString());
                            c.mailList = String.valueOf(isSendMail);
                            CartTable.getInstance().save(c);
                        }

                        finish();
                    } else {
                        // Reached for a single save or for copies priced below minPrice; e.g.
                        // minPrice 10 and price 9.5 shows the error and stays on screen.
                        if (minPrice>price) {
                            messageAlert(getResources().getString(R.string.error_minprice));
                        } else {
                            if (!T.isNullOrEmpty(sell_transport_remark.getText().toString())) {
                                c.bstkd = transportadd + " " + sell_transport_remark.getText().toString();
                            } else {
                                c.bstkd = transportadd + " ";
                            }
                            c.ysdd = sell_ysdd.getText().toString();
                            c.kwmeng = kwmeng.getText().toString();
                            c.kbetr = Double.parseDouble(kbetr.getText().toString());
                            c.mailList = String.valueOf(isSendMail);
                            // Single save at or above minPrice writes the entry under its loaded
                            // orderSeq and closes the screen.
                            CartTable.getInstance().save(c);
                            finish();
                        }
                    }
                }
            }
        });
        kwmeng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The total is recomputed only when both fields hold numbers (a lone "." does
                // not). The updated price is the value the save handler compares against minPrice.
                if (T.isNumber(kwmeng.getText().toString())&&T.isNumber(kbetr.getText().toString())) {
                    // For example kwmeng "12" and kbetr "2.5" give total_count 12, price 2.5 and
                    // total_price 30, shown through C.df_price.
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
        // Mirrors the quantity watcher, so editing either field refreshes the total and the price
        // that save compares.
        kbetr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (T.isNumber(kwmeng.getText().toString())&&T.isNumber(kbetr.getText().toString())) {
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
        // The remark and destination views are edited only through these dialogs, which write back
        // to the views on confirm.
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
    }

    /**
     * Prefills from transport_remark, which only this dialog's confirm sets, not the remark text
     * shown by GetOrder; cancel leaves the view unchanged.
     */
    private void dialogEnterRemark() {
        builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.add_remark, null);

        final EditText remark = (EditText)v.findViewById(R.id.add_transport_remark);
        Button cancel = (Button)v.findViewById(R.id.cancel);
        Button sure = (Button)v.findViewById(R.id.sure);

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
                // Both the field and the shown text are updated, so the save reads the new remark
                // from sell_transport_remark.
                transport_remark = remark.getText().toString();
                sell_transport_remark.setText(transport_remark);
                dialog.cancel();
            }
        });

        builder.setView(v);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as the remark dialog, for the destination text that the save requires to be
     * non-empty.
     */
    private void dialogEnterYsdd() {
        builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.add_ysdd, null);

        final EditText remarkys = (EditText)v.findViewById(R.id.add_ysdd);
        Button cancel = (Button)v.findViewById(R.id.cancel);
        Button sure = (Button)v.findViewById(R.id.sure);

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
                // Storing ysdd keeps the entered text for the next time this dialog opens.
                ysdd = remarkys.getText().toString();
                sell_ysdd.setText(ysdd);
                dialog.cancel();
            }
        });

        builder.setView(v);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Uses its own local Dialog, not the shared dialog field, so it does not affect the other two
     * dialogs.
     */
    public void showNumberPicker() {
        final Dialog d = new Dialog(ContractOrderEditActivity.this);
        d.setContentView(R.layout.add_number);
        Button cancel = (Button) d.findViewById(R.id.cancel);
        Button sure = (Button) d.findViewById(R.id.sure);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker);
        np.setMaxValue(30);
        np.setMinValue(1);
        // With wrapping off the wheel stops at 1 and 30 instead of cycling.
        np.setWrapSelectorWheel(false);
        // The value is read only when the confirm button is pressed; changes on the wheel alone do
        // nothing.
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
                // Cancel keeps the previous copyValue; confirm also shows the count, e.g. "X 4"
                // for four records.
                copyValue = np.getValue();
                order_count.setText(getResources().getString(R.string.copy_order, "X " + String.valueOf(copyValue)));
                d.dismiss();
            }
        });
        d.show();
    }

    private void spinnerArraySet(Spinner spinner, ArrayList<String> data) {
        // Each call replaces the spinner's adapter, which resets it to the given list.
        ArrayAdapter<String> spinnerArray = new ArrayAdapter<>(this, R.layout.spinner_item, data);
        spinner.setAdapter(spinnerArray);
    }

    public void GetOrder(String orderSeq) {
        //讀取並改變顯示狀態
        c = CartTable.getInstance().getCartByOrderSeq(orderSeq);
        vgbel.setText(c.vgbel);
        matnr.setText(c.matnr);
        matnrName.setText(c.matnrName);
        delivery.setText(c.inco1);
        kwmeng.setText(c.kwmeng);
        // kbetr is a double; passing it through its text gives the float that price and minPrice
        // start from, e.g. 12.5 becomes 12.5f.
        kbetr.setText(String.valueOf(c.kbetr));
        price = minPrice = Float.parseFloat(String.valueOf(c.kbetr));
        // Computed here directly because the text watchers are not attached yet; c.kwmeng must
        // parse as a float or parseFloat throws.
        total.setText(C.df_price.format(c.kbetr * Float.parseFloat(c.kwmeng)));
        sell_ysdd.setText(c.ysdd);

        if (!T.isNullOrEmpty(c.bstkd)) {
            // The transport name is the text before the first space and the remark all the rest,
            // its own spaces included. An empty remark leaves a trailing space, which gives an
            // empty second part.
            String parts[] = c.bstkd.split(" ", 2);
            // A bstkd with no space yields one part, so the remark view keeps its layout text.
            if (parts.length==2) {
                sell_transport_remark.setText(parts[1]);
            }

            // Compares against every name, so the last equal name wins; when none matches the
            // spinner keeps its current selection.
            for (int i =0; i < transpotStringList.size(); i++) {
                if (transpotStringList.get(i).equals(parts[0]))
                    transport.setSelection(i);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
