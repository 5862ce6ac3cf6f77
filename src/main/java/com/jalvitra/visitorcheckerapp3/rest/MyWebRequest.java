/*
 * Volley JSON POST request that carries a signature in its headers, plus one lazily created
 * request queue for the app. Callers build and sign the body themselves, pass the public key and
 * signature in here, and add the request to the shared queue.
 */
package com.jalvitra.visitorcheckerapp3.rest;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWebRequest extends JsonObjectRequest {

    private final static String TAG_NAME = "MyWebRequest=>";

    private static RequestQueue requestQueue;

    private JSONObject jsonObject;
    private String publicKey;
    private String signedMsg;

    public MyWebRequest(String url, String publicKey, String signedMsg,
                        JSONObject jsonObject,
                        Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonObject, listener, errorListener);
        this.publicKey = publicKey;
        this.signedMsg = signedMsg;
        this.jsonObject = jsonObject;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // Public key and signature travel together in one Authorization value, joined by a run of
        // underscores.
        headers.put("Authorization", publicKey + "_____" + signedMsg);  //自行定义验签内容

        return headers;
    }

    /**
     * The one queue that every RestMsg adds its requests to, so its dispatcher threads are started
     * once for the whole app.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Together with synchronized, this null check creates the queue only once; the application
        // context keeps the queue from holding on to an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
