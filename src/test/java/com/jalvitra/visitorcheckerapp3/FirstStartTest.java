/*
 * Checks what the first start of MainActivity leaves behind and how the server treats signed
 * requests. The first start must store exactly one account row and show its address, and a later
 * start must reuse that row. A request whose body was changed after signing must be refused. Both
 * tests rely on the server and proxy settings that AppTest prepares.
 */
package com.jalvitra.visitorcheckerapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.jalvitra.visitorcheckerapp3.rest.MyWebRequest;
import com.jalvitra.visitorcheckerapp3.rest.user.GenerateQRUserRestMsg;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfo;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfoDBHelper;
import com.jalvitra.visitorcheckerapp3.wallet.Account;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FirstStartTest extends AppTest {

    @Test
    public void firstStartMakesTheOneAccountAndLaterStartsKeepIt() throws Exception {
        MainActivity main = startMain();
        // Each test starts with a new database, so the first start must have written exactly one
        // row, and its address must match both MyInfo and the on-screen text.
        List<AccountInfo> rows = new AccountInfoDBHelper(main).getAll();
        assertEquals(1, rows.size());
        String address = rows.get(0).getAccountAddress();
        assertEquals(address, MyInfo.accountAddress);
        assertEquals(address, ((TextView)main.findViewById(R.id.tv_account_address)).getText().toString());
        assertTrue(new AccountInfoDBHelper(main).isAccountExisting(address));
        // An address that was never stored, here the real one with "1" appended, must be reported
        // as absent.
        assertFalse(new AccountInfoDBHelper(main).isAccountExisting(address + "1"));
        // Waits for the ad manager to log onAdLoaded. The first start's ad load must produce this
        // within waitFor's 15-second limit.
        waitFor(() -> ShadowLog.getLogsForTag("AdMobManager=>").stream().anyMatch(log -> log.msg.startsWith("onAdLoaded")));

        // Clearing the static address forces the second start to read it back from the database,
        // and the row count must stay at one.
        MyInfo.accountAddress = null;
        startMain();
        assertEquals(1, new AccountInfoDBHelper(main).getAll().size());
        assertEquals(address, MyInfo.accountAddress);
    }

    @Test
    public void serverTakesAppSignedRequestsAndRefusesAnAlteredBody() throws Exception {
        MainActivity main = startMain();
        register(main, "+15550100");
        assertEquals(MyInfo.serverId, new AccountInfoDBHelper(main).getRow(MyInfo.accountAddress).getServerId());

        // The body is signed as built, and only then is accountAddress changed. The signature no
        // longer covers the body that is sent, so the server must answer css "fail" with redirect
        // "bad signature".
        JSONObject body = new GenerateQRUserRestMsg(main, main).makeJsonObject(MyInfo.accountAddress);
        String signature = Account.signWithPrivateKey(MyInfo.privateKey, body.toString());
        body.put("accountAddress", MyInfo.accountAddress + "1");
        JSONObject[] answer = new JSONObject[1];
        // The request goes straight through Volley. The host name resolves through the proxy
        // properties that AppTest sets, so it reaches the local server on its shared port.
        Volley.newRequestQueue(main).add(new MyWebRequest(
                "http://www.visitor-server.example:5520/VisitorCheckerServer/user/generateqr",
                MyInfo.publicKey, signature, body, response -> answer[0] = response, null));
        waitFor(() -> answer[0] != null);
        assertEquals("fail", answer[0].getString("css"));
        assertEquals("bad signature", answer[0].getString("redirect"));
    }
}
