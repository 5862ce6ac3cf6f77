/*
 * Asks the server to generate a QR code for the current account and, on success, saves it locally
 * and opens the print dialog. sendGenerateQRUser disables the activity's UI, then sendRequest
 * builds a one-key JSON body with makeJsonObject, signs it in encryptRequest and queues it on the
 * shared Volley queue. Volley later calls one of the two listeners. Each listener re-enables the
 * UI. A reply whose "css" is "success" goes to responseSuccess, and any other reply goes to
 * responseFailure. The account address and keys come from static fields of MyInfo, and the new
 * code is written back to MyInfo and to the AccountInfo table.
 */
package com.jalvitra.visitorcheckerapp3.rest.user;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvitra.visitorcheckerapp3.MainActivity;
import com.jalvitra.visitorcheckerapp3.MyInfo;
import com.jalvitra.visitorcheckerapp3.R;
import com.jalvitra.visitorcheckerapp3.rest.IBaseRestMsg;
import com.jalvitra.visitorcheckerapp3.rest.MyWebRequest;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfo;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfoDBHelper;
import com.jalvitra.visitorcheckerapp3.util.KeyboardUtil;
import com.jalvitra.visitorcheckerapp3.util.ToastUtil;
import com.jalvitra.visitorcheckerapp3.wallet.Account;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateQRUserRestMsg implements IBaseRestMsg {

    /**
     * Endpoint that every request built by this class is sent to.
     */
    private static final String URL = "http://www.visitor-server.example:5520/VisitorCheckerServer/user/generateqr";

    private static final String TAG_NAME="GenerateQRUserRestMsg=>";

    /**
     * Used for toasts, string resources, hiding the keyboard, the AccountInfo database and the
     * request queue.
     */
    private Context context;

    /**
     * Receives the enable/disable calls for the UI and the call that opens the print dialog.
     */
    private MainActivity activity;

    public GenerateQRUserRestMsg(Context context, MainActivity activity){
        this.context=context;
        this.activity=activity;
    }

    public void sendGenerateQRUser() {
        // Both listeners and the signing-failure branch of sendRequest turn the UI back on.
        activity.enableUIs(false);
        sendRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG_NAME,"Response="+response.toString());
                    activity.enableUIs(true);
                    // A reply counts as success only when its text is longer than three characters
                    // and its "css" value equals "success". For example, {} (two characters) fails
                    // the length test, so responseFailure runs, and its get("msg") throws into the
                    // catch below.
                    boolean isSuccess = null != response && response.toString().length() > 3 && response.get("css").equals("success");
                    if (!isSuccess) {   // Fail
                        responseFailure(response);
                    } else {        // Success
                        responseSuccess(response);
                    }
                } catch (JSONException e) {
                    // Reached when any expected key ("css", "msg" or "redirect") is missing from
                    // the reply.
                    activity.enableUIs(true);
                    ToastUtil.show(context,context.getString(R.string.str_error_response));
                    Log.e(TAG_NAME, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called by Volley for transport or HTTP failures; no part of the reply body is
                // read here.
                activity.enableUIs(true);
                ToastUtil.show(context,context.getString(R.string.str_error_response2));
                error.printStackTrace();
                Log.e(TAG_NAME,"onErrorResponse, error");
            }
        }, MyInfo.accountAddress);
    }

    @Override
    public JSONObject makeJsonObject(String... args) {
        JSONObject jsonObject = null;

        if(null != args && args.length > 0) {
            // prepare the Request
            String accountAddress = args[0];
            Log.v(TAG_NAME, "makeJsonObject, accountAddress=" + accountAddress);

            Map<String, String> jsonParams = new TreeMap<String, String>();
            jsonParams.put("accountAddress", accountAddress);
            jsonObject = new JSONObject(jsonParams);
        }
        return jsonObject;
    }

    @Override
    public void sendRequest(Response.Listener<JSONObject> onResponse, Response.ErrorListener onErrorResponse, String... args) {
        if(null != args && args.length > 0) {
            // prepare the Request
            String accountAddress = args[0];
            Log.v(TAG_NAME, "sendRequest, accountAddress=" + accountAddress);

            JSONObject jsonObject = makeJsonObject(accountAddress);

            if (null != jsonObject) {
                // The keyboard is hidden only once a body has been built, just before signing and
                // queueing.
                KeyboardUtil.hide(context);

                MyWebRequest request = encryptRequest(URL, jsonObject, onResponse, onErrorResponse);
                // A null request means signing threw in encryptRequest. The UI is restored and
                // nothing is queued.
                if (null == request) {
                    activity.enableUIs(true);
                    ToastUtil.show(context,context.getString(R.string.str_error_response3));
                    return;
                }
                // Volley retry policy: initial timeout 0 ms, at most 1 retry, and the default
                // backoff multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // add it to the RequestQueue
                RequestQueue queue = MyWebRequest.getRequestQueue(context);
                queue.add(request);
            } else {
                ToastUtil.show(context,context.getString(R.string.str_error_response3));
            }
        }
    }

    /**
     * Signs the body's current text with MyInfo.privateKey, logs a check of that signature against
     * MyInfo.publicKey, and wraps the URL, public key, signature, body and listeners in a
     * MyWebRequest. The signature covers jsonObject.toString() at this moment, so the body must
     * not change afterwards. Any exception yields null.
     */
    private MyWebRequest encryptRequest(String url, JSONObject jsonObject,
                                        Response.Listener<JSONObject> onResponse, Response.ErrorListener onErrorResponse)
    {
        try {
            String signedMsg = Account.signWithPrivateKey(MyInfo.privateKey, jsonObject.toString());
            Log.d(TAG_NAME, "encryptRequest, signedMsg="+signedMsg);
            boolean result=Account.verifyWithPublicKey(MyInfo.publicKey, jsonObject.toString(),signedMsg);
            Log.d(TAG_NAME, "encryptRequest, result="+result);
            return new MyWebRequest(url, MyInfo.publicKey,signedMsg, jsonObject, onResponse, onErrorResponse);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG_NAME, "encryptRequest, e="+e.getMessage());
        }

        return null;
    }

    @Override
    public void responseSuccess(JSONObject response) throws JSONException {
        String result = response.get("css").toString();
        String accountAddress = response.get("msg").toString();
        String qrCode = response.get("redirect").toString();

        Log.v(TAG_NAME, "responseSuccess, result=" + result);
        Log.v(TAG_NAME, "responseSuccess, account=" + accountAddress);
        Log.v(TAG_NAME, "responseSuccess, qrCode=" + qrCode);

        // An empty code saves nothing and opens no dialog.
        if(qrCode!=null && !qrCode.isEmpty()) {
            AccountInfoDBHelper accountInfoDBHelper = new AccountInfoDBHelper(context);
            AccountInfo accountInfoOld = accountInfoDBHelper.getRow(MyInfo.accountAddress);
            if (accountInfoOld != null) {
                accountInfoOld.setQrCode(qrCode);
                accountInfoDBHelper.updateRow(accountInfoOld);

                MyInfo.qrCode=qrCode;

                Log.v(TAG_NAME, "responseSuccess, MyInfo.qrCode=" + MyInfo.qrCode);
            }
            // The helper is closed before the dialog opens, whether or not a row was found.
            accountInfoDBHelper.close();

            // Opens whenever the code is non-empty, even when no local row existed to update.
            activity.openDialogPrintQRCode(qrCode);
        }
    }

    @Override
    public void responseFailure(JSONObject response) throws JSONException {
        String msg = response.get("msg").toString();
        String redirect = response.get("redirect").toString();
        ToastUtil.show(context,redirect);
    }
}
