/*
 * End-to-end tests of the order tile: the customer picker, normal orders with their price and
 * credit checks, contract orders drawn against contract lines, sending cart lines, and choosing
 * recipients for order notices. Each test signs in through AppTestBase, then moves between screens
 * by starting the intent each activity launched last. The cart lives in CartTable and the
 * customers in CustTable, which some checks read directly. Gateway answers arrive asynchronously,
 * so results are awaited until a loading view closes or a list fills. The GatewayServer records
 * the notices it receives so tests can inspect them.
 */
package com.jalberel.achc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jalberel.achc.Activity.BaseActivity;
import com.jalberel.achc.Adapter.ChioseTypeOneAdapter;
import com.jalberel.achc.Adapter.ChioseTypeZeroAdapter;
import com.jalberel.achc.Adapter.SendNoticeAdapter;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.CustTable;
import com.jalberel.achc.entity.Cart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.GatewayServer;

/** Customers, normal and contract orders, sending them and their notices, from the order tile. */
public class OrderTest extends AppTestBase {
    /**
     * Customer names as the gateway's data lists them; tests find picker and list rows by matching
     * this text.
     */
    private static final String YONGXING = "永興建材行";
    private static final String XINZHU = "新竹小型工程行";
    /** The seed orders end at 0010000004, so the stand-in numbers the first new order this. */
    private static final String FIRST_NEW_ORDER = "0010000005";

    @Test
    public void customerPickerListsNarrowsAndReloadsTheUsersCustomers() throws Exception {
        Activity order = orderScreen(login("chen", "1234"));
        // The normal-order button opens the customer picker as a dialog over the order screen, not
        // as a new activity.
        click(order, R.id.normal_order);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView customers = picker.findViewById(R.id.clientlistView);
        // The gateway's data assigns three customers to this user.
        assertEquals(3, customers.getAdapter().getCount());
        assertTrue(indexOf(customers, R.id.add_name, "大安營造有限公司") >= 0);

        ((TextView) picker.findViewById(R.id.search_bar)).setText("大安");
        // Filtering applies as the search text changes, with no button press, and a name fragment
        // leaves one match.
        assertEquals(1, customers.getAdapter().getCount());
        assertEquals("大安營造有限公司", text(row(customers, 0), R.id.add_name));
        ((TextView) picker.findViewById(R.id.search_bar)).setText("0000100003");
        // The filter also matches customer numbers, not only names.
        assertEquals(XINZHU, text(row(customers, 0), R.id.add_name));

        // the gateway now gives chen two customers: refresh shows what it answers
        startGateway("\"0000100001\", \"0000100002\", \"0000100003\"", "\"0000100001\", \"0000100003\"");
        // Refresh asks the gateway again instead of reusing the stored customers, so the list
        // shrinks to the two in the changed data.
        picker.findViewById(R.id.refresh).performClick();
        await("the reloaded customers", () -> customers.getAdapter().getCount() == 2);
        assertEquals(-1, indexOf(customers, R.id.add_name, "大安營造有限公司"));
        assertTrue(indexOf(customers, R.id.add_name, XINZHU) >= 0);

        // a refresh that can't reach the gateway says so and leaves the picker usable
        gateway.stop();
        picker.findViewById(R.id.refresh).performClick();
        // The picker is a dialog of the order screen, so the failure is checked on that screen's
        // loading view and error dialog.
        awaitFailure(order);
    }

