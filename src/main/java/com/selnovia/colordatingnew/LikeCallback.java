/*
 * Receives the list of LikeItem entries that a likes request delivers.
 */
package com.selnovia.colordatingnew;

import java.util.ArrayList;

interface LikeCallback {
    void onSuccess(ArrayList<LikeItem> likes);
}
