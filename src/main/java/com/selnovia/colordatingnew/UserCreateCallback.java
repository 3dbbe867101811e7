/*
 * Callback for user creation, receiving the new CurrentUser or the failure JSON.
 */
package com.selnovia.colordatingnew;

import org.json.JSONObject;

interface UserCreateCallback{
    void onSuccess(CurrentUser user);
    void onFailure(JSONObject failure);
}
