package com.selnovia.colordatingnew;

import com.facebook.FacebookException;

/**
 * Receives the Facebook access token LoginHelper obtains, or why there is none.
 */
interface FacebookCredentialCallback {
    void onSuccess(String token);

    void onCancel();

    void onError(FacebookException error);
}
