/*
 * Covers the MoreLikes screen, which shows the likes used against a limit, a countdown, and task
 * buttons that raise the limit. tapTask checks that a button is not yet white, taps it, confirms
 * the dialog when the task asks for one, and waits until the button turns white and the used-likes
 * text ends with the new limit. One test walks a free user through every task and the share post
 * and then opens the upgrade dialog. The other test upgrades the user first and expects the VIP
 * text with no countdown.
 */
package com.selnovia.colordatingnew;

import static com.selnovia.colordatingnew.SettingsTabTest.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MoreLikesTest extends AppTestCase {

    /** Onboard, the app's first screen, sets the Facebook SDK up; MoreLikes' like button needs it. */
    static MoreLikes open() {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        return launch(MoreLikes.class, null).get();
    }

    private static void tapTask(MoreLikes screen, int button, String limit, boolean confirm) {
        Button b = screen.findViewById(button);
        // White text marks a finished task, so the button must start in another colour.
        assertNotEquals(Color.WHITE, b.getCurrentTextColor());
        b.performClick();
        if (confirm) {
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        waitFor(() -> b.getCurrentTextColor() == Color.WHITE && text(screen, R.id.used_text).endsWith(limit + " Likes"));
    }

    @Test
    public void showsLikesUsedAndTheCountdownRegistersEachTaskAndOpensTheUpgradeDialog() {
        CurrentUser liked = signUp("Hal", 0, 1);
        CurrentUser user = signUp("Ivy", 1, 0);
        AtomicBoolean swiped = new AtomicBoolean();
        // One like is made and awaited before the screen opens, so the screen shows 1 of 10 likes
        // used.
        user.swipeLike(liked.userId, response -> swiped.set(true));
        waitFor(swiped::get);

        MoreLikes screen = open();
        waitFor(() -> text(screen, R.id.used_text).equals("You've used 1/10 Likes"));
        // The pattern 02:5x:xx allows 02:50:00 to 02:59:59, so the countdown starts just under
        // three hours and is read within its first ten minutes.
        waitFor(() -> text(screen, R.id.time_text).matches("02:5\\d:\\d\\d"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_text).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.get_more_likes_in).getVisibility());

        // Limits add up across tasks: 10 after the tap task, 15 after rating, still 15 after
        // follow, 25 after the tweet and 35 after the share post. Rating and tweeting must be
        // confirmed in a dialog.
        tapTask(screen, R.id.tap_button, "/10", false);
        tapTask(screen, R.id.rate_button, "/15", true);
        tapTask(screen, R.id.follow_button, "/15", false);
        tapTask(screen, R.id.tweet_button, "/25", true);

        // A device grants the manifest's INTERNET at install; Robolectric only when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The post button starts a share activity for a result, and sending back RESULT_OK with an
        // empty protocol result completes the post.
        screen.findViewById(R.id.post_button).performClick();
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(share.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share.intent, new Bundle(), null));
        waitFor(() -> ((Button) screen.findViewById(R.id.post_button)).getCurrentTextColor() == Color.WHITE
                && text(screen, R.id.used_text).endsWith("/35 Likes"));

        screen.findViewById(R.id.check_it_out_btn).performClick();
        // The check-it-out button opens the upgrade dialog and shows it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPremiumUserSeesTheVipTextAndNoCountdown() {
        CurrentUser user = signUp("Joy", 1, 0);
        AtomicBoolean upgraded = new AtomicBoolean();
        user.upgradeAccount(1, () -> upgraded.set(true));
        // The upgrade is awaited before the screen opens, so the screen reads the premium state
        // from the start.
        waitFor(upgraded::get);
        MoreLikes screen = open();
        waitFor(() -> text(screen, R.id.used_text).equals("You're on an VIP account"));
        assertEquals(View.GONE, screen.findViewById(R.id.time_text).getVisibility());
        // For a premium user the check-it-out button is already white, like a finished task.
        assertEquals(Color.WHITE, ((Button) screen.findViewById(R.id.check_it_out_btn)).getCurrentTextColor());
    }
}
