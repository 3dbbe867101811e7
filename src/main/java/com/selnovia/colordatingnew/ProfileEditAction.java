/*
 * Kinds of profile edit that Profile reports through trackProfileEdit, each holding a readable
 * label returned by getName.
 */
package com.selnovia.colordatingnew;

/**
 * Profile edit actions
 */
enum ProfileEditAction {
    AddPhoto("Add Photo"),
    RemovePhoto("Remove Photo"),
    EditQuote("Edit Quote"),
    EditAbout("Edit About"),
    EditGender("Edit Gender"),
    EditRace("Edit Race"),
    EditSeekingRace("Edit Seeking Race"),
    EditSeekingGender("Edit Seeking Gender");

    /**
     * Readable label for the action, for example "Edit Seeking Race".
     */
    private String name;

    ProfileEditAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
