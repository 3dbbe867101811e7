/*
 * Names the screen a sign-in prompt came from: main or profile.
 */
package com.selnovia.colordatingnew;

enum SignInPromptSource {
    Main,
    Profile
}
