/*
 * Tells whether a tracked swipe came from a finger swipe or a button.
 */
package com.selnovia.colordatingnew;

enum SwipeAction {
    Swipe,
    Button
}
