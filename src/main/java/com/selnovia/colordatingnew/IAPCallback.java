/*
 * Callback with one no-argument onSuccess, for a step that only reports that it finished.
 */
package com.selnovia.colordatingnew;

interface IAPCallback {
    void onSuccess();
}
