/*
 * Checks that a location known to the LocationManager is sent, together with the stored phone
 * number and Firebase id, when MainActivity starts again. An update that cannot be signed must end
 * in the error-response-3 toast.
 */
package com.jalvitra.visitorcheckerapp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jalvitra.visitorcheckerapp3.rest.user.UpdateUserRestMsg;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfo;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfoDBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationTest extends AppTest {

    @Test
    public void aKnownLocationReachesTheServer() throws Exception {
        MainActivity main = startMain();
        register(main, "+15550103");
        AccountInfoDBHelper db = new AccountInfoDBHelper(main);
        AccountInfo row = db.getRow(MyInfo.accountAddress);
        // The phone number and Firebase id are written into the stored row by hand, so the
        // server's copy of the Firebase id can be checked after the update.
        row.setPhoneNumber("+15550103");
        row.setFirebaseUserId("firebase-user-103");
        db.updateRow(row);

        // The permission and the GPS fix must be in place before the second startMain, because
        // that is the start expected to read and send them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(126.97);
        location.setLatitude(37.56);
        shadowOf((LocationManager)main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        startMain();
        // The server holds coordinates as strings. The local row must also keep the longitude that
        // was sent.
        waitFor(() -> "126.97".equals(server.users.get(MyInfo.accountAddress).longitude));
        assertEquals("37.56", server.users.get(MyInfo.accountAddress).latitude);
        assertEquals("firebase-user-103", server.users.get(MyInfo.accountAddress).firebaseUserId);
        assertEquals("126.97", new AccountInfoDBHelper(main).getRow(MyInfo.accountAddress).getLongitude());

        MyInfo.privateKey = null;  // no key: the update can't be signed
        new UpdateUserRestMsg(main, main).sendUpdateUser();
        waitForToast(main.getString(R.string.str_error_response3));
    }
}
