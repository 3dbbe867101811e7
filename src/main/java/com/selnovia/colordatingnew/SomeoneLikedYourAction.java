/*
 * Actions offered when someone liked the user; each one carries a readable label, returned by
 * getName, that differs from its constant name.
 */
package com.selnovia.colordatingnew;

enum SomeoneLikedYourAction {
    Cancel("Cancel"),
    Upgrade("Upgrade Account"),
    Unlock("Unlock User"),
    LimitedCancel("Limited Cancel"),
    LimitedUpgrade("Limited Upgrade");

    private String name;

    public String getName() {
        return this.name;
    }

    SomeoneLikedYourAction(String name) {
        this.name = name;
    }
}
