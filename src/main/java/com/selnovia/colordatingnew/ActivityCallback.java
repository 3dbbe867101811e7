/*
 * Single-method callback that receives the list of notification items a fetch returns.
 */
package com.selnovia.colordatingnew;

import java.util.ArrayList;

interface ActivityCallback {
    void onSuccess(ArrayList<NotificationItem> activities);
}
