/*
 * Reports whether any unread messages exist once the check finishes.
 */
package com.selnovia.colordatingnew;

interface UnreadMessagesCallback {
    void onSuccess(boolean unreadMessagesExist);
}
