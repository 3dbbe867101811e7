/*
 * Plain enum of response kinds, with no fields or methods.
 */
package com.selnovia.colordatingnew;

enum ActivityResponse {
    None,
    LoginResponse,
    FacebookResponse,
    UpgradeResponse
}
