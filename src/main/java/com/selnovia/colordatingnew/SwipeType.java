/*
 * Kind of tracked swipe: Like for right and Skip for left.
 */
package com.selnovia.colordatingnew;

enum SwipeType {
    Like,
    Skip
}
