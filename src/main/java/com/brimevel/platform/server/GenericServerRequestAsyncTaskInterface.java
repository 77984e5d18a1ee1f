package com.brimevel.platform.server;

import org.json.JSONObject;

/**
 * Requester of a GenericServerRequestAsyncTask: the parsed answer with the task type it was
 * started with, the server's error name (onError(String)), or a numeric code (18 = no reply,
 * 99 = an answer that is not JSON).
 */
public interface GenericServerRequestAsyncTaskInterface {

    void onAsyncTaskSuccess(String taskType, JSONObject jsonObject);

    void onError(int errorCode);

    void onError(String error);
}
