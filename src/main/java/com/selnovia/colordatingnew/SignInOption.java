/*
 * Lists the sign-in choices: intro, Facebook and email.
 */
package com.selnovia.colordatingnew;

enum SignInOption {
    Intro,
    Facebook,
    Email
}
