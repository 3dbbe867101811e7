/*
 * Drives Drawer's swipe deck against the server. The tests cover the signed-out view and its login
 * popup, likes and skips by drag and by button with a match toast for a mutual like, the
 * successive out-of-likes prompts, the share task, and the no-photo warning. viewer() skips every
 * existing user, so each test's deck holds only the users it signs up afterwards. cards, likes and
 * upload wrap callback calls in waitFor so they block until answered. topName reads the deck's
 * last child as its top card, and drag fakes a horizontal touch gesture.
 */
package com.selnovia.colordatingnew;

import static com.selnovia.colordatingnew.SettingsTabTest.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SwipeTest extends AppTestCase {

    @Test
    public void signedOutTheDeckShowsTheInitialCardsAndASwipeAsksToSignIn() {
        signUp("Ada", 1, 1);
        // The user is logged out after signing up, so Drawer opens signed out while the server
        // still has users to show.
        CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication()).logout();
        AtomicReference<ArrayList<Card>> initial = new AtomicReference<>();
        // Fetches the initial cards the same way the signed-out deck does, so its first card can
        // be compared with the deck's top card.
        CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication()).queryInitialCard(initial::set);
        waitFor(() -> initial.get() != null);

        Drawer drawer = launch(Drawer.class, null).get();
        SwipeDeck deck = drawer.findViewById(R.id.swipe_deck);
        waitFor(() -> deck.getChildCount() > 0);
        assertEquals(initial.get().get(0).firstName, topName(deck));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.like_button).getVisibility());

        drawer.findViewById(R.id.skip_button).performClick();
        // While signed out, a skip opens the login popup instead of reaching the server.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginPopupDialog);
    }

    @Test
    public void likesAndSkipsBySwipeAndButtonReachTheServerAndAMutualLikeShowsTheMatchToast() {
        CurrentUser viewer = viewer("Vic");
        CurrentUser bo = signUp("Bo", 1, 0);
        CurrentUser cy = signUp("Cy", 1, 0);
        CurrentUser di = signUp("Di", 1, 0);
        signUp("Ed", 1, 0);
        AtomicReference<Object> boLiked = new AtomicReference<>();
        // Bo likes the viewer first, so the viewer's later like of Bo is mutual and produces
        // "Matched with Bo!".
        bo.swipeLike(viewer.userId, boLiked::set);
        waitFor(() -> boLiked.get() != null);
        // The viewer needs a photo of its own for its likes to count; the last test shows the
        // warning when none is there.
        upload(viewer);

        Drawer drawer = launch(Drawer.class, null).get();
        SwipeDeck deck = drawer.findViewById(R.id.swipe_deck);
        waitFor(() -> "Bo".equals(topName(deck)));
        // The four cards are worked through in order: Bo liked by a drag right, Cy liked by the
        // button, Di skipped by a drag left, and Ed skipped by the button, which leaves the deck
        // empty.
        drag(deck, 300);
        waitFor(() -> "Matched with Bo!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cy", topName(deck));
        drawer.findViewById(R.id.like_button).performClick();
        drag(deck, -300);
        drawer.findViewById(R.id.skip_button).performClick();
        assertEquals(0, deck.getChildCount());

        // An empty card list on the server means all four swipes have arrived, so the like counts
        // read next are final: Cy 1, Di 0.
        waitFor(() -> cards(viewer).isEmpty());
        assertEquals(1, likes(cy));
        assertEquals(0, likes(di));
    }

    @Test
    public void outOfLikesShowsTheOutOfLikesPromptWithABonusTaskUntilTheDiscountPromptIsAllowed() {
        CurrentUser viewer = viewer("Una");
        // Thirteen other users are signed up; eleven likes bring up the first prompt, and the
        // twelfth and thirteenth clicks bring up the second and third prompts.
        for (int i = 0; i < 13; i++) {
            signUp("Liz" + i, 1, 0);
        }
        upload(viewer);
        Drawer drawer = launch(Drawer.class, null).get();
        SwipeDeck deck = drawer.findViewById(R.id.swipe_deck);
        // The third prompt needs the discount from the configuration, so the test also waits until
        // that has been stored.
        waitFor(() -> deck.getChildCount() > 0 && new Configuration(drawer).getOutOfLikesDiscount() != null);

        for (int i = 0; i < 11; i++) {
            drawer.findViewById(R.id.like_button).performClick();
        }
        AlertDialog first = waitForPrompt(null);
        assertEquals("You’re out of likes!", shadowOf(first).getTitle().toString());
        assertTrue(shadowOf(first).getMessage().toString().startsWith("Your likes will refresh in "));
        String task = first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
        // Any of the three bonus tasks may be offered, so the test accepts each of them.
        assertTrue(task, Arrays.asList("Rate us (+5 Likes)", "Post About Us (+80 Likes)", "Tweet About Us (+80 Likes)").contains(task));

        drawer.findViewById(R.id.like_button).performClick();
        AlertDialog second = waitForPrompt(first);
        assertTrue(shadowOf(second).getMessage().toString().startsWith("Your likes will refresh in "));

        drawer.findViewById(R.id.like_button).performClick();
        AlertDialog third = waitForPrompt(second);
        assertTrue(shadowOf(third).getMessage().toString().contains("10% discount on premium"));
        assertEquals("Sure", third.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void thePostTaskOfTheOutOfLikesPromptRegistersTheShareOnTheServer() {
        CurrentUser viewer = viewer("Pia");
        for (String task : Arrays.asList("has_rated", "has_tweeted")) {
            AtomicBoolean done = new AtomicBoolean();
            viewer.registerTask(task, () -> done.set(true));
            waitFor(done::get);
        }
        // With those two tasks the limit is 25 likes; all but the last other user are liked here.
        AtomicInteger liked = new AtomicInteger();
        for (int i = 0; i < 26; i++) {
            CurrentUser other = signUp("Mo" + i, 1, 0);
            // Only Mo0 to Mo24 are liked, so Mo25 stays in the deck for the one like that hits the
            // limit.
            if (i < 25) {
                viewer.swipeLike(other.userId, status -> liked.incrementAndGet());
            }
        }
        waitFor(() -> liked.get() == 25);
        upload(viewer);
        AtomicBoolean synced = new AtomicBoolean();
        // Refreshes the local profile from the server after the tasks and the 25 likes, before
        // Drawer opens.
        viewer.syncDownProfile(user -> synced.set(true));
        waitFor(synced::get);
        // Onboard, the app's first screen, sets the Facebook SDK up; the share needs it.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Drawer drawer = launch(Drawer.class, null).get();
        SwipeDeck deck = drawer.findViewById(R.id.swipe_deck);
        waitFor(() -> deck.getChildCount() > 0);

        drawer.findViewById(R.id.like_button).performClick();
        AlertDialog prompt = waitForPrompt(null);
        assertEquals("Post About Us (+80 Likes)", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The first positive click answers the prompt. After the loop drops the earlier requests,
        // a second positive click on the newest dialog starts the share, which is then taken as
        // the next activity started for a result.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Drops the location permission request the deck made when it fetched cards.
        while (shadowOf(drawer).getNextStartedActivityForResult() != null) { }
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult share = shadowOf(drawer).getNextStartedActivityForResult();
        // Answers the share with RESULT_OK and a result intent built from the share's own request
        // intent, so the share is completed.
        shadowOf(drawer).receiveResult(share.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share.intent, new Bundle(), null));
        waitFor(() -> onServer(viewer.userId).roleProperties.contains("has_fb_posted"));
    }

    @Test
    public void aLikeWithNoPhotoOfOnesOwnShowsTheWarningAndSendsNothing() {
        CurrentUser viewer = viewer("Wes");
        CurrentUser kim = signUp("Kim", 1, 0);
        // The viewer is saved locally without uploading, so it has no photo of its own.
        viewer.saveLocalProfile();
        Drawer drawer = launch(Drawer.class, null).get();
        SwipeDeck deck = drawer.findViewById(R.id.swipe_deck);
        waitFor(() -> "Kim".equals(topName(deck)));

        drawer.findViewById(R.id.like_button).performClick();
        assertEquals("Warning: You must upload at least one photo or these likes won't count.",
                ShadowToast.getTextOfLatestToast());
        // A count of zero for Kim shows that the like never reached the server.
        assertEquals(0, likes(kim));
    }

    /** The newest out-of-likes or discount prompt once it differs from the given one. */
    private static AlertDialog waitForPrompt(AlertDialog previous) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Compares by identity with the previous prompt and requires an "out of likes" title,
            // so an unrelated or already-seen dialog doesn't end the wait.
            return d != null && d != previous && shadowOf(d).getTitle() != null
                    && shadowOf(d).getTitle().toString().contains("out of likes");
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Signs the viewer up and has it skip every user already on the server, so its deck holds only
     * the users signed up after it. Save it locally again (or upload its photo) before opening Drawer.
     */
    static CurrentUser viewer(String name) {
        CurrentUser viewer = signUp(name, 0, 1);
        ArrayList<Card> others = cards(viewer);
        // The count starts at the number of other users and drops once per skip callback; if there
        // are no other users it starts at 0 and the wait ends at once.
        AtomicInteger left = new AtomicInteger(others.size());
        for (Card card : others) {
            viewer.swipeSkip(card, status -> left.decrementAndGet());
        }
        waitFor(() -> left.get() == 0);
        return viewer;
    }

    static ArrayList<Card> cards(CurrentUser user) {
        AtomicReference<ArrayList<Card>> cards = new AtomicReference<>();
        user.queryCards(cards::set);
        waitFor(() -> cards.get() != null);
        return cards.get();
    }

    static int likes(User user) {
        // Starts at -1 because 0 is a valid count; the wait ends on any answer of 0 or more.
        AtomicInteger likes = new AtomicInteger(-1);
        user.likesCounter(likes::set);
        waitFor(() -> likes.get() >= 0);
        return likes.get();
    }

    /** Uploads a photo through the app, which also saves the user locally. */
    static void upload(CurrentUser user) {
        AtomicInteger done = new AtomicInteger();
        // The three bytes are not an image; the test only waits for the completion callback, which
        // also saves the user locally.
        user.uploadPhoto(new ByteArrayInputStream(new byte[]{1, 2, 3}), done::incrementAndGet);
        waitFor(() -> done.get() == 1);
    }

    static View topCard(SwipeDeck deck) {
        // The last child is taken as the top card; an empty deck gives null, and topName passes
        // that on.
        return deck.getChildCount() == 0 ? null : deck.getChildAt(deck.getChildCount() - 1);
    }

    static String topName(SwipeDeck deck) {
        View top = topCard(deck);
        return top == null ? null : ((TextView) top.findViewById(R.id.name)).getText().toString();
    }

    /** Drags the top card sideways by dx pixels and lets go. */
    static void drag(SwipeDeck deck, int dx) {
        // All three events share the down time t and are spaced 10 ms apart. The touch starts at
        // (150,150) and keeps y fixed: a positive dx moves right and a negative dx moves left.
        long t = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150 + dx, 150, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150 + dx, 150, 0));
    }
}
