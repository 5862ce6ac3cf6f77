/*
 * Sends the current account's profile to the server: address, public key, longitude, latitude,
 * phone number, Firebase user id and QR code, all read from MyInfo. sendUpdateUser passes these
 * seven values to sendRequest, which builds the body in makeJsonObject, signs it in encryptRequest
 * and queues it on Volley. Unlike the QR messages, no path here calls enableUIs, so the screen
 * stays usable while the request runs. A successful reply is only logged, while failures and
 * transport errors show toasts.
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
import com.jalvitra.visitorcheckerapp3.util.KeyboardUtil;
import com.jalvitra.visitorcheckerapp3.util.ToastUtil;
import com.jalvitra.visitorcheckerapp3.wallet.Account;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRestMsg implements IBaseRestMsg {

    private static final String URL = "http://www.visitor-server.example:5520/VisitorCheckerServer/user/updateuser";

    private static final String TAG_NAME="UpdateUserRestMsg=>";

    private Context context;

    private MainActivity activity;

    public UpdateUserRestMsg(Context context, MainActivity activity){
        this.context=context;
        this.activity=activity;
    }

    public void sendUpdateUser() {

        // Because the UI is not disabled first, none of the callbacks below re-enable it.
        sendRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG_NAME,"Response="+response.toString());
                    // Success requires reply text longer than three characters and a "css" of
                    // "success". A missing "css" throws JSONException and is handled by the catch.
                    boolean isSuccess = null != response && response.toString().length() > 3 && response.get("css").equals("success");
                    if (!isSuccess) {   // Fail
                        responseFailure(response);
                    } else {        // Success
                        responseSuccess(response);
                    }
                } catch (JSONException e) {
                    // Also reached when responseSuccess or responseFailure finds a required key
                    // missing.
                    ToastUtil.show(context,context.getString(R.string.str_error_response));
                    Log.e(TAG_NAME, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called by Volley for transport or HTTP failures; only a fixed message is shown.
                ToastUtil.show(context,context.getString(R.string.str_error_response2));
                error.printStackTrace();
                Log.e(TAG_NAME,"onErrorResponse, error");
            }
        },MyInfo.accountAddress,MyInfo.publicKey,MyInfo.longitude,MyInfo.latitude,MyInfo.phoneNumber,MyInfo.firebaseUserId,MyInfo.qrCode);
    }

    @Override
    public JSONObject makeJsonObject(String... args) {
        JSONObject jsonObject = null;

        if(null != args && args.length > 0) {
            // prepare the Request
            String accountAddress = args[0];
            String publicKey = args[1];
            String longitude = args[2];
            String latitude = args[3];
            String phoneNumber = args[4];
            String firebaseUserId = args[5];
            String qrCode = args[6];

            Log.v(TAG_NAME, "makeJsonObject, accountAddress=" + accountAddress);
            Log.v(TAG_NAME, "makeJsonObject, publicKey=" + publicKey);
            Log.v(TAG_NAME, "makeJsonObject, longitude=" + longitude);
            Log.v(TAG_NAME, "makeJsonObject, latitude=" + latitude);

            Map<String, String> jsonParams = new TreeMap<String, String>();
            jsonParams.put("accountAddress", accountAddress != null ? accountAddress : "");
            jsonParams.put("publicKey", publicKey != null ? publicKey : "");
            jsonParams.put("longitude", longitude != null ? longitude : "");
            jsonParams.put("latitude", latitude != null ? latitude : "");
            jsonParams.put("phoneNumber", phoneNumber != null ? phoneNumber : "");
            jsonParams.put("firebaseUserId", firebaseUserId != null ? firebaseUserId : "");
            jsonParams.put("qrCode", qrCode != null ? qrCode : "");
            jsonObject = new JSONObject(jsonParams);

            Log.v(TAG_NAME, "makeJsonObject, jsonObject=" + jsonObject.toString());
        }
        return jsonObject;
    }

    @Override
    public void sendRequest(Response.Listener<JSONObject> onResponse, Response.ErrorListener onErrorResponse, String... args) {
        // With no arguments nothing is sent and no toast appears.
        if(null != args && args.length > 0) {
            // prepare the Request
            String accountAddress = args[0];
            String publicKey = args[1];
            String longitude = args[2];
            String latitude = args[3];
            String phoneNumber = args[4];
            String firebaseUserId = args[5];
            String qrCode = args[6];

            Log.v(TAG_NAME, "sendRequest, accountAddress=" + accountAddress);
            Log.v(TAG_NAME, "sendRequest, publicKey=" + publicKey);
            Log.v(TAG_NAME, "sendRequest, longitude=" + longitude);
            Log.v(TAG_NAME, "sendRequest, latitude=" + latitude);

            // The body is rebuilt from the unpacked values, so argument order must match
            // makeJsonObject's.
            JSONObject jsonObject = makeJsonObject(accountAddress, publicKey, longitude, latitude, phoneNumber, firebaseUserId, qrCode);

            if (null != jsonObject) {
                KeyboardUtil.hide(context);

                MyWebRequest request = encryptRequest(URL, jsonObject, onResponse, onErrorResponse);
                // Null means signing threw. Only a toast is shown and nothing is queued.
                if (null == request) {
                    ToastUtil.show(context,context.getString(R.string.str_error_response3));
                    return;
                }
                // Initial timeout 0 ms, at most 1 retry, default backoff multiplier.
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
     * Signs the body's current text with MyInfo.privateKey, logs a verification with
     * MyInfo.publicKey, and returns a MyWebRequest carrying the public key, signature and body.
     * Any exception makes it return null. Changing the body after this call would leave the
     * signature describing different text.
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
        String msg=response.get("msg").toString();
        String redirect = response.get("redirect").toString();

        Log.v(TAG_NAME, "responseSuccess, result=" + result);
        Log.v(TAG_NAME, "responseSuccess, msg=" + msg);
        Log.v(TAG_NAME, "responseSuccess, redirect=" + redirect);
    }

    @Override
    public void responseFailure(JSONObject response) throws JSONException {
        String msg = response.get("msg").toString();
        String redirect = response.get("redirect").toString();
        ToastUtil.show(context,context.getString(R.string.str_error_response2));
    }
}
