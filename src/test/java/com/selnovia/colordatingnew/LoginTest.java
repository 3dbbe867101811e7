/*
 * Drives the sign-in, sign-up and Facebook login flows, each starting from a signed-out swipe.
 * swipeSignedOut opens Drawer, waits for cards, taps like and returns the LoginPopupDialog that
 * appears, and it also stores the SwipeDeck in deck so a test can later wait for a named card on
 * top. Each form is tested by tapping its button as the fields are filled one at a time and
 * reading the latest toast, then by a server refusal that must leave the dialog open, then by a
 * success that closes the dialogs. The Facebook tests set an SDK access token and profile
 * themselves and clear both in finally blocks.
 */
package com.selnovia.colordatingnew;

import static com.selnovia.colordatingnew.SwipeTest.topName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.daprlabs.cardstack.SwipeDeck;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
    /**
     * Set by swipeSignedOut, so a test reads it only after calling that helper.
     */
    private SwipeDeck deck;

    @Test
    public void signInShowsEachValidationMessageAndTheServersRefusalThenLoadsTheUsersCards() {
        CurrentUser viewer = SwipeTest.viewer("Ivy");
        // A second account is signed up so that its card can be shown once the first account signs
        // back in; its name is the card the deck must show on top.
        signUp("Hal", 1, 0);
        // The id is captured before logout so the account that signs in can be matched against it
        // at the end.
        String id = viewer.userId;
        viewer.logout();
        Dialog popup = swipeSignedOut();
        popup.findViewById(R.id.textview_sign_in).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        EditText email = login.findViewById(R.id.editText_email);
        EditText password = login.findViewById(R.id.editText_password);
        View signIn = login.findViewById(R.id.textview_login);

        // Each tap reports the first field still empty or invalid, so filling one field at a time
        // steps through every validation message in field order.
        assertToast(signIn, "Validate your Email Address field.");
        email.setText(viewer.email);
        assertToast(signIn, "Validate your Password field.");
        password.setText("12345");
        // Five characters is one short of the six-character minimum the message names.
        assertToast(signIn, "Password must have at least 6 chars.");
        password.setText("wrong-secret");
        signIn.performClick();
        // The refusal arrives asynchronously, so the toast is polled for, and the dialog must stay
        // open so the user can retry.
        waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());

        password.setText("secret");
        signIn.performClick();
        // Success shows as the other account's card reaching the top of the deck, with both
        // dialogs closed and the stored current user carrying the id captured before logout.
        waitFor(() -> "Hal".equals(topName(deck)));
        assertFalse(login.isShowing());
        assertFalse(popup.isShowing());
        assertEquals(id, CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication()).userId);
    }

    @Test
    public void signUpShowsEachValidationMessageAndTheServersRefusalThenCreatesTheAccountAndLoadsItsCards() {
        // This account exists only to supply an email address that is already registered.
        CurrentUser taken = signUp("Uma", 1, 1);
        taken.logout();
        Dialog popup = swipeSignedOut();
        popup.findViewById(R.id.textview_sign_up).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register instanceof RegisterDialog);
        EditText firstName = register.findViewById(R.id.editText_firstName);
        EditText email = register.findViewById(R.id.editText_email);
        EditText password = register.findViewById(R.id.editText_password);
        View create = register.findViewById(R.id.textview_login);

        assertToast(create, "Validate your First Name field.");
        firstName.setText("Jo");
        assertToast(create, "Validate your Email Address field.");
        email.setText("jo@example");
        // A filled-in but malformed address gets a different message from an empty one.
        assertToast(create, "Validate your Email Address.");
        email.setText(taken.email);
        assertToast(create, "Validate your Password field.");
        password.setText("12345");
        assertToast(create, "Password must have at least 6 chars.");
        password.setText("secret");
        create.performClick();
        // The duplicate email is refused by the server, not by the form, so the toast is awaited
        // and the dialog stays open.
        waitFor(() -> "That email is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.isShowing());

        // System.nanoTime makes the address unique, so repeated runs never collide with an account
        // from an earlier run.
        email.setText("jo" + System.nanoTime() + "@example.com");
        create.performClick();
        waitFor(() -> !register.isShowing());
        // A detached decor view shows the dialog was dismissed, not merely hidden.
        assertFalse(register.getWindow().getDecorView().isAttachedToWindow());
        assertFalse(popup.isShowing());
        CurrentUser jo = CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication());
        assertEquals("Jo", jo.firstName);
        assertEquals("22", jo.age);
        // The expected top card is taken from the server's own card list for the new account
        // rather than fixed in advance.
        String first = SwipeTest.cards(jo).get(0).firstName;
        waitFor(() -> first.equals(topName(deck)));
    }

    @Test
    public void facebookSignInWithTheSdksTokenAndProfileCreatesTheAccountOnTheServer() {
        signUp("Val", 1, 1).logout();
        // The SDK is initialized first because the token is built with its application id.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        String fbId = "fb" + System.nanoTime();
        // The token's user id and the profile id are the same unique value, so the login sees one
        // consistent identity that no earlier run has used.
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + fbId, FacebookSdk.getApplicationId(), fbId,
                null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile(fbId, "Pat", null, "Lee", "Pat Lee", null));
        try {
            // On the prompt, textview_login is the Facebook button; with a current token it
            // completes without further input, and the test waits for the success toast.
            swipeSignedOut().findViewById(R.id.textview_login).performClick();
            waitFor(() -> "Login Successful".equals(ShadowToast.getTextOfLatestToast()));
            CurrentUser user = CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication());
            assertTrue(user.isLoggedIn());

            AtomicReference<CurrentUser> again = new AtomicReference<>();
            // Calling createUserOnServer again with the same Facebook id but a different token
            // must return the same account, not create a second one.
            CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication()).createUserOnServer(fbId, "another-token",
                    new UserCreateCallback() {
                        @Override
                        public void onSuccess(CurrentUser currentUser) {
                            again.set(currentUser);
                        }

                        @Override
                        public void onFailure(org.json.JSONObject response) {
                            throw new AssertionError(String.valueOf(response));
                        }
                    });
            waitFor(() -> again.get() != null);
            assertEquals(user.userId, again.get().userId);
        } finally {
            // Clearing both in finally stops a failed assertion from leaving the SDK's current
            // token and profile set for later tests.
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    @Test
    public void aHelperBuiltWithAnActivityToastsTheFacebookCancelAndTheLoginOnIt() {
        signUp("Rex", 1, 1).logout();
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Drawer drawer = launch(Drawer.class, null).get();
        // LoginHelper is built directly over a launched Drawer instead of going through the swipe
        // prompt, so its own toasts can be checked.
        LoginHelper helper = new LoginHelper(drawer, drawer);
        helper.showLoginPrompt(drawer);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_login).performClick();
        // The SDK's login request code with RESULT_CANCELED is passed into the helper's
        // callbackManager, which must turn it into the cancellation toast.
        helper.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_CANCELED, null); // the user backs out of Facebook's login screen
        assertEquals("Login Cancelled", ShadowToast.getTextOfLatestToast());

        String fbId = "fb" + System.nanoTime();
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + fbId, FacebookSdk.getApplicationId(), fbId,
                null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile(fbId, "Rex", null, "Roe", "Rex Roe", null));
        try {
            // A second prompt from the same helper, now with a current token, must end in a
            // successful login.
            helper.showLoginPrompt(drawer);
            ShadowDialog.getLatestDialog().findViewById(R.id.textview_login).performClick();
            waitFor(() -> "Login Successful".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    /** Opens Drawer signed out, swipes its first card and returns the sign-in prompt that follows. */
    private Dialog swipeSignedOut() {
        Drawer drawer = launch(Drawer.class, null).get();
        deck = drawer.findViewById(R.id.swipe_deck);
        // Cards must be on the deck before like is tapped, or there would be nothing to swipe.
        waitFor(() -> deck.getChildCount() > 0);
        // A like while signed out brings up the sign-in prompt instead of recording a swipe.
        drawer.findViewById(R.id.like_button).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof LoginPopupDialog);
        return popup;
    }

    private static void assertToast(View button, String text) {
        // The toast is read straight after the click, without waiting, so validation messages must
        // be shown synchronously by the click.
        button.performClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
