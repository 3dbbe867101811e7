/*
 * Tests the Profile screen: uploading a photo from the library and deleting it, multi-choice
 * pickers, age and distance ranges, text fields saved on pause, a custom location that requires
 * premium, and account verification with a Facebook token. reopened checks that the old screen is
 * finishing, takes the Profile intent it started and launches it, because upload and delete
 * restart the screen. Each change is checked on the server through onServer and, for picks, in the
 * saved CurrentUser, and later edits must not lose earlier picks.
 */
package com.selnovia.colordatingnew;

import static com.selnovia.colordatingnew.SettingsTabTest.clickDialogButton;
import static com.selnovia.colordatingnew.SettingsTabTest.nextStarted;
import static com.selnovia.colordatingnew.SettingsTabTest.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.io.File;
import java.nio.file.Files;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

    static Profile reopened(Profile old) {
        assertTrue(old.isFinishing());
        // nextStarted gives the intent the finishing screen started, which must be for Profile
        // again.
        Intent again = nextStarted();
        assertEquals(Profile.class.getName(), again.getComponent().getClassName());
        return launch(Profile.class, again).get();
    }

    /** Ticks one more item in the picker behind the view and confirms it. */
    private static void pick(Profile profile, int view, int item) {
        profile.findViewById(view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void uploadsThePickedPhotoShowsItAndDeletesIt() throws Exception {
        CurrentUser user = signUp("Dora", 1, 0);
        Profile profile = launch(Profile.class, null).get();
        // A new account starts with no photo thumbnails in the strip.
        assertEquals(0, ((LinearLayout) profile.findViewById(R.id.linear)).getChildCount());

        assertTrue(shadowOf(profile).clickMenuItem(R.id.upload_from_library));
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = File.createTempFile("picked", ".jpg");
        assertTrue(file.delete()); // first the picked photo can't be read
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // An unreadable pick ends in an error toast with no progress dialog left showing.
        assertEquals("Something gone wrong, please try again..", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
        // Writing JPEG bytes to the same path lets the identical pick result upload successfully.
        Files.write(file.toPath(), SettingsTabTest.jpeg());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> "Upload Complete".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, onServer(user.userId).photos.size());

        profile = reopened(profile);
        LinearLayout strip = profile.findViewById(R.id.linear);
        assertEquals(1, strip.getChildCount());
        // The thumbnail is looked up inside the row by the view id 0.
        ImageView thumb = strip.getChildAt(0).findViewById(0);
        // waitWithClock advances time while polling, so the image load can finish and put a bitmap
        // of the expected width into the thumbnail.
        waitWithClock(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 7);

        thumb.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the delete item, which removes the photo
        // and restarts the screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        profile = reopened(profile);
        assertEquals(0, ((LinearLayout) profile.findViewById(R.id.linear)).getChildCount());
        waitFor(() -> onServer(user.userId).photos.isEmpty());
    }

    @Test
    public void pickersRangesInKilometresAndTextsAreSyncedOnPause() {
        // The unit setting is global, so it is saved and restored in finally to keep the metric
        // setting from reaching other tests.
        Unit before = UnitLocale.getUnit();
        UnitLocale.setUnit(Unit.Metric);
        try {
            editInKilometres();
        } finally {
            UnitLocale.setUnit(before);
        }
    }

    private void editInKilometres() {
        CurrentUser user = signUp("Edna", 1, 0); // the server starts her at 100 miles
        ActivityController<Profile> controller = launch(Profile.class, null);
        Profile profile = controller.get();
        RangeSeekBar<Integer> distance = profile.findViewById(R.id.distance_range);
        // In metric the slider shows kilometres, truncated to integers: 1609 is 1000 miles
        // (1609.344 km), and 160 is the starting 100 miles (160.9344 km).
        assertEquals(1609, distance.getAbsoluteMaxValue().intValue());
        assertEquals(160, distance.getSelectedMaxValue().intValue());
        assertEquals("Maximum Distance (kilometers)",
                ((TextView) profile.findViewById(R.id.textView_distance)).getText().toString());

        pick(profile, R.id.my_race, 2);
        // Item 2 is added to the race already chosen, and the label joins the two names with a
        // comma.
        assertEquals("White, Asian", ((TextView) profile.findViewById(R.id.my_race)).getText().toString());
        pick(profile, R.id.seeking_gender, 1);
        assertEquals("Male, Female", ((TextView) profile.findViewById(R.id.seeking_gender)).getText().toString());

        ((EditText) profile.findViewById(R.id.about)).setText("Likes hiking");
        ((EditText) profile.findViewById(R.id.quote)).setText("Carpe diem");
        RangeSeekBar<Integer> ages = profile.findViewById(R.id.seekbar);
        ages.setSelectedMinValue(25);
        ages.setSelectedMaxValue(40);
        distance.setSelectedMaxValue(80);
        // Nothing is sent while the fields are edited; pausing the screen sends them all at once.
        controller.pause();

        waitFor(() -> "Likes hiking".equals(onServer(user.userId).about));
        User stored = onServer(user.userId);
        assertEquals("Carpe diem", stored.quote);
        assertEquals(25, stored.minSeekingAge);
        assertEquals(40, stored.maxSeekingAge);
        // The 80 km limit is stored in miles: 80 / 1.609344 is about 49.71.
        assertEquals(80 / 1.609344, stored.maxSeekRange, 0.01);
        CurrentUser saved = CurrentUser.getCurrentUser(profile);
        // Each picker now holds two choices: the starting one plus the ticked item.
        assertEquals(2, saved.myRace.size());
        assertEquals(2, saved.seekingGender.size());
    }

    @Test
    public void customLocationNeedsPremiumElseShowsTheUpgradeDialogAndIsKeptWithEarlierPicks() {
        CurrentUser user = signUp("Fay", 1, 0);
        Profile profile = launch(Profile.class, null).get();
        // Without premium, the custom option opens the upgrade dialog, leaves random checked and
        // starts no place picker.
        profile.findViewById(R.id.radio_custom_location).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((RadioButton) profile.findViewById(R.id.radio_random)).isChecked());
        assertEquals(null, shadowOf(profile).getNextStartedActivityForResult());

        premium(user);
        // The screen is launched again after the upgrade so it reads the premium status.
        ActivityController<Profile> controller = launch(Profile.class, null);
        profile = controller.get();
        // This pick is made before the place picker opens and must survive both its result and the
        // later save.
        pick(profile, R.id.seeking_race, 2);
        profile.findViewById(R.id.radio_custom_location).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        // The picker's result carries place_name, place_lat and place_lng, and the coordinates are
        // stored on the server as seekingLat and seekingLon.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("place_name", "Porto").putExtra("place_lat", 41.1496).putExtra("place_lng", -8.6110));
        assertEquals("Place: Porto", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) profile.findViewById(R.id.radio_custom_location)).isChecked());
        waitFor(() -> "custom".equals(onServer(user.userId).locationPreference));

        ((EditText) profile.findViewById(R.id.about)).setText("Near the river");
        // Pausing sends the text field together with the chosen place.
        controller.pause();
        waitFor(() -> "Near the river".equals(onServer(user.userId).about));
        assertEquals(41.1496, onServer(user.userId).seekingLat, 0.0001);
        assertEquals(-8.6110, onServer(user.userId).seekingLon, 0.0001);
        assertEquals(2, CurrentUser.getCurrentUser(profile).seekingRace.size());
    }

    @Test
    public void verifiesTheAccountWithTheFacebookTokenKeepingEarlierPicks() {
        CurrentUser user = signUp("Gina", 1, 0);
        Profile profile = launch(Profile.class, null).get();
        pick(profile, R.id.my_race, 2);
        TextView hint = profile.findViewById(R.id.textView_verify_account);
        // An unverified account shows this hint, and tapping it starts verification.
        assertEquals("(verify account now)", hint.getText().toString());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // A current token is set so the verification tap has one to send.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                null, null, null, null, null, null));

        try {
            hint.performClick();
            waitFor(() -> "Your account has been verified.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AccessToken.setCurrentAccessToken(null); // the SDK's token outlives the test otherwise
        }
        // Once verified, the hint is cleared, the server marks the user verified, and the earlier
        // race pick is still saved.
        assertEquals("", hint.getText().toString());
        assertTrue(onServer(user.userId).verified);
        assertEquals(2, CurrentUser.getCurrentUser(profile).myRace.size());
    }
}
