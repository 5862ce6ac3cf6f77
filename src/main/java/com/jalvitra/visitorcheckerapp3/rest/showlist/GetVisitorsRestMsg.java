/*
 * Fetches the visit list for the shop account in MyInfo.accountAddress and gives it to
 * ShowListActivity. sendToGetVisitors disables the activity's UI, then sendRequest builds a
 * one-field JSON body, signs it with MyInfo's keys and queues a MyWebRequest. The listeners
 * re-enable the UI and route the reply: a "css" of "success" goes to responseSuccess, which parses
 * the JSON array text in "msg" into SubjectData rows, and anything else goes to responseFailure,
 * which toasts the "redirect" text.
 */
package com.jalvitra.visitorcheckerapp3.rest.showlist;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvitra.visitorcheckerapp3.MyInfo;
import com.jalvitra.visitorcheckerapp3.R;
import com.jalvitra.visitorcheckerapp3.ShowListActivity;
import com.jalvitra.visitorcheckerapp3.rest.IBaseRestMsg;
import com.jalvitra.visitorcheckerapp3.rest.MyWebRequest;
import com.jalvitra.visitorcheckerapp3.showlist.SubjectData;
import com.jalvitra.visitorcheckerapp3.util.KeyboardUtil;
import com.jalvitra.visitorcheckerapp3.util.ToastUtil;
import com.jalvitra.visitorcheckerapp3.wallet.Account;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitorsRestMsg implements IBaseRestMsg {

    private final static String URL = "http://visitorchecker.example:5520/VisitorCheckerServer/visit/getvisitlist";
    private final static String TAG_NAME = "GetVisitorsRestMsg=>";

    private Context context;
    private ShowListActivity activity;

    public GetVisitorsRestMsg(Context context, ShowListActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void sendToGetVisitors() {
        // Disabled here; both listeners and a failed signing step in sendRequest turn it back on.
        activity.enableUIs(false);

        // The account address is the only varargs parameter and is read as params[0] in
        // sendRequest.
        sendRequest(new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.v(TAG_NAME, "Response=" + response.toString());
                                    activity.enableUIs(true);

                                    boolean isSuccess = false;
                                    // Replies of three characters or fewer, such as "{}", count as
                                    // failures; get throws JSONException when "css" is absent,
                                    // which lands in the catch below.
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
                                    // A malformed reply still re-enables the UI before the generic
                                    // error toast.
                                    activity.enableUIs(true);

                                    String errorMsg = context.getString(R.string.str_error_response);
                                    ToastUtil.show(context, errorMsg);
                                    Log.e(TAG_NAME, e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network, timeout and HTTP errors reported by Volley end here with a
                        // second generic message.
                        activity.enableUIs(true);

                        String errorMsg = context.getString(R.string.str_error_response2);
                        ToastUtil.show(context, errorMsg);

                        error.printStackTrace();
                        Log.e(TAG_NAME, "onErrorResponse, error");
                    }
                }, MyInfo.accountAddress);
    }

    @Override
    public JSONObject makeJsonObject(String... params) {
        JSONObject jsonObject = null;

        // Returns null when no parameter is given, which sendRequest turns into an error toast.
        if (params != null && params.length > 0) {
            String shopAccountAddress = params[0];
            Log.v(TAG_NAME, "makeJsonObject, accountAddress=" + shopAccountAddress);

            // TreeMap hands its keys to JSONObject in sorted order; with one key the body is just
            // the shopAccountAddress pair.
            Map<String, String> param = new TreeMap<String, String>();
            param.put("shopAccountAddress", shopAccountAddress);
            jsonObject = new JSONObject(param);
        }
        return jsonObject;
    }

    @Override
    public void sendRequest(Response.Listener<JSONObject> successListener,
                            Response.ErrorListener errorListener,
                            String... params) {
        // Nothing is sent when no parameter is given.
        if (params != null && params.length > 0) {
            String shopAccountAddress = params[0];
            Log.v(TAG_NAME, "sendRequest, accountAddress=" + shopAccountAddress);

            JSONObject jsonObject = makeJsonObject(shopAccountAddress);
            if (jsonObject == null) {
                ToastUtil.show(context, context.getString(R.string.str_error_response3));
                return;
            }

            //Hide keyboard
            KeyboardUtil.hide(context);

            // The signature covers jsonObject.toString(), the same JSON text Volley posts as the
            // request body.
            MyWebRequest jsonObjectRequest = encryptRequest(URL, jsonObject,
                    successListener, errorListener);
            // A null request means signing threw, so no listener will run and the UI has to be
            // re-enabled here.
            if(jsonObjectRequest == null) {
                activity.enableUIs(true);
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
            // Any exception from signing or verifying is caught below and leaves myRequest null
            // for sendRequest to report.
            String signedMsg = Account.signWithPrivateKey(MyInfo.privateKey, jsonObject.toString());
            Log.d(TAG_NAME, "encryptRequest, signedMsg=" + signedMsg);
            // The outcome is only logged; the request below is built either way.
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
        // Each get throws JSONException if its key is missing, so a success reply must carry
        // "css", "msg" and "redirect".
        String result = response.get("css").toString();
        String msg = response.get("msg").toString();
        String redirect = response.get("redirect").toString();
        Log.v(TAG_NAME, "responseSuccess, result=" + result);
        Log.v(TAG_NAME, "responseSuccess, msg=" + msg);
        Log.v(TAG_NAME, "responseSuccess, redirect=" + redirect);

        // A "msg" shorter than three characters, such as "[]", is treated as no visits and shows
        // an empty list.
        if(msg != null && msg.length() >= 3) {
            Gson gson = new Gson();
            VisitFormData[] formDatas = gson.fromJson(msg, VisitFormData[].class);

            ArrayList<SubjectData> items = new ArrayList<>();
            for(VisitFormData formData : formDatas) {
                // One row per visit with phone, creation time and visitor count; for example, a
                // two-element array yields two rows.
                SubjectData item = new SubjectData(formData.getUserPhone(),
                        formData.getCreateDateTime(),  formData.getVisitorCnt());
                items.add(item);
            }
            activity.showAllList(items);

        } else {
            ArrayList<SubjectData> items = new ArrayList<>();
            activity.showAllList(items);
        }
    }

    @Override
    public void responseFailure(JSONObject response) throws JSONException {
        // Only "redirect" reaches the user, but "msg" must still exist or get throws and the
        // caller shows the generic error toast.
        String msg = response.get("msg").toString();
        String redirect = response.get("redirect").toString();
        ToastUtil.show(context, redirect);
    }
}
