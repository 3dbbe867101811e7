/*
 * Drives Drawer's Activity tab against the server: the feed's rows and what tapping them opens,
 * the single unlock and its countdown, and the likes list as premium and other users see it. Users
 * sign up as gender 0 (Male) or 1 (Female), each seeking the other. A last test checks the
 * relative date labels of four item types with no screen.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityLikesTest extends TwoUsersTestCase {

    /**
     * Taps one of the Activity tab's child buttons and returns the child that Drawer.showTab
     * tagged with that button's id.
     */
    private static Fragment child(Drawer drawer, int tab) {
        drawer.findViewById(tab).performClick();
        // A condition that already holds skips the wait loop and just idles the main looper once,
        // so the posted fragment transaction runs before the lookup.
        waitFor(() -> true);
        return tab(drawer, R.id.tab_activity).getChildFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    /**
     * Checks that tapping the row opened the like question, then presses the given button and lets
     * its posted work run.
     */
    private static void tapAndAnswer(ListView list, int position, int button) {
        tap(list, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Someone liked you!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void feedAsksToUnlockOrUpgradeUnlocksOnceOpensChatsAndCardsAndTakesTheLikeBack() throws Exception {
        // Bob, Dan and Carl are men (0) seeking women (1); Ann is the reverse, and hers is the
        // feed under test.
        CurrentUser bob = signUp("Bob", 0, 1), dan = signUp("Dan", 0, 1), carl = signUp("Carl", 0, 1);
        CurrentUser ann = signUp("Ann", 1, 0);
        like(bob, ann);
        like(dan, ann);
        message(carl, ann, "Hi");
        fromServer(c -> ann.fetchActivities(c::accept));
        Drawer drawer = drawer(ann, R.id.tab_activity);
        ListView list = child(drawer, R.id.tab_feed).getView().findViewById(R.id.all_list);
        // Newest first: Carl's message, then Dan's and Bob's likes with their senders hidden; row
        // 2 shows Bob's age 30 and gender 0 as "30 Male".
        waitFor(() -> list.getCount() == 3);
        assertEquals("Carl sent you a message!", text(row(list, 0), R.id.txt_topic));
        assertEquals("Someone liked you", text(row(list, 2), R.id.txt_topic));
        assertEquals("30 Male", text(row(list, 2), R.id.txt_desc));

        tap(list, 0);
        Intent chat = shadowOf(drawer).getNextStartedActivity();
        assertEquals(ChatMessages.class.getName(), chat.getComponent().getClassName());
        assertEquals(carl.userId, chat.getStringExtra("userId"));

        // Declining the question leads to the upgrade offer; accepting opens the unlock dialog,
        // whose switch spends the unlock on Bob's row.
        tapAndAnswer(list, 2, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        ShadowDialog.getLatestDialog().dismiss();

        tapAndAnswer(list, 2, AlertDialog.BUTTON_POSITIVE);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock instanceof UnlockDialog);
        ((Switch) unlock.findViewById(R.id.switcher)).setChecked(true);
        waitFor(() -> ((NotificationItem) list.getItemAtPosition(2)).unlocked
                && CurrentUser.getCurrentUser(drawer).unlockResetTime.length() > 0);
        assertTrue(((Switch) unlock.findViewById(R.id.switcher)).isChecked());
        unlock.dismiss();

        // With the unlock spent, Dan's row is refused, and the countdown starts at 23:59 because
        // the reset lies a day after the unlock used moments ago.
        tapAndAnswer(list, 1, AlertDialog.BUTTON_POSITIVE);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock Person", shadowOf(refusal).getTitle().toString());
        assertTrue(shadowOf(refusal).getMessage().toString().startsWith("You’ll get another unlock in 23:59:"));
        refusal.dismiss();

        // Bob's unlocked row now opens his card; liking him back after his earlier like makes a
        // match, which adds a fourth row on top.
        tap(list, 2);
        ShadowActivity.IntentForResult card = shadowOf(drawer).getNextStartedActivityForResult();
        assertEquals(bob.userId, card.intent.getStringExtra("userId"));
        CardDetail detail = open(CardDetail.class, card.intent, ann);
        waitFor(() -> ((TextView) detail.findViewById(R.id.header)).getText().toString().startsWith("Bob"));
        detail.findViewById(R.id.like_button).performClick();
        // Robolectric does not route results between screens, so the detail's result is handed to
        // Drawer by hand.
        shadowOf(drawer).receiveResult(card.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> "Matched with Bob!".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getCount() == 4);
        assertEquals("You matched with Bob!", text(row(list, 0), R.id.txt_topic));
    }

    /**
     * The feed starts empty and fills on the next tap once Bob likes Ann; after Bob's account is
     * deleted and Carl writes, one row holds new text, so the list has to redraw even though its
     * count is unchanged.
     */
    @Test
    public void theFeedFillsAfterAnEmptyFirstLoadAndRedrawsARowThatChangedAtTheSameCount() throws Exception {
        CurrentUser bob = signUp("Bob", 0, 1), carl = signUp("Carl", 0, 1), ann = signUp("Ann", 1, 0);
        fromServer(c -> ann.fetchActivities(c::accept)); // Ann's phone holds no activities
        Drawer drawer = drawer(ann, R.id.tab_activity);
        ListView list = child(drawer, R.id.tab_feed).getView().findViewById(R.id.all_list);
        like(bob, ann);
        // Tapping the feed tab again takes Drawer.showTab's refresh branch, since a fragment with
        // this tag already exists.
        child(drawer, R.id.tab_feed);
        waitFor(() -> list.getCount() == 1 && "Someone liked you".equals(text(row(list, 0), R.id.txt_topic)));

        AtomicBoolean gone = new AtomicBoolean();
        bob.destroyAccount(() -> gone.set(true));
        waitFor(gone::get);
        message(carl, ann, "Hi");
        child(drawer, R.id.tab_feed);
        waitFor(() -> "Carl sent you a message!".equals(text(row(list, 0), R.id.txt_topic)));
    }

    /**
     * Only Ann is premium here, so her likes list names Bob; skipping him on his card must remove
     * him from her swipe cards.
     */
    @Test
    public void aPremiumUserSeesWhoLikedThemOpensTheirCardAndSkipsThem() {
        CurrentUser bob = signUp("Bob", 0, 1), ann = premium(signUp("Ann", 1, 0));
        like(bob, ann);
        Drawer drawer = drawer(ann, R.id.tab_activity);
        ListView list = child(drawer, R.id.tab_likes).getView().findViewById(R.id.all_list);
        waitFor(() -> list.getCount() == 1 && "Bob liked you".equals(text(row(list, 0), R.id.txt_topic)));
        assertEquals("just now", text(row(list, 0), R.id.txt_desc));

        tap(list, 0);
        Intent card = shadowOf(drawer).getNextStartedActivityForResult().intent;
        assertEquals(CardDetail.class.getName(), card.getComponent().getClassName());
        assertEquals(bob.userId, card.getStringExtra("userId"));

        assertTrue(SwipeTest.cards(ann).stream().anyMatch(c -> bob.userId.equals(c.userId)));
        CardDetail detail = open(CardDetail.class, card, ann);
        detail.findViewById(R.id.skip_button).performClick();
        shadowOf(drawer).receiveResult(card, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> SwipeTest.cards(ann).stream().noneMatch(c -> bob.userId.equals(c.userId)));
    }

    /**
     * Without premium, the likes tab shows only the count, 2 for Bob and Dan, and its button
     * offers the upgrade.
     */
    @Test
    public void othersSeeOnlyHowManyLikedThemAndTheUpgradeButton() {
        CurrentUser bob = signUp("Bob", 0, 1), dan = signUp("Dan", 0, 1), ann = signUp("Ann", 1, 0);
        like(bob, ann);
        like(dan, ann);
        Drawer drawer = drawer(ann, R.id.tab_activity);
        Fragment likes = child(drawer, R.id.tab_likes);
        TextView count = likes.getView().findViewById(R.id.someone_liked_you);
        waitFor(() -> count.getText().toString().equals("2 People Like You"));
        likes.getView().findViewById(R.id.see_who_liked_you).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void dateLabelsSayJustNowThenARelativeSpanAndKeepUnparseableText() throws Exception {
        // A ChatMessages instance is needed only to build the inner ChatMessage, so the activity
        // is constructed but not created.
        ChatMessages chat = Robolectric.buildActivity(ChatMessages.class).get();
        CurrentUser me = new CurrentUser(RuntimeEnvironment.getApplication());
        me.userId = "1";
        List<Function<String, String>> labels = List.of(
                t -> { LikeItem i = new LikeItem(); i.createdAt = t; return i.getCreatedAt(); },
                t -> { NotificationItem i = new NotificationItem(); i.createdAt = t; return i.getCreatedAt(); },
                t -> { Match m = new Match(); m.matchDate = t; return m.getMatchDate(); },
                t -> chat.new ChatMessage(new JSONObject(java.util.Map.of("updated_at", t)), me).getUpdatedAt());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is nine hours from UTC, so a label that read the UTC text as local time would be
        // nine hours off; finally restores the old zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the server writes UTC; the phone is elsewhere
        try {
            for (Function<String, String> label : labels) {
                // 30000 ms is 30 s, labelled "just now"; 7500000 ms is 2 h 5 min, labelled "2
                // hours ago"; text that does not parse comes back unchanged.
                long now = System.currentTimeMillis();
                assertEquals("just now", label.apply(utc.format(new Date(now - 30000))));
                assertEquals("2 hours ago", label.apply(utc.format(new Date(now - 7500000))));
                assertEquals("someday", label.apply("someday"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
