/*
 * Callback that only signals a completed logout, carrying no data.
 */
package com.selnovia.colordatingnew;

interface UserLogoutCallback{
    void onSuccess();
}
