/*
 * Reports whether unlocking a notification item worked, with a status string on failure.
 */
package com.selnovia.colordatingnew;

interface UnlockActivityCallback {
    void onSuccess(NotificationItem activity);
    void onFailure(String status);
}
