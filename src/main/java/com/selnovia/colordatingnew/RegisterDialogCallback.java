/*
 * Lets RegisterDialog report whether an account was created or the user backed out.
 */
package com.selnovia.colordatingnew;

interface RegisterDialogCallback {
    void onSuccess();
    void onCancel();
}
