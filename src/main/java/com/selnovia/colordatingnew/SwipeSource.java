/*
 * Marks which screen a tracked swipe came from; Swipe reports Main.
 */
package com.selnovia.colordatingnew;

enum SwipeSource {
    Main,
    Detail
}
