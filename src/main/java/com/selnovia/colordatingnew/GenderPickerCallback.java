package com.selnovia.colordatingnew;

import java.util.ArrayList;

/**
 * Receives the list of genders the picker returns.
 */
interface GenderPickerCallback {
    void onSuccess(ArrayList<Gender> genders);
}
