/*
 * Receives the JSON reply to a like or skip request.
 */
package com.selnovia.colordatingnew;

import org.json.JSONObject;

interface SwipeCallback {
    void onSuccess(JSONObject response);
}
