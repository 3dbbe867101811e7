/*
 * Checks Drawer's settings tab from start to finish. A signed-up user uploads a generated JPEG,
 * and the tab must show that user's name and photo. Each of the three buttons must start its own
 * screen. Logging out from AppSettings must end the session and start Onboard as a cleared task.
 * The static helpers build the image, pop started intents, poll while moving the main-looper
 * clock, and click dialog buttons; SwipeTest reuses clickDialogButton.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTabTest extends AppTestCase {

    /** A small JPEG, width 7 and height 5. */
    static byte[] jpeg() throws Exception {
        // Encodes a blank RGB image through ImageIO; the test later checks for its width of 7 to
        // tell this upload apart from any other bitmap the view might hold.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue of started activities,
        // so successive calls give successive starts and null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** waitFor, moving the clock on too, as Picasso's dispatcher batches its results after a delay. */
    static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Every poll pushes the main-looper clock 100 ms further, so delayed messages come due
            // even though no real time passes between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling after the click runs whatever the button's handler posted, before the caller
        // asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPhotoAndNameOpensTheThreeScreensAndLogoutReturnsToOnboard() throws Exception {
        CurrentUser user = signUp("Beth", 1, 0);
        AtomicBoolean uploaded = new AtomicBoolean();
        user.uploadPhoto(new ByteArrayInputStream(jpeg()), () -> uploaded.set(true));
        // The upload must finish first so that the profile Drawer loads already has the photo.
        waitFor(uploaded::get);

        Drawer drawer = launch(Drawer.class, null).get();
        drawer.findViewById(R.id.tab_settings).performClick();
        // The name view only exists once the settings tab's view is in place, so the test waits
        // for it before reading it.
        waitFor(() -> drawer.findViewById(R.id.name_text) != null);
        assertEquals("Beth", ((TextView) drawer.findViewById(R.id.name_text)).getText().toString());
        ImageView photo = drawer.findViewById(R.id.profile_image);
        waitWithClock(() -> {
            Drawable d = photo.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
        });

        int[] buttons = {R.id.edit_profile_button, R.id.get_more_likes_button, R.id.feedback_button};
        Class<?>[] screens = {Profile.class, MoreLikes.class, AppSettings.class};
        // After the loop this holds the last intent started, the one for AppSettings, which is
        // launched with it below.
        Intent settings = null;
        for (int i = 0; i < buttons.length; i++) {
            drawer.findViewById(buttons[i]).performClick();
            settings = nextStarted();
            assertEquals(screens[i].getName(), settings.getComponent().getClassName());
        }

        AppSettings appSettings = launch(AppSettings.class, settings).get();
        appSettings.findViewById(R.id.button_log_out).performClick();
        // Cancelling the confirmation instead of confirming must leave no progress showing;
        // waitFor(() -> true) serves as a settle step before that check.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        waitFor(() -> true);
        assertFalse(progressShowing());
        appSettings.findViewById(R.id.button_log_out).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(appSettings.isFinishing());
        assertFalse(CurrentUser.getCurrentUser(drawer).isLoggedIn());
        Intent onboard = nextStarted();
        assertEquals(Onboard.class.getName(), onboard.getComponent().getClassName());
        // Tests the single flag bit, so other flags set on the intent don't affect the check.
        assertTrue((onboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        launch(Onboard.class, onboard);
        for (Intent next; (next = nextStarted()) != null; ) { // signed out, Onboard stays
            // String.valueOf turns a null component (an implicit intent) into "null" instead of
            // throwing.
            assertFalse(String.valueOf(next.getComponent()).contains(Drawer.class.getName()));
        }
    }
}
