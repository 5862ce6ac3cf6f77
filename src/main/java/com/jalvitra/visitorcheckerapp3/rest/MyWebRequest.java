package com.jalvitra.visitorcheckerapp3.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWebRequest extends JsonObjectRequest {

    private final static String TAG_NAME = "MyWebRequest=>";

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
        headers.put("Authorization", publicKey + "_____" + signedMsg);  //自行定义验签内容

        return headers;
    }
}
