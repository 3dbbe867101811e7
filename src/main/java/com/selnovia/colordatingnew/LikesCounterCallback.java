/*
 * Delivers the user's like count, which the non-premium likes screen shows.
 */
package com.selnovia.colordatingnew;

interface LikesCounterCallback {
    void onSuccess(int likesCounter);
}
