/*
 * Names the integer codes found in a swipe reply's "status" field, and getValue returns the code
 * to compare against.
 */
package com.selnovia.colordatingnew;

enum SwipeStatus {
    Normal(0),
    Matched(1),
    AlreadyMatched(2),
    AlreadyLiked(3),
    AlreadySkipped(4),
    OverLimit(5),
    Unkown(6);

    private final int value;
    private SwipeStatus(int value) {
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
