package com.selnovia.colordatingnew;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * loopj 1.4.4 hands each answer to the main looper through a ResponderHandler that holds the
 * response handler only weakly. Under Robolectric the main looper runs only when a test idles it,
 * so a garbage collection before that dropped the answer and its callback never ran. This shadow
 * also holds the response handler strongly, for as long as the ResponderHandler lives.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
    @RealObject
    private Handler realHandler;
    private AsyncHttpResponseHandler responder;

    @Implementation
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void __constructor__(AsyncHttpResponseHandler responder) {
        this.responder = responder;
        Shadow.invokeConstructor((Class) realHandler.getClass(), realHandler,
                ClassParameter.from(AsyncHttpResponseHandler.class, responder));
    }
}
