package com.selnovia.colordatingnew;

import java.util.ArrayList;

/**
 * Receives the loaded cards; it has no failure method.
 */
interface CardsCallback {
    void onSuccess(ArrayList<Card> cards);
}
