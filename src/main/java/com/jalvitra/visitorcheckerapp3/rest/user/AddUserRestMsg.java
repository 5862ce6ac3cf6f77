/*
 * Sends account and profile values from MyInfo to the add-user endpoint and stores the id the
 * server returns. sendAddUser passes seven values in a fixed order; sendRequest and makeJsonObject
 * read them back by position, build a JSON body with nulls turned into empty strings, sign it and
 * queue a MyWebRequest. On a "success" reply, responseSuccess parses "redirect" as a long id and
 * writes it to MyInfo and the matching AccountInfo row. Any other reply shows a generic error
 * toast.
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

public class AddUserRestMsg implements IBaseRestMsg {

    private final static String URL = "http://visitorchecker.example:5520/VisitorCheckerServer/user/adduser";
    private final static String TAG_NAME = "AddUserRestMsg=>";

    private Context context;
    private MainActivity activity;

    public AddUserRestMsg(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * The seven values must stay in this order (address, public key, longitude, latitude, phone,
     * Firebase id, QR code), because the methods below read them by index 0 to 6.
     */
    public void sendAddUser() {
        // Routing matches the visit-list request but touches no activity UI: "css" picks success
        // or failure, and malformed replies and Volley errors each raise a generic toast.
        sendRequest(new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.v(TAG_NAME, "Response=" + response.toString());

                                    boolean isSuccess = false;
                                    // Replies of three characters or fewer, such as "{}", count as
                                    // failures; a missing "css" throws JSONException into the
                                    // catch below.
                                    if (response != null && response.toString().length() > 3
                                            && response.get("css").equals("success")) {
                                        isSuccess = true;
                                    }
                                    if (!isSuccess) {//有错
                                        responseFailure(response);
                                    } else {
                                        responseSuccess(response);
                                    }
                                } catch (JSONException e) {//有错
                                    String errorMsg = context.getString(R.string.str_error_response);
                                    ToastUtil.show(context, errorMsg);
                                    Log.e(TAG_NAME, e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = context.getString(R.string.str_error_response2);
                        ToastUtil.show(context, errorMsg);

                        error.printStackTrace();
                        Log.e(TAG_NAME, "onErrorResponse, error");
                    }
                }, MyInfo.accountAddress, MyInfo.publicKey,
                MyInfo.longitude, MyInfo.latitude,
                MyInfo.phoneNumber, MyInfo.firebaseUserId,
                MyInfo.qrCode);
    }

    @Override
    public JSONObject makeJsonObject(String... params) {
        JSONObject jsonObject = null;

        // Returns null when no parameters are given; otherwise indexes 0 to 6 are read, so callers
        // pass all seven.
        if(params != null && params.length > 0) {
            String accountAddress = params[0];
            String publicKey = params[1];
            String longitude = params[2];
            String latitude = params[3];
            String phoneNumber = params[4];
            String firebaseUserId = params[5];
            String qrCode = params[6];
            Log.v(TAG_NAME, "makeJsonObject, accountAddress=" + accountAddress);
            Log.v(TAG_NAME, "makeJsonObject, publicKey=" + publicKey);
            Log.v(TAG_NAME, "makeJsonObject, longitude=" + longitude);
            Log.v(TAG_NAME, "makeJsonObject, latitude=" + latitude);
            Log.v(TAG_NAME, "makeJsonObject, phoneNumber=" + phoneNumber);
            Log.v(TAG_NAME, "makeJsonObject, firebaseUserId=" + firebaseUserId);
            Log.v(TAG_NAME, "makeJsonObject, qrCode=" + qrCode);

            // TreeMap iterates keys alphabetically: accountAddress, firebaseUserId, latitude,
            // longitude, phoneNumber, publicKey, qrCode.
            Map<String, String> map = new TreeMap<String, String>();
            // Null values become empty strings so every key is present in the body; for example, a
            // null latitude is sent as "latitude":"".
            map.put("accountAddress", accountAddress == null ? "" : accountAddress);
            map.put("publicKey", publicKey == null ? "" : publicKey);
            map.put("longitude", longitude == null ? "" : longitude);
            map.put("latitude", latitude == null ? "" : latitude);
            map.put("phoneNumber", phoneNumber == null ? "" : phoneNumber);
            map.put("firebaseUserId", firebaseUserId == null ? "" : firebaseUserId);
            map.put("qrCode", qrCode == null ? "" : qrCode);

            jsonObject = new JSONObject(map);
            Log.v(TAG_NAME, "makeJsonObject, jsonObject=" + jsonObject.toString());
        }
        return jsonObject;
    }

    @Override
    public void sendRequest(Response.Listener<JSONObject> successListener,
                            Response.ErrorListener errorListener,
                            String... params) {
        // Nothing is sent when no parameters are given.
        if(params != null && params.length > 0) {
            String accountAddress = params[0];
            String publicKey = params[1];
            String longitude = params[2];
            String latitude = params[3];
            String phoneNumber = params[4];
            String firebaseUserId = params[5];
            String qrCode = params[6];
            Log.v(TAG_NAME, "sendRequest, accountAddress=" + accountAddress);
            Log.v(TAG_NAME, "sendRequest, publicKey=" + publicKey);
            Log.v(TAG_NAME, "sendRequest, longitude=" + longitude);
            Log.v(TAG_NAME, "sendRequest, latitude=" + latitude);
            Log.v(TAG_NAME, "sendRequest, phoneNumber=" + phoneNumber);
            Log.v(TAG_NAME, "sendRequest, firebaseUserId=" + firebaseUserId);
            Log.v(TAG_NAME, "sendRequest, qrCode=" + qrCode);

            // The unpacked values go back in the same order that makeJsonObject expects.
            JSONObject jsonObject = makeJsonObject(accountAddress, publicKey, longitude,
                latitude, phoneNumber, firebaseUserId, qrCode);
            if(jsonObject == null) {
                ToastUtil.show(context, context.getString(R.string.str_error_response3));
                return;
            }

            //Hide keyboard
            KeyboardUtil.hide(context);

            // The signature covers jsonObject.toString(), the same JSON text Volley posts as the
            // body.
            MyWebRequest jsonObjectRequest = encryptRequest(URL, jsonObject,
                    successListener, errorListener);
            // A null request means signing threw inside encryptRequest; the user sees an error
            // toast and nothing is queued.
            if(jsonObjectRequest == null) {
                ToastUtil.show(context, context.getString(R.string.str_error_response3));
                return;
            }
            // Initial timeout of 0 ms, one retry, and the default backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Shared queue from MyWebRequest, created on first use.
            RequestQueue requestQueue = MyWebRequest.getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);
        }
    }

    private MyWebRequest encryptRequest(String url,
                                        JSONObject jsonObject,
                                        Response.Listener<JSONObject> successListener,
                                        Response.ErrorListener errorListener) {
        MyWebRequest myRequest = null;
        try {
            // Any exception from signing or verifying is caught below and leaves myRequest null,
            // so sendRequest can report it.
            String signedMsg = Account.signWithPrivateKey(MyInfo.privateKey, jsonObject.toString());
            Log.d(TAG_NAME, "encryptRequest, signedMsg=" + signedMsg);
            // The outcome is only logged; the request is built either way.
            boolean result = Account.verifyWithPublicKey(MyInfo.publicKey, jsonObject.toString(), signedMsg);
            Log.d(TAG_NAME, "encryptRequest, result=" + result);

            myRequest = new MyWebRequest(url, MyInfo.publicKey, signedMsg, jsonObject,
                    successListener, errorListener);

        } catch(Exception e) {
            e.printStackTrace();
            Log.d(TAG_NAME, "encryptRequest, e=" + e.getMessage());
        }
        return myRequest;
    }

    @Override
    public void responseSuccess(JSONObject response) throws JSONException {
        // A missing "css", "msg" or "redirect" throws JSONException into the caller's catch, which
        // shows the generic error toast.
        String result = response.get("css").toString();
        String msg = response.get("msg").toString();
        String redirect = response.get("redirect").toString();
        Log.v(TAG_NAME, "responseSuccess, result=" + result);
        Log.v(TAG_NAME, "responseSuccess, msg=" + msg);
        Log.v(TAG_NAME, "responseSuccess, redirect=" + redirect);

        // On success the server id arrives in "redirect"; an empty value leaves MyInfo and the
        // database untouched.
        if(redirect != null && !redirect.isEmpty()) {
            AccountInfoDBHelper accountInfoDBHelper = new AccountInfoDBHelper(context);
            // The local row is looked up by MyInfo.accountAddress; if there is no row, the id is
            // neither set in MyInfo nor written.
            AccountInfo accountInfo = accountInfoDBHelper.getRow(MyInfo.accountAddress);
            if(accountInfo != null) {
                // trim lets padded text such as " 42\n" parse as 42.
                MyInfo.serverId = Long.parseLong(redirect.trim());

                accountInfo.setServerId(MyInfo.serverId);
                Log.d(TAG_NAME, "responseSuccess, accountInfo.getServerId()=" + accountInfo.getServerId());

                // Persists the id so the database copy matches MyInfo.serverId.
                accountInfoDBHelper.updateRow(accountInfo);
            }
            // Closed on both the found and the not-found paths.
            accountInfoDBHelper.close();
        }
    }

    @Override
    public void responseFailure(JSONObject response) throws JSONException {
        // Reads "msg" and "redirect", so a missing one throws JSONException; the toast shows a
        // fixed generic message, not the server's text.
        String msg = response.get("msg").toString();
        String redirect = response.get("redirect").toString();

        String errorMsg = context.getString(R.string.str_error_response2);
        ToastUtil.show(context, errorMsg);
    }
}
