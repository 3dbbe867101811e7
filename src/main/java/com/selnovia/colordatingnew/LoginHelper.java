/*
 * Runs the sign-in flow: it shows the login popup, turns its Facebook choice into a Facebook SDK
 * login, and once it has an access token it creates the user on the server and reports to the
 * optional LoginCallback. Which constructor is used decides the host: a fragment, an activity, or
 * neither, and that host is used both to start the Facebook login and to show toasts.
 * getFacebookCredential makes a new callbackManager each time it runs, and the host must pass its
 * activity results to that object for the registered Facebook callback to fire.
 * createServerTokenFromAccessToken waits for the Facebook profile when it is not loaded yet, and
 * only then sends the profile id and token to the server.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LoginHelper {

    /**
     * Optional; every use checks it for null, so a helper built without it only logs, tracks and
     * shows toasts.
     */
    private LoginCallback loginCallback;
    /**
     * At most one of fragment and activity is set by any constructor; when both could apply, the
     * fragment takes precedence in host() and getFacebookCredential.
     */
    private Fragment fragment;
    private Activity activity;
    private Context context;

    // Receives the results of the Facebook login flow
    public CallbackManager callbackManager;
    /**
     * Kept in a field so the anonymous tracker can stop itself on its first profile change.
     */
    private ProfileTracker mProfileTracker;

    public LoginHelper(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public LoginHelper(Context context, Fragment fragment, LoginCallback loginCallback) {
        this.context = context;
        this.fragment = fragment;
        this.loginCallback = loginCallback;
    }

    public LoginHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * With neither fragment nor activity, getFacebookCredential starts no login when no token is
     * cached, and host() returns null.
     */
    public LoginHelper(Context context) {
        this.context = context;
    }

    public LoginHelper(Context context, Activity activity, LoginCallback loginCallback) {
        this.context = context;
        this.activity = activity;
        this.loginCallback = loginCallback;
    }

    /**
     * The popup is shown on the activity passed here, which is not stored; the Facebook login
     * started later through onFbLogin uses the fragment or activity given to the constructor.
     */
    public void showLoginPrompt(Activity activity) {
        LoginPopupDialog.showLoginPopupDialog(activity, new LoginPopupDialogCallback() {
            @Override
            public void onSuccess() {
                if (loginCallback != null) {
                    loginCallback.onSuccess();
                }
            }

            @Override
            public void onFbLogin() {
                // The popup dismisses itself right after calling this, so the Facebook flow
                // continues without it.
                loginWithFacebook();
            }

            @Override
            public void onCancel() {
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
            }
        });
    }

    /**
     * With a cached access token, the token is handed to the callback at once and no login screen
     * opens; otherwise a login is started and the result arrives through callbackManager.
     */
    public void getFacebookCredential(final FacebookCredentialCallback credentialCallback) {
        // Initialize the SDK and the callback manager
        FacebookSdk.sdkInitialize(context);
        // A new manager on each call, so the host must read this field after the call when it
        // forwards activity results.
        callbackManager = CallbackManager.Factory.create();

        if (AccessToken.getCurrentAccessToken() != null) {

            MyLog.d("Meow2", "access token present");
            String token = AccessToken.getCurrentAccessToken().getToken();
            // A cached access token whose token string is null leads to no callback at all,
            // neither success nor error.
            if (credentialCallback != null && token != null) {
                credentialCallback.onSuccess(token);
            }
        } else {

            MyLog.d("Meow1", "mewow");
            // Registered on the LoginManager singleton, which holds one callback, so each call
            // replaces the one registered before.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (credentialCallback != null) {
                                credentialCallback.onSuccess(loginResult.getAccessToken().getToken());
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (credentialCallback != null) {
                                credentialCallback.onCancel();
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (credentialCallback != null) {
                                credentialCallback.onError(error);
                            }
                        }
                    }
            );

            List<String> permissionNeeds = Arrays.asList("public_profile", "user_birthday", "email", "user_photos", "user_friends", "user_about_me");
            // The fragment takes precedence; a fragment that is not added starts nothing, and then
            // no callback ever fires.
            if (fragment != null) {
                if (fragment.isAdded()) {
                    LoginManager.getInstance().logInWithReadPermissions(fragment, permissionNeeds);
                }
            } else if (activity != null) {
                LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
            }
        }
    }

    /**
     * The activity the toasts are shown on: the fragment's when a fragment is set, else the given
     * activity.
     */
    private Activity host() {
        // Can return null, for example when the fragment is detached or neither host was given.
        return fragment != null ? fragment.getActivity() : activity;
    }

    private void loginWithEmail(Activity activity, RegisterDialogCallback registerDialogCallback) {
        RegisterDialog.showRegisterDialog(activity, registerDialogCallback);
    }

    /**
     * Success goes on to the server call; cancel tracks the declined prompt, tells loginCallback
     * and shows a toast; error only logs and shows a toast, and loginCallback hears nothing.
     */
    private void loginWithFacebook() {
        getFacebookCredential(new FacebookCredentialCallback() {
            @Override
            public void onSuccess(String token) {
                MyLog.d("facebook", "Success");
                // create user on server
                new MixpanelWrapper(LoginHelper.this.context).trackSignInPrompt(true, SignInOption.Facebook, SignInPromptSource.Main);
                // loginCallback.onSuccess is called only after the server call succeeds, not here.
                createServerTokenFromAccessToken(token);
            }

            @Override
            public void onCancel() {
                MyLog.d("facebook - profile", "Cancel");
                new MixpanelWrapper(LoginHelper.this.context).trackSignInPrompt(false, SignInOption.Facebook, SignInPromptSource.Main);
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }

                Toast toast = Toast.makeText(host(), "Login Cancelled", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }

            @Override
            public void onError(FacebookException error) {
                // The error is logged and a toast is shown, but loginCallback gets neither
                // onSuccess nor onCancel.
                MyLog.d("facebook_Error", error.toString());

                Toast toast = Toast.makeText(host(), "Login Error", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        });
    }

    /**
     * Creates the server user from the Facebook profile id and token, and reports the outcome
     * through loginCallback and toasts.
     */
    private void createServerTokenFromAccessToken(final String accessToken) {

        // Right after a fresh login the profile may not be loaded yet, so the work waits for the
        // tracker's first change.
        if (Profile.getCurrentProfile() == null) {
            MyLog.d("start here", "1'");
            mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Stopped first so that a later profile change cannot create the user a second
                    // time.
                    mProfileTracker.stopTracking();
                    Profile profile = Profile.getCurrentProfile();
                    CurrentUser user = CurrentUser.getCurrentUser(LoginHelper.this.context);
                    // The first name is set on the shared current user before the server call is
                    // made.
                    user.firstName = profile.getFirstName();
                    user.createUserOnServer(profile.getId(), accessToken, new UserCreateCallback() {
                        @Override
                        public void onSuccess(CurrentUser user) {
                            if (loginCallback != null) {
                                loginCallback.onSuccess();
                            }
                            // In this branch the tracking event depends only on context, while the
                            // toast also needs a host activity.
                            if (context != null) {
                                new MixpanelWrapper(context).mixpanel.track("FB Login Successful");
                            }

                            if (host() != null) {
                                Toast toast = Toast.makeText(host(), "Login Successful", Toast.LENGTH_SHORT);
                                if (toast != null) {
                                    toast.show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(JSONObject errorResponse) {
                            // The server's error JSON is shown as-is when present; otherwise a
                            // generic message is shown.
                            if (host() != null) {
                                String msg = "Something gone wrong, please try again..";
                                if (errorResponse != null) {
                                    msg = errorResponse.toString();
                                }
                                Toast.makeText(host(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
            mProfileTracker.startTracking();
        } else {
            MyLog.d("start here", "2'");
            Profile profile = Profile.getCurrentProfile();
            CurrentUser user = CurrentUser.getCurrentUser(context);
            user.firstName = profile.getFirstName();
            user.createUserOnServer(profile.getId(), accessToken, new UserCreateCallback() {
                @Override
                public void onSuccess(CurrentUser user) {
                    if (loginCallback != null) {
                        loginCallback.onSuccess();
                    }
                    // Here the tracking event fires only when a host activity exists, unlike in
                    // the tracker branch.
                    if (host() != null) {
                        new MixpanelWrapper(context).mixpanel.track("FB Login Succcessful");

                        Toast toast = Toast.makeText(host(), "Login Successful", Toast.LENGTH_SHORT);
                        if (toast != null) {
                            toast.show();
                        }
                    }
                    MyLog.d("Name", user.name);
                    MyLog.d("Age", user.age);
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    if (host() != null) {
                        String msg = "Something gone wrong, please try again..";
                        if (errorResponse != null) {
                            msg = errorResponse.toString();
                        }

                        Toast.makeText(host(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.v("facebook - profile", profile.getId());
        }

        // Logged in both branches before the server call finishes; in the tracker branch this even
        // runs before the profile arrives.
        MyLog.d("facebook - profile", "Success");
    }
}
