package com.brimevel.platform;

import org.json.JSONObject;

/**
 * Requester of the subscription dialogs and tasks. Steps of onSubscriptionAccepted: 0 the user
 * wants to pay; 1 server answer to the e-mail request; 2 the subscription goes through a code; 3
 * a renewed code (new end date in the reply); 4 an in-app purchase confirmed by the server.
 */
public interface SubscriptionInterface {

    void onSubscriptionAccepted(int step, JSONObject jsonObject);

    void onSubscriptionIgnored();

    void onSubscriptionByShop();

    void onError(int errorCode);
}
