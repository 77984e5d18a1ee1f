package com.brimevel.platform;

import org.json.JSONObject;

/** Receives a server answer: success, or failure with an error code (18 = no reply, jsonObject null). */
public interface GenericServerResponseInterface {

    void onSuccess(JSONObject jsonObject);

    void onFailure(JSONObject jsonObject, int errorCode);
}
