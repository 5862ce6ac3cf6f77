/*
 * Contract for one REST call: build a JSON body from string parameters, send it with Volley
 * listeners, then handle a reply the listener has judged a success or a failure.
 */
package com.jalvitra.visitorcheckerapp3.rest;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public interface IBaseRestMsg {

    public JSONObject makeJsonObject(String... params);

    public void sendRequest(Response.Listener<JSONObject> successListener,
                            Response.ErrorListener errorListener,
                            String... params);

    public void responseSuccess(JSONObject response) throws JSONException;

    public void responseFailure(JSONObject response) throws JSONException;
}
