/*
 * Receives the loaded list of matches; there is no failure callback.
 */
package com.selnovia.colordatingnew;

import java.util.ArrayList;

interface MatchesCallback {
    void onSuccess(ArrayList<Match> matches);
}