    @Test
    public void normalOrderIsSentAndThenFoundBySearch() throws Exception {
        Activity main = login("chen", "1234");
        Activity make = normalOrder(main, YONGXING, "5");
        // 5 units at 125 each: 5 * 125 = 625.0.
        assertEquals(make.getString(R.string.total_amout, "625.0"), text(make, R.id.all_amout));

        // One cart line is sent, and its row shows success and the order number the gateway
        // assigned.
        View line = sendAll(make, 1).get(0);
        assertEquals(make.getString(R.string.order_success), text(line, R.id.status));
        assertEquals(make.getString(R.string.order_number, FIRST_NEW_ORDER), text(line, R.id.returnMsg));

        click(main, R.id.main_2);
        Activity search = next(main);
        await("the order list", () -> !((BaseActivity) search).loading.isShowing());
        // client_number is pressed before the order number is typed and searched.
        click(search, R.id.client_number);
        type(search, R.id.ordernumber, FIRST_NEW_ORDER);
        click(search, R.id.search);
        ListView found = search.findViewById(R.id.ordersearchlist);
        // Both conditions are needed, because the list still holds the default search's rows until
        // the new answer replaces them.
        await("the search", () -> !((BaseActivity) search).loading.isShowing() && found.getAdapter().getCount() == 1);
        assertEquals(YONGXING, text(row(found, 0), R.id.name3));
        assertEquals("水泥 50公斤裝", text(row(found, 0), R.id.arktx));
        assertEquals("开单数量：5.0", text(row(found, 0), R.id.kwmeng));
    }

    @Test
    public void cartTableOfTheVersionBeforeYsddTakesOrders() throws Exception {
        // the cart table as the version before the YSDD column left it
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase("/data/data/com.jalberel.achc/achc.db", null);
        // The cart table is created before login in the emptied database file, without the YSDD
        // column; the order below must still go into the cart and total correctly.
        old.execSQL("CREATE TABLE CartTable(ORDERSEQ TEXT, AUART TEXT, VGBEL TEXT, VKORG TEXT, VTWEG TEXT, SPART TEXT,"
                + " KUNWE TEXT, KUNWENAME TEXT, KUNAG TEXT, BSTKD TEXT, POSNR TEXT, MATNR TEXT, MATNRNAME TEXT, KWMENG TEXT,"
                + " KBETR TEXT, PLANT TEXT, BZIRK TEXT, INCO1 TEXT, INCO2 TEXT, ZTERM TEXT, VSTEL TEXT, ROUTE TEXT,"
                + " ORDERUSERNAME TEXT, MAILLIST TEXT, STATUS TEXT, RETURNMSG TEXT, CARNO TEXT, REMARK TEXT,"
                + " GROUPUSERMAIL TEXT, ISSENDNOTICE TEXT, PRIMARY KEY(ORDERSEQ))");
        old.close();
        Activity make = normalOrder(login("chen", "1234"), YONGXING, "5");
        // One cart line stored and listed shows the older table accepted the new order.
        assertEquals(1, ((ListView) make.findViewById(R.id.order_list)).getAdapter().getCount());
        assertEquals(make.getString(R.string.total_amout, "625.0"), text(make, R.id.all_amout));
    }

    @Test
    public void normalOrderUnderTheMaterialPriceOrPastTheCreditIsRefused() throws Exception {
        Activity main = login("chen", "1234");
        Activity edit = normalOrderEdit(main, XINZHU);
        // The customer's credit quota, 3000, shows on the material screen.
        assertEquals("3000", text(edit, R.id.quota));
        type(edit, R.id.kwmeng, "5");
        type(edit, R.id.kbetr, "100");
        click(edit, R.id.makeorder);
        // 100 is below the material's price of 120, so the order is refused at once.
        assertEquals(edit.getString(R.string.error_minprice), dialogMessage());

        type(edit, R.id.kbetr, "120");
        type(edit, R.id.kwmeng, "30");
        click(edit, R.id.makeorder);
        // 30 * 120 = 3600, which is past the 3000 quota.
        assertEquals(edit.getString(R.string.error_overflow), dialogMessage());

        // two copies of 2400 each are 4800 together, past the 3000; two of 1440 pass, without mail
        type(edit, R.id.kwmeng, "20");
        // Copies multiply the line, and the quota check covers all copies together.
        copies(edit, 2);
        click(edit, R.id.makeorder);
        assertEquals(edit.getString(R.string.error_overflow), dialogMessage());
        // 12 * 120 = 1440 per copy, 2880 for two, which is under 3000.
        type(edit, R.id.kwmeng, "12");
        Switch mail = edit.findViewById(R.id.send_mail);
        assertTrue(mail.isChecked());  // chen has an e-mail address
        mail.setChecked(false);
        click(edit, R.id.makeorder);
        // mailFlags reads CartTable: both copies are stored with the flag "0" because mail was
        // switched off.
        assertEquals(Arrays.asList("0", "0"), mailFlags());
        Activity make = next(edit);
        // 2880.0 is 2 copies * 12 * 120.
        assertEquals(make.getString(R.string.total_amout, "2880.0"), text(make, R.id.all_amout));
        // Each of the two copies is sent as its own line, and both succeed.
        for (View line : sendAll(make, 2)) assertEquals(make.getString(R.string.order_success), text(line, R.id.status));
    }

