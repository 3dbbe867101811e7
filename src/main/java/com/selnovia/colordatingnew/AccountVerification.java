/*
 * Fixed set of verification outcomes; each constant's display name matches its own spelling.
 */
package com.selnovia.colordatingnew;

enum AccountVerification {
    Success("Success"),
    Fail("Fail"),
    Cancel("Cancel"),
    Error("Error");

    private String name;
    AccountVerification(String name) {
        this.name = name;
    }
    public String getName(){
        return name;
    }
}
