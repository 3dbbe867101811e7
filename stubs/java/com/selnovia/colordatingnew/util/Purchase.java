// Stand-in for the Play in-app billing helper's Purchase (com.selnovia.colordatingnew.util), whose
// billing library and service can't be had here; written from the app's calls. The app only passes
// it around (no getter is called), and this billing stand-in never creates one.
package com.selnovia.colordatingnew.util;

public class Purchase {
}
