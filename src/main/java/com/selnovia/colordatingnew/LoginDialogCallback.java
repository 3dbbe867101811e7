/*
 * Tells the host whether the login dialog ended in a sign-in or was dismissed.
 */
package com.selnovia.colordatingnew;

interface LoginDialogCallback {
    void onSuccess();
    void onCancel();
}
