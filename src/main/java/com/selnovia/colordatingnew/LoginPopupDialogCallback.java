/*
 * Receives the login popup's outcome: success, the Facebook login choice, or cancel.
 */
package com.selnovia.colordatingnew;

interface LoginPopupDialogCallback {
    void onSuccess();
    void onFbLogin();
    void onCancel();
}
