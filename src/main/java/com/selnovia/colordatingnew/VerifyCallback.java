/*
 * Callback for verification, signalling success or passing the failure JSON.
 */
package com.selnovia.colordatingnew;

import org.json.JSONObject;

interface VerifyCallback{
    void onSuccess();
    void onFailure(JSONObject failure);
}
