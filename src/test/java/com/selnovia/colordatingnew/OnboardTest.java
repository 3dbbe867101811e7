/*
 * Checks the app's first screen, where the user picks genders and races in dialogs that save to
 * the current user, and where continuing opens Drawer with working tabs. A user who has already
 * signed up is sent to Drawer at once. Each picker is confirmed through its positive button, and
 * the main looper is idled afterwards so the posted work runs before the labels and saved values
 * are read.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class OnboardTest extends AppTestCase {

    @Test
    public void picksGendersAndRacesThenContinueOpensDrawerWithItsTabs() {
        Onboard onboard = launch(Onboard.class, null).get();
        Button myGender = onboard.findViewById(R.id.my_gender);
        assertEquals("Male", myGender.getText().toString());

        myGender.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the gender picker is Female, and the saved gender id is then 1, so the id
        // follows the position in the list.
        shadowOf(picker).clickOnItem(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the queued work from the confirm click before the button label is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Female", myGender.getText().toString());

        onboard.findViewById(R.id.seeking_race).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking item 2 adds to the race already chosen, which is why two seeking races are
        // saved.
        shadowOf(picker).clickOnItem(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CurrentUser saved = CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.myGender.get(0).id);
        assertEquals(2, saved.seekingRace.size());

        onboard.findViewById(R.id.continue_button).performClick();
        Intent next = shadowOf(onboard).getNextStartedActivity();
        assertEquals(Drawer.class.getName(), next.getComponent().getClassName());

        // Robolectric records the started intent without starting it, so Drawer is launched here
        // with that intent.
        Drawer drawer = launch(Drawer.class, next).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab fragments are tagged with their tab view's id written as a string, and each is only
        // added once its tab has been shown.
        assertNotNull(drawer.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_cards)));
        drawer.findViewById(R.id.tab_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(drawer.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_chat)));
    }

    @Test
    public void aSignedInUserGoesStraightToDrawer() {
        signUp("Ann", 1, 0);
        Onboard onboard = launch(Onboard.class, null).get();
        // Launching with an account present starts Drawer without showing the pickers.
        assertEquals(Drawer.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
    }
}
