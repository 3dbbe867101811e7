/*
 * Callback with one success notification and no failure case.
 */
package com.selnovia.colordatingnew;

interface DestroyCallback {
    void onSuccess();
}
