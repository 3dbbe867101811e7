/*
 * Checks AppSettings against the server. Each notification switch removes and then restores its
 * code in the user's notificationSettings. The unit choice is saved in local preferences, and
 * feedback opens a mail chooser. Deleting the account, after one cancelled attempt, logs the user
 * out and makes signing in with the same credentials fail.
 */
package com.selnovia.colordatingnew;

import static com.selnovia.colordatingnew.SettingsTabTest.clickDialogButton;
import static com.selnovia.colordatingnew.SettingsTabTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppSettingsTest extends AppTestCase {

    /** Signs a user up and syncs the profile down, as the Drawer's cards tab does first. */
    private static AppSettings open(String name) {
        CurrentUser user = signUp(name, 1, 0);
        AtomicReference<User> synced = new AtomicReference<>();
        user.syncDownProfile(synced::set);
        waitFor(() -> synced.get() != null);
        return launch(AppSettings.class, null).get();
    }

    @Test
    public void switchesAreSyncedUnitIsSavedAndFeedbackOpensAMail() {
        AppSettings settings = open("Kim");
        String userId = CurrentUser.getCurrentUser(settings).userId;
        // Each switch pairs with the code at the same index; all four start on, so turning one off
        // leaves three codes on the server, and turning it on again brings back the fourth.
        int[] switches = {R.id.switch_new_match, R.id.switch_who, R.id.switch_messages, R.id.switch_new_likes};
        String[] codes = {"5", "1", "4", "3"};
        for (int i = 0; i < switches.length; i++) {
            Switch s = settings.findViewById(switches[i]);
            assertTrue(s.isChecked());
            s.performClick();
            // Copied to a local because the lambdas below need an effectively final variable.
            String code = codes[i];
            waitFor(() -> !onServer(userId).notificationSettings.contains(code));
            assertEquals(3, onServer(userId).notificationSettings.size());
            s.performClick();
            waitFor(() -> onServer(userId).notificationSettings.contains(code));
        }

        // UnitLocale's unit is shared by every test, so it is forced to Imperial first and the
        // previous unit is restored in finally.
        Unit before = UnitLocale.getUnit();
        try {
            UnitLocale.setUnit(Unit.Imperial);
            settings.findViewById(R.id.button_units).performClick();
            // Item 1 is Metric, since Unit.Metric's value 1 is its index in the list; confirming
            // stores 1 under unit_format in the UnitManager preferences.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Metric (kilometers)", ((TextView) settings.findViewById(R.id.button_units)).getText().toString());
            assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("UnitManager", 0).getInt("unit_format", -1));
            assertEquals(Unit.Metric, UnitLocale.getUnit());
        } finally {
            UnitLocale.setUnit(before);
        }

        settings.findViewById(R.id.button_feedback).performClick();
        // The mail intent comes wrapped in a chooser, so it is taken out of EXTRA_INTENT before
        // its type, recipient and subject are checked.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Color Dating Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndLogsOut() {
        AppSettings settings = open("Lou");
        CurrentUser user = CurrentUser.getCurrentUser(settings);
        settings.findViewById(R.id.button_disbale_account).performClick();
        // Cancelling the confirmation must start nothing: after one looper pass, no progress
        // dialog is showing.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        waitFor(() -> true);
        assertFalse(progressShowing());
        settings.findViewById(R.id.button_disbale_account).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(settings::isFinishing);
        assertFalse(CurrentUser.getCurrentUser(settings).isLoggedIn());

        // Signing in again with the same email and password shows that the account is gone on the
        // server, not only logged out on the phone.
        AtomicReference<JSONObject> refused = new AtomicReference<>();
        new CurrentUser(settings).signInUserOnServer(user.email, "secret", new LoginCreateCallback() {
            @Override
            public void onSuccess(CurrentUser signedIn) {
                throw new AssertionError("still on the server");
            }

            @Override
            public void onFailure(JSONObject response) {
                refused.set(response);
            }
        });
        waitFor(() -> refused.get() != null);
        assertEquals("Wrong email or password.", refused.get().optString("error"));
    }
}
