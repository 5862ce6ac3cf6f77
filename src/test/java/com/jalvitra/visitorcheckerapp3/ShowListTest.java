/*
 * Checks ShowListActivity's list of visits to this install's own shop. Visits made by other
 * accounts must show up as one row each, with phone number, today's date and visitor count. An
 * unregistered shop is refused, a shop without visits shows an empty list, and an unsigned request
 * ends in the error toast.
 */
package com.jalvitra.visitorcheckerapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitra.visitorcheckerapp3.rest.user.ScanQRUserRestMsg;
import com.jalvitra.visitorcheckerapp3.util.DateUtil;

import java.util.Date;

import org.junit.Test;

public class ShowListTest extends AppTest {

    private static ListView openList(MainActivity main) {
        main.findViewById(R.id.btn_show_list).performClick();
        return (ListView)startNext(main, ShowListActivity.class).findViewById(R.id.lv_visitors);
    }

    private static String text(View row, int id) {
        return ((TextView)row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachVisitToTheShop() throws Exception {
        MainActivity main = startMain();
        String qrCode = openShop(main, "+15550107");

        // Each pass switches MyInfo to a new account registered as +15550111 or +15550112, which
        // checks in visitor+1 people, so the rows should read counts 2 and 3. Waiting for the
        // server's visit count keeps the two visits in order.
        for (int visitor = 1; visitor <= 2; visitor++) {
            registerOtherDevice(main, "+1555011" + visitor);
            int visits = server.visits.size();
            new ScanQRUserRestMsg(main, main).sendScanQR(qrCode, visitor + 1);
            waitFor(() -> server.visits.size() > visits);
        }

        // The list must be requested as the shop, so this new start is expected to bring MyInfo
        // back to the stored shop account rather than the last visitor's.
        ListView list = openList(startMain());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        for (int row = 0; row < 2; row++) {
            View view = list.getAdapter().getView(row, null, list);
            assertEquals("+1555011" + (row + 1), text(view, R.id.tv_user_phone));
            // The created date must equal today's date as DateUtil formats it.
            assertEquals(DateUtil.fromDateToStr(new Date()), text(view, R.id.tv_created_date));
            assertEquals(String.valueOf(row + 2), text(view, R.id.tv_visitor_cnt));
        }
    }

    @Test
    public void aShopWithoutVisitsShowsNoRowsAndAnUnknownShopIsRefused() throws Exception {
        MainActivity main = startMain();
        // Before registering, the server does not know this shop and answers "unknown user".
        openList(main);
        waitForToast("unknown user");

        register(main, "+15550108");
        ListView list = openList(main);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        MyInfo.privateKey = null;  // no key: the request can't be signed
        ListView unsigned = openList(main);
        waitForToast(main.getString(R.string.str_error_response3));
        // The list view must stay enabled after the unsigned request is refused.
        assertTrue(unsigned.isEnabled());
    }
}
