/*
 * Reports whether a like-earning prompt from LikeManager went ahead or was cancelled.
 */
package com.selnovia.colordatingnew;

interface LikeManagerCallback {
    void onSuccess();
    void onCancel();
}
