/*
 * Sign-in result: the signed-in CurrentUser, or the server's error JSON, which may be null.
 */
package com.selnovia.colordatingnew;

import org.json.JSONObject;

interface LoginCreateCallback {
    void onSuccess(CurrentUser currentUser);
    void onFailure(JSONObject errorResponse);
}
