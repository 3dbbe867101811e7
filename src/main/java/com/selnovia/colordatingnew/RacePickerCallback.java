/*
 * Receives the list of races chosen when a race picker succeeds; Profile stores the list and
 * refreshes a label from it.
 */
package com.selnovia.colordatingnew;

import java.util.ArrayList;

interface RacePickerCallback {
    void onSuccess(ArrayList<Race> races);
}
