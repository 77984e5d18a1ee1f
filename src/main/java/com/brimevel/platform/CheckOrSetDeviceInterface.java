package com.brimevel.platform;

import org.json.JSONObject;

/** Receives the answer of the device check (CheckOrSetDeviceTask). */
public interface CheckOrSetDeviceInterface {

    /** No usable answer; errorCode 18 when the server did not reply. */
    void onFailure(JSONObject jsonObject, int errorCode);

    /** The server refuses this device. */
    void onDeviceVerificationFailure(JSONObject jsonObject);

    void onDeviceVerificationSuccess(JSONObject jsonObject, boolean newUser);

    /** The device is accepted but the server has a remark (e.g. "unknownCode"). */
    void onDeviceVerificationWarning(JSONObject jsonObject);
}
