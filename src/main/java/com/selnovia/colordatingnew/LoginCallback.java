/*
 * Three-way result of a login attempt: success, cancel or failure.
 */
package com.selnovia.colordatingnew;

interface LoginCallback {
    void onSuccess();
    void onCancel();
    void onFailure();
}