    @Test
    public void materialFormWaitsForANumberAndItsRefreshShowsWhatTheGatewayPricesNow() throws Exception {
        Activity edit = normalOrderEdit(login("chen", "1234"), XINZHU);
        type(edit, R.id.kwmeng, ".");  // the first key of ".5"
        click(edit, R.id.makeorder);
        // A lone decimal point is refused with error_kwmeng instead of being parsed as a quantity.
        assertEquals(edit.getString(R.string.error_kwmeng), dialogMessage());

        // white cement loses its factory-terms price: a refresh drops it
        startGateway("{\"vkorg\": \"1100\", \"auart\": \"ZOR\", \"inco1\": \"*\"",
                "{\"vkorg\": \"1100\", \"auart\": \"ZOR\", \"inco1\": \"CIF\"");
        // The material dialog's refresh reloads from the changed gateway, leaving only one
        // material priced under these terms.
        click(edit, R.id.matnr);
        Dialog materials = ShadowDialog.getLatestDialog();
        materials.findViewById(R.id.refresh).performClick();
        await("the materials", () -> !((BaseActivity) edit).loading.isShowing());
        idle();
        // Down from the two that normalOrderEdit saw.
        assertEquals(1, ((ListView) materials.findViewById(R.id.matnrlistView)).getAdapter().getCount());

        gateway.stop();
        materials.findViewById(R.id.refresh).performClick();
        // The material refresh failure is reported on the edit screen that owns the dialog.
        awaitFailure(edit);
    }

