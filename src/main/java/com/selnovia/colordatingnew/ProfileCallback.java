/*
 * Single-method callback that receives a User when a profile request succeeds.
 */
package com.selnovia.colordatingnew;

interface ProfileCallback {
    void onSuccess(User user);
}
