/*
 * Tests the order-search tile and its detail screen against GatewayServer: the default seven-day
 * search, widening the start date with the date picker, changing an order's quantity, closing the
 * order, and passing the detail's result back so the list refreshes. The detail is launched for a
 * result, so the test starts it from the recorded request and later feeds the result back with
 * receiveResult. awaitLoaded waits for each screen's loading view to close, which marks every
 * gateway answer.
 */
package com.jalberel.achc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberel.achc.Activity.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The second tile: orders of a date range, one order's detail, its change and close. */
public class OrderSearchTest extends AppTestBase {

    @Test
    public void searchListsTheRangeAndTheDetailChangesAndClosesAnOrder() throws Exception {
        Activity search = searchScreen();
        ListView orders = search.findViewById(R.id.ordersearchlist);
        // the last seven days: 0010000001 (two days ago) and 0010000002 (five), newest first
        assertEquals(2, orders.getAdapter().getCount());
        // Rows come newest first, so the order placed two days ago is row 0.
        assertEquals("永興建材行", text(row(orders, 0), R.id.name3));
        assertEquals("大安營造有限公司", text(row(orders, 1), R.id.name3));
        // The expected text is built from the device calendar minus two days, so the check holds
        // on whatever day the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()) + " 09:30",
                text(row(orders, 0), R.id.ordertime));

        // from sixty days back, 0010000003 of thirty days ago comes in too
        click(search, R.id.startTime);
        // The calendar is already at -2, so 58 more days back lands at -60.
        day.add(Calendar.DATE, -58);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button only sets the start date; the search runs when the search button is
        // pressed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(search, R.id.search);
        awaitLoaded(search);
        assertEquals(3, orders.getAdapter().getCount());
        // Row 2 is the oldest order, the one from thirty days back, with a quantity of 8.
        assertEquals("开单数量：8.0", text(row(orders, 2), R.id.kwmeng));

        // 0010000001: 10 ordered, 4 shipped
        orders.performItemClick(row(orders, 0), 0, 0);
        idle();
        // The detail was started for a result; the request is kept so the result can be routed
        // back to the search screen later.
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        Activity detail = start(request.intent);
        // text() takes a view root, so the detail's content view is passed in.
        assertEquals("10.0", text(detail.findViewById(android.R.id.content), R.id.kwmeng));

        // 3 is below the 4 already shipped, so the screen refuses it at once with a dialog, with
        // no wait for the gateway.
        enterQuantity(detail, "3");
        assertEquals("开单数量不能小于已发数量", dialogMessage());
        // 7 is accepted; the unshipped amount becomes 7 - 4 = 3, which fkimg1 shows below.
        enterQuantity(detail, "7");
        awaitLoaded(detail);
        assertEquals("修改订单成功", dialogMessage());
        await("the changed order", () -> "7.0".equals(text(detail.findViewById(android.R.id.content), R.id.kwmeng)));
        assertEquals("3.0", text(detail.findViewById(android.R.id.content), R.id.fkimg1));

        click(detail, R.id.bt_closeorder);
        // Closing asks for confirmation, and its positive button sends the close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLoaded(detail);
        assertEquals("关闭订单成功", dialogMessage());
        // A closed order's quantity drops to the 4 already shipped, which leaves 0 unshipped.
        await("the closed order", () -> "4.0".equals(text(detail.findViewById(android.R.id.content), R.id.kwmeng)));
        assertEquals("0.0", text(detail.findViewById(android.R.id.content), R.id.fkimg1));

        detail.onBackPressed();
        // Back sets the detail's result; handing it to the search screen is expected to trigger a
        // reload that shows the closed quantities.
        shadowOf(search).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        awaitLoaded(search);
        assertEquals("开单数量：4.0", text(row(orders, 0), R.id.kwmeng));
        assertEquals("未发数量：0.0", text(row(orders, 0), R.id.fkimg1));
    }

    @Test
    public void aQuantityOfALoneDecimalPointOrAFailedRequestLeavesTheScreensUsable() throws Exception {
        Activity search = searchScreen();
        ListView orders = search.findViewById(R.id.ordersearchlist);
        orders.performItemClick(row(orders, 0), 0, 0);
        idle();
        Activity detail = start(shadowOf(search).getNextStartedActivityForResult().intent);
        // A lone decimal point is rejected with error_count, and the dialog shows immediately.
        enterQuantity(detail, ".");
        assertEquals(detail.getString(R.string.error_count), dialogMessage());

        // With the gateway stopped, both the detail and the search screen must report the failure
        // and close their loading views.
        gateway.stop();
        enterQuantity(detail, "7");
        awaitFailure(detail);
        click(search, R.id.search);
        awaitFailure(search);
    }

    /** The second tile of chen's main screen, once its first search has come in. */
    private Activity searchScreen() throws Exception {
        Activity main = login("chen", "1234");
        // main_2 is the second tile, which runs its first search on opening, so the screen is
        // awaited until loaded.
        click(main, R.id.main_2);
        Activity search = next(main);
        awaitLoaded(search);
        return search;
    }

    /** The modify button's dialog, answered with the quantity. */
    private void enterQuantity(Activity detail, String quantity) {
        click(detail, R.id.bt_modifyorder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(quantity);
        // The dialog's view is an EditText; the positive button submits the quantity typed into
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void awaitLoaded(Activity activity) throws InterruptedException {
        // Passes once the loading view is hidden, so the screen must show that view before any
        // reply comes back.
        await("the gateway's answer", () -> !((BaseActivity) activity).loading.isShowing());
    }

    private View row(ListView list, int position) {
        idle();
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row off screen is built fresh from the adapter instead, so text can be read at any
        // position.
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
