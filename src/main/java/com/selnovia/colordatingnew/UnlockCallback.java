/*
 * Called with the unlocked item once an unlock succeeds.
 */
package com.selnovia.colordatingnew;

interface UnlockCallback {
    void onSuccess(NotificationItem activity);
}
