// Stand-in for the Play in-app billing helper's Inventory (com.selnovia.colordatingnew.util), whose
// billing library and service can't be had here; written from the app's calls. It is always empty:
// nothing has been bought.
package com.selnovia.colordatingnew.util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
