/*
 * Listener that takes no arguments, called when an operation succeeds.
 */
package com.selnovia.colordatingnew;

interface Callback {
    void onSuccess();
}