    @Test
    public void contractOrderDrawsOnTheContractLineAndIsRefusedPastIt() throws Exception {
        Activity contract = contractScreen();
        ListView contracts = contract.findViewById(R.id.contract_order_list);
        assertEquals(1, contracts.getAdapter().getCount());  // 0040000002 has run out
        // The remaining contract is the only row, so tests always pick row 0.
        assertEquals("0040000001", text(row(contracts, 0), R.id.vbeln));

        // the cement line: over the 100 left is turned back on the spot, then 10 into the cart, changed to 30
        Activity lines = contractLines(contract, contracts);
        // Row 0 is the cement line, with 100 left on the contract.
        pick(lines.findViewById(R.id.contract_order_chiose_list), 0);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.add_quantity)).setText("150");
        // 150 is over the 100 left, and the warning shows as soon as the text changes, before any
        // button is pressed.
        assertEquals(lines.getString(R.string.overflow), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Dismissing the warning resets the quantity field to 0.
        assertEquals("0", ((TextView) add.findViewById(R.id.add_quantity)).getText().toString());
        addToCart(contract, lines, add, "10");
        ListView cart = contract.findViewById(R.id.order_list);
        assertEquals(1, cart.getAdapter().getCount());
        // The cart line is raised from 10 to 30, so the contract should have 100 - 30 = 70 left
        // after sending.
        changeQuantity(contract, cart, 0, "30");

        // the white cement line: 10 into the cart, changed to 50 of the 40 left
        lines = contractLines(contract, contracts);
        // Row 1 is the white cement line, with 40 left.
        pick(lines.findViewById(R.id.contract_order_chiose_list), 1);
        addToCart(contract, lines, ShadowDialog.getLatestDialog(), "10");
        // The cart's order is not assumed, so the line is found by its material text.
        int white = indexOf(cart, R.id.maktx, "白水泥 25公斤裝");
        // 50 is more than the 40 left, yet the edit screen saves it; the refusal is expected from
        // the gateway when the order is sent.
        changeQuantity(contract, cart, white, "50");

        click(contract, R.id.makeorder);
        Activity make = next(contract);
        // Both lines answer, the refused one included, so sendAll waits for two visible statuses.
        sendAll(make, 2);
        ListView made = make.findViewById(R.id.order_list);
        View cement = row(made, indexOf(made, R.id.maktx, "水泥 50公斤裝"));
        View whiteLine = row(made, indexOf(made, R.id.maktx, "白水泥 25公斤裝"));
        // The cement line gets the first new order number, which confirms it was accepted.
        assertEquals(make.getString(R.string.order_number, FIRST_NEW_ORDER), text(cement, R.id.returnMsg));
        assertEquals(make.getString(R.string.order_error), text(whiteLine, R.id.status));
        // The refusal message mentions the 40 still available.
        assertTrue(text(whiteLine, R.id.returnMsg).contains("40"));

        ListView left = contractLines(contract, contracts).findViewById(R.id.contract_order_chiose_list);
        // Cement now has 100 - 30 = 70 left.
        assertEquals("可订数量：70.0", text(row(left, 0), R.id.zmeng));
        // White cement is unchanged at 40 because its order was refused.
        assertEquals("可订数量：40.0", text(row(left, 1), R.id.zmeng));
    }

    @Test
    public void contractCartLineKeepsItsRemarkThroughARotationAndItsEditChecksNumbersPriceAndMail() throws Exception {
        Activity contract = contractScreen();
        ListView contracts = contract.findViewById(R.id.contract_order_list);
        Activity lines = contractLines(contract, contracts);
        pick(lines.findViewById(R.id.contract_order_chiose_list), 0);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.add_quantity)).setText(".");
        add.findViewById(R.id.add_cart).performClick();
        idle();
        // A lone decimal point in the cart dialog is refused with error_count, and the dialog
        // stays open for the real quantity.
        assertEquals(lines.getString(R.string.error_count), dialogMessage());
        ((TextView) add.findViewById(R.id.add_transport_remark)).setText("後門 卸貨");
        // The transport remark is set before adding, so it belongs to this cart line.
        addToCart(contract, lines, add, "10");

        contract = recreate(contract);  // the device is turned
        ListView cart = contract.findViewById(R.id.order_list);
        // The cart list is read again from the recreated screen and still holds the line.
        assertEquals(1, cart.getAdapter().getCount());
        pick(cart, 0);
        Activity edit = next(contract);
        // The remark typed in the cart dialog reached the edit screen after the recreation.
        assertEquals("後門 卸貨", text(edit, R.id.sell_transport_remark));
        type(edit, R.id.kwmeng, "");
        click(edit, R.id.save_change);
        // An empty quantity is refused with error_kwmeng.
        assertEquals(edit.getString(R.string.error_kwmeng), dialogMessage());
        type(edit, R.id.kwmeng, "10");
        // Both a lone decimal point and an empty price are refused with error_kbetr.
        for (String price : new String[] {".", ""}) {
            type(edit, R.id.kbetr, price);
            click(edit, R.id.save_change);
            assertEquals(edit.getString(R.string.error_kbetr), dialogMessage());
        }
        // two copies under the contract's 110 are refused as one would be
        type(edit, R.id.kbetr, "100");
        copies(edit, 2);
        click(edit, R.id.save_change);
        // The minimum-price check still applies when copies are set.
        assertEquals(edit.getString(R.string.error_minprice), dialogMessage());
        type(edit, R.id.kbetr, "110");
        ((Switch) edit.findViewById(R.id.send_mail)).setChecked(false);
        click(edit, R.id.save_change);
        // Saving with 110 passes and finishes the edit screen.
        assertTrue(edit.isFinishing());
        // The save stored two lines, each with the mail flag "0".
        assertEquals(Arrays.asList("0", "0"), mailFlags());
        // bstkd joins the chosen transport label and the remark with a space.
        assertEquals("貨運 後門 卸貨", CartTable.getInstance().getAllCart().get(0).bstkd);
    }

    @Test
    public void orderNoticeGoesToTheChosenRecipients() throws Exception {
        Activity main = login("chen", "1234");
        Activity make = normalOrder(main, YONGXING, "5");
        sendAll(make, 1);
        ListView sent = make.findViewById(R.id.sendnotice_list);
        // The sent line shows its assigned order number, formatted with order_number.
        assertEquals(make.getString(R.string.order_number, FIRST_NEW_ORDER), text(row(sent, 0), R.id.orderSeq));

        ((CheckBox) row(sent, 0).findViewById(R.id.check_send)).performClick();
        // Ticking a sent line's box opens the notice editor.
        Activity notice = next(make);
        click(notice, R.id.chiose_groupuser);
        Intent request = shadowOf(notice).getNextStartedActivity();
        // The request intent is kept so the chooser's result can be routed back to the notice
        // editor.
        Activity chiose = start(request);
        ListView staff = chiose.findViewById(R.id.groupUser_type_0);
        // Users are split into two lists by type: type "0" staff and type "1" leads.
        ListView leads = chiose.findViewById(R.id.groupUser_type_1);
        tick(staff, "chang@achc.example");
        click(chiose, R.id.savegroupuser);
        assertEquals(chiose.getString(R.string.error_chiose), dialogMessage());  // a type "1" lead is required
        tick(leads, "wang@achc.example");
        tick(staff, "lee@achc.example");
        click(chiose, R.id.savegroupuser);
        assertTrue(chiose.isFinishing());
        // Hands the chooser's result code and intent to the notice editor as the system would.
        shadowOf(notice).receiveResult(request, shadowOf(chiose).getResultCode(), shadowOf(chiose).getResultIntent());
        idle();

        ListView chosen = notice.findViewById(R.id.groupuser_list);
        // Three chosen: two staff and one lead.
        assertEquals(3, chosen.getAdapter().getCount());
        // Each chosen row has its own remove button; removing one staff member leaves two.
        row(chosen, indexOf(chosen, R.id.groupuser_email, "lee@achc.example")).findViewById(R.id.remove).performClick();
        idle();
        assertEquals(2, chosen.getAdapter().getCount());
        click(notice, R.id.savegroupuser);
        assertTrue(notice.isFinishing());
        // Saving the notice leaves the sent line's box ticked.
        assertTrue(((CheckBox) row(sent, 0).findViewById(R.id.check_send)).isChecked());

        click(make, R.id.sendnotice);
        await("the notice's answer", () -> !((BaseActivity) make).loading.isShowing());
        // Two recipients remain after one of the three was removed.
        assertEquals("訂單 " + FIRST_NEW_ORDER + " 已通知 2 人", dialogMessage());
        assertEquals(1, gateway.orderNotices().size());
        GatewayServer.OrderNotice sentNotice = gateway.orderNotices().get(0);
        assertEquals(FIRST_NEW_ORDER, sentNotice.vbeln);
        // GatewayServer records each notice it receives, and the recipients arrive in the order
        // shown.
        assertEquals(Arrays.asList("chang@achc.example", "wang@achc.example"), sentNotice.recipients);
    }

    @Test
    public void chooserOpenedAgainTicksJustTheChosen() throws Exception {
        // a second lead, listed before wang
        startGateway("{\"userID\": \"G0001\"", "{\"userID\": \"G0004\", \"pernr\": \"00010004\", \"nachn\": \"吳\", "
                + "\"vorna\": \"家豪\", \"email\": \"wu@achc.example\", \"mobile\": \"0912000004\", \"telNumber\": \"02-27000004\", "
                + "\"gender\": \"M\", \"type\": \"1\"}, {\"userID\": \"G0001\"");
        // The lead inserted above is listed before the existing lead, so the first row of the
        // leads list is now the unchosen one.
        Activity make = normalOrder(login("chen", "1234"), YONGXING, "5");
        sendAll(make, 1);
        ((CheckBox) row(make.findViewById(R.id.sendnotice_list), 0).findViewById(R.id.check_send)).performClick();
        Activity notice = next(make);
        Activity chiose = chooser(notice);
        tick(chiose.findViewById(R.id.groupUser_type_0), "lee@achc.example");
        tick(chiose.findViewById(R.id.groupUser_type_1), "wang@achc.example");
        // One staff member and one lead are chosen and handed back.
        choose(notice, chiose);

        // opened again: measuring binds each list's first row view to the second user and back
        chiose = chooser(notice);
        ListView staff = chiose.findViewById(R.id.groupUser_type_0);
        ListView leads = chiose.findViewById(R.id.groupUser_type_1);
        assertFalse(ticked(staff, "chang@achc.example"));
        assertTrue(ticked(staff, "lee@achc.example"));
        assertFalse(ticked(leads, "wu@achc.example"));
        // Each box reflects its own user's choice, not whatever the reused row view last showed.
        assertTrue(ticked(leads, "wang@achc.example"));
        assertEquals(2, ((ChioseTypeZeroAdapter) staff.getAdapter()).holders.size());
        // Each adapter is expected to have two entries in holders, one for each of the two users
        // in its list.
        assertEquals(2, ((ChioseTypeOneAdapter) leads.getAdapter()).holders.size());
        choose(notice, chiose);
        // Reopening and saving keeps just the two earlier choices, with no duplicates.
        assertEquals(2, ((ListView) notice.findViewById(R.id.groupuser_list)).getAdapter().getCount());
    }

    @Test
    public void scrolledNoticeRowsShowAndKeepTheirOwnOrders() throws Exception {
        Activity edit = normalOrderEdit(login("chen", "1234"), YONGXING);
        type(edit, R.id.kwmeng, "5");
        type(edit, R.id.kbetr, "125");
        // Six copies give six cart lines and so six sent rows, more than the list shows at once.
        copies(edit, 6);
        click(edit, R.id.makeorder);
        Activity make = next(edit);
        sendAll(make, 6);
        ListView sent = make.findViewById(R.id.sendnotice_list);
        // Kept as shown, that is, formatted with order_number, and compared with the sent notice
        // at the end.
        String first = text(row(sent, 0), R.id.orderSeq);
        ((CheckBox) row(sent, 0).findViewById(R.id.check_send)).performClick();
        Activity notice = next(make);
        Activity chiose = chooser(notice);
        tick(chiose.findViewById(R.id.groupUser_type_1), "wang@achc.example");
        choose(notice, chiose);
        // Saving the notice ticks only the first order's row.
        click(notice, R.id.savegroupuser);

        // down to the last order and back: the few row views are rebound to other orders as they scroll,
        // and only the first order's row shows the tick
        for (int step = 0; step < 60; step++) {
            // Half the list's height per step: 30 steps down, then 30 back up.
            sent.scrollListBy(step < 30 ? sent.getHeight() / 2 : -sent.getHeight() / 2);
            // After 30 steps down, the last row, at position 5, must be visible.
            if (step == 29) assertEquals(5, sent.getLastVisiblePosition());
            for (int i = 0; i < sent.getChildCount(); i++) {
                CheckBox box = sent.getChildAt(i).findViewById(R.id.check_send);
                // A row's position is the first visible position plus its child index, and only
                // position 0 may be ticked.
                assertEquals(sent.getFirstVisiblePosition() + i == 0, box.isChecked());
            }
        }
        idle();
        // The 30 steps up return the list to its top.
        assertEquals(0, sent.getFirstVisiblePosition());
        // Scrolling must not have clicked a box and opened the notice editor.
        assertNull("scrolling opened the editor", shadowOf(make).getNextStartedActivity());
        // Fewer holders than six lines shows the row views were reused while scrolling.
        assertTrue(((SendNoticeAdapter) sent.getAdapter()).holders.size() < 6);
        click(make, R.id.sendnotice);
        await("the notice's answer", () -> !((BaseActivity) make).loading.isShowing());
        assertEquals(1, gateway.orderNotices().size());
        // vbeln is formatted with order_number to match the text taken from the row.
        assertEquals(first, make.getString(R.string.order_number, gateway.orderNotices().get(0).vbeln));
    }

    // ---- the user's steps ----

    /** The first tile, once the user's customers have come in. */
    private Activity orderScreen(Activity main) throws Exception {
        click(main, R.id.main_1);
        Activity order = next(main);
        // The order screen loads customers into CustTable, and a non-empty table marks that load
        // as done.
        await("the customers", () -> CustTable.getInstance().getAllCust().size() > 0);
        return order;
    }

    /** Contract order for 永興建材行, once its contracts have come in. */
    private Activity contractScreen() throws Exception {
        Activity order = orderScreen(login("chen", "1234"));
        click(order, R.id.contract_order);
        // pickerList is looked up twice, and both lookups read the same latest dialog.
        pick(pickerList(), indexOf(pickerList(), R.id.add_name, YONGXING));
        Activity contract = next(order);
        ListView contracts = contract.findViewById(R.id.contract_order_list);
        // The contracts arrive asynchronously after the customer is picked.
        await("the contracts", () -> contracts.getAdapter().getCount() > 0);
        return contract;
    }

    /** Normal order for the customer, ZOR by company car at factory terms, on to the material screen. */
    private Activity normalOrderEdit(Activity main, String customer) throws Exception {
        Activity order = orderScreen(main);
        click(order, R.id.normal_order);
        pick(pickerList(), indexOf(pickerList(), R.id.add_name, customer));
        Activity normal = next(order);
        Spinner points = normal.findViewById(R.id.point);
        // Shipping points arrive with the credit answer, so a filled spinner means the reply is
        // in.
        await("credit and shipping points", () -> points.getCount() > 0);
        select(normal, R.id.ordertype, "一般訂單");
        select(normal, R.id.transport, "公司車");
        select(normal, R.id.delivery, "工廠交貨");
        click(normal, R.id.sell_ysdd);
        // The ysdd field opens a dialog, whose text is confirmed with its sure button.
        answer(R.id.add_ysdd, "板橋工地");
        click(normal, R.id.next);
        Activity edit = next(normal);
        // The edit screen loads its materials when it opens, and the dialog is opened only after
        // that load.
        await("the materials", () -> !((BaseActivity) edit).loading.isShowing());
        click(edit, R.id.matnr);
        ListView materials = ShadowDialog.getLatestDialog().findViewById(R.id.matnrlistView);
        assertEquals(2, materials.getAdapter().getCount());  // M-2001 has no factory-terms price
        // Material rows show the matnr label in front of the code, so the text to look up is built
        // the same way.
        pick(materials, indexOf(materials, R.id.add_matnr, edit.getString(R.string.matnr) + "M-1001"));
        // Picking the material fills the price field with its price, 120.
        assertEquals("120.0", text(edit, R.id.kbetr));
        return edit;
    }

    /** Cement at 125 into the cart and on to MakeOrderActivity. */
    private Activity normalOrder(Activity main, String customer, String quantity) throws Exception {
        Activity edit = normalOrderEdit(main, customer);
        type(edit, R.id.kwmeng, quantity);
        type(edit, R.id.kbetr, "125");
        click(edit, R.id.makeorder);
        // Returns the next screen, which sendAll uses as the send screen.
        return next(edit);
    }

    /** Presses send with a car number and remark, and waits for each line's answer. */
    private List<View> sendAll(Activity make, int count) throws Exception {
        ListView lines = make.findViewById(R.id.order_list);
        type(make, R.id.carno, "ABC-1234");
        type(make, R.id.remark, "下午送達");
        click(make, R.id.makeorder);
        List<View> rows = new ArrayList<>();
        // A line counts once its status area is visible; rows is cleared on each poll so no line
        // is counted twice.
        await("the orders' answers", () -> {
            rows.clear();
            for (int i = 0; i < lines.getAdapter().getCount(); i++) {
                if (row(lines, i).findViewById(R.id.status_area).getVisibility() == View.VISIBLE) rows.add(row(lines, i));
            }
            return rows.size() == count;
        });
        return rows;
    }

    private Activity contractLines(Activity contract, ListView contracts) throws Exception {
        // Always the first contract, the only one listed.
        pick(contracts, 0);
        Activity lines = next(contract);
        ListView items = lines.findViewById(R.id.contract_order_chiose_list);
        // Each contract in the data has two lines.
        await("the contract's lines", () -> items.getAdapter().getCount() == 2);
        return lines;
    }

    private void addToCart(Activity contract, Activity lines, Dialog add, String quantity) {
        Spinner transport = add.findViewById(R.id.add_transport);
        // The transport is chosen by its label, which also ends up in bstkd.
        transport.setSelection(indexOf(transport, "貨運"));
        ((TextView) add.findViewById(R.id.add_quantity)).setText(quantity);
        ((TextView) add.findViewById(R.id.add_ysdd)).setText("新莊工地");
        add.findViewById(R.id.add_cart).performClick();
        idle();
        // Adding to the cart finishes the contract-lines screen.
        assertTrue(lines.isFinishing());
        // Resuming the contract screen lets its cart list show the new line.
        backTo(contract);
    }

    /** Opens a cart line from the drawer in ContractOrderEditActivity and saves the new quantity. */
    private void changeQuantity(Activity contract, ListView cart, int line, String quantity) throws Exception {
        pick(cart, line);
        Activity edit = next(contract);
        type(edit, R.id.kwmeng, quantity);
        click(edit, R.id.save_change);
        assertTrue(edit.isFinishing());
        backTo(contract);
        // The cart row shows the quantity as "X " followed by the typed text.
        assertEquals("X " + quantity, text(row(cart, line), R.id.count));
    }

    /** Sets the number of copies with the copy button's picker. */
    private void copies(Activity edit, int count) {
        click(edit, R.id.copy_order);
        Dialog copies = ShadowDialog.getLatestDialog();
        ((NumberPicker) copies.findViewById(R.id.numberPicker)).setValue(count);
        // The sure button applies the picker's value as the number of copies.
        copies.findViewById(R.id.sure).performClick();
    }

    /** The mail flag of each cart line. */
    private static List<String> mailFlags() {
        List<String> flags = new ArrayList<>();
        // Reads the stored lines straight from CartTable, one flag per line.
        for (Cart line : CartTable.getInstance().getAllCart()) flags.add(line.mailList);
        return flags;
    }

    // ---- screens and views ----

    private static ListView pickerList() {
        // The latest dialog is assumed to be the customer picker.
        return ShadowDialog.getLatestDialog().findViewById(R.id.clientlistView);
    }

    private void select(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        // Waits after selecting so that listeners which load data or change other fields have run.
        spinner.setSelection(indexOf(spinner, item));
        idle();
    }

    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) return i;
        }
        // An item that is not offered fails the test at once instead of selecting a wrong
        // position.
        throw new AssertionError(item + " is not offered");
    }

    /** Types into the open dialog's field and presses its sure button. */
    private void answer(int field, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.sure).performClick();
        idle();
    }

    private void tick(ListView list, String email) {
        ((CheckBox) row(list, indexOf(list, R.id.user_mail, email)).findViewById(R.id.check_send)).performClick();
        // Ticking is a click, which may change adapter state that later rows read.
        idle();
    }

    private Activity chooser(Activity notice) throws Exception {
        click(notice, R.id.chiose_groupuser);
        // The chooser is started from the intent the notice editor launched.
        return start(shadowOf(notice).getNextStartedActivity());
    }

    /** Saves the chooser and hands its answer to the notice editor. */
    private void choose(Activity notice, Activity chiose) {
        click(chiose, R.id.savegroupuser);
        // The chooser's own intent identifies which request the result answers.
        shadowOf(notice).receiveResult(chiose.getIntent(), shadowOf(chiose).getResultCode(), shadowOf(chiose).getResultIntent());
        idle();
    }

    private boolean ticked(ListView list, String email) {
        // Finds the row by its e-mail text, then reads the row's box.
        return ((CheckBox) row(list, indexOf(list, R.id.user_mail, email)).findViewById(R.id.check_send)).isChecked();
    }

    private void pick(ListView list, int position) {
        // Passes the adapter's real item id in case a listener reads the id instead of the
        // position.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The row the list shows at the position. */
    private View row(ListView list, int position) {
        idle();
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row off screen is built fresh from the adapter instead, so text can be read at any
        // position.
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private int indexOf(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(text(row(list, i), id))) return i;
        }
        // -1 means no row has the text, which the first test uses to show a customer is gone.
        return -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window from its decor view, so fields anywhere on the screen are
        // found.
        return text(activity.getWindow().getDecorView(), id);
    }
}
