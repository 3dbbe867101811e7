/*
 * Follows a card from the swipe deck into CardDetail and back. The detail shows name, age, about
 * text, photos and distance, and a like there is applied to the deck's top card. Once the liked
 * user likes back, the detail offers chat instead of like.
 */
package com.selnovia.colordatingnew;

import static com.selnovia.colordatingnew.SwipeTest.likes;
import static com.selnovia.colordatingnew.SwipeTest.topName;
import static com.selnovia.colordatingnew.SwipeTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.daprlabs.cardstack.SwipeDeck;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class CardDetailTest extends AppTestCase {

    @Test
    public void showsTheCardAndALikeThereSwipesTheTopCardThenAMatchShowsChat() {
        // Imperial units give miles; the viewer and Flo are one degree of latitude apart on the
        // same longitude, about 69 miles, hence "69 miles away".
        UnitLocale.setUnit(Unit.Imperial);
        CurrentUser viewer = SwipeTest.viewer("Max");
        viewer.lat = 40;
        viewer.lon = -74;
        viewer.syncUpProfile();
        CurrentUser flo = signUp("Flo", 1, 0);
        flo.about = "Loves jazz";
        flo.lat = 41;
        flo.lon = -74;
        flo.syncUpProfile();
        // Two uploads for Flo match the two photo views the detail waits for.
        upload(flo);
        upload(flo);
        // Ned is the card expected on top once Flo is liked away.
        signUp("Ned", 1, 0);
        upload(viewer);
        // Waits until the server holds Flo's about text and the viewer's latitude, so the deck and
        // the detail read them.
        waitFor(() -> onServer(flo.userId).about.equals("Loves jazz") && onServer(viewer.userId).lat == 40);

        Drawer drawer = launch(Drawer.class, null).get();
        SwipeDeck deck = drawer.findViewById(R.id.swipe_deck);
        waitFor(() -> "Flo".equals(topName(deck)));
        SwipeTest.topCard(deck).performClick();
        Intent open = shadowOf(drawer).getNextStartedActivityForResult().intent;

        CardDetail detail = launch(CardDetail.class, open).get();
        LinearLayout photos = detail.findViewById(R.id.linear);
        waitFor(() -> photos.getChildCount() == 2);
        assertEquals("Flo, 30", text(detail, R.id.header));
        assertEquals("Loves jazz", text(detail, R.id.about));
        assertEquals("69 miles away", text(detail, R.id.distance));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.like_button).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.chat_button).getVisibility());

        detail.findViewById(R.id.like_button).performClick();
        assertTrue(detail.isFinishing());
        // The detail finishes as soon as like is tapped; passing its result to Drawer takes Flo
        // off the top of the deck.
        shadowOf(drawer).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("Ned", topName(deck));
        waitFor(() -> likes(flo) == 1);

        AtomicReference<Object> liked = new AtomicReference<>();
        flo.swipeLike(viewer.userId, liked::set);
        waitFor(() -> liked.get() != null);
        AtomicReference<Boolean> stored = new AtomicReference<>(false);
        // ORing with the earlier value keeps the flag true once any matches call has found Flo.
        viewer.matches(m -> stored.set(stored.get() || m.stream().anyMatch(x -> flo.userId.equals(x.userId))));
        waitFor(stored::get);

        // Relaunching with the same intent after the match shows chat and hides like, while the
        // like button keeps its space.
        CardDetail matched = launch(CardDetail.class, open).get();
        assertEquals(View.VISIBLE, matched.findViewById(R.id.chat_button).getVisibility());
        assertEquals(View.INVISIBLE, matched.findViewById(R.id.like_button).getVisibility());
        matched.findViewById(R.id.chat_button).performClick();
        Intent chat = shadowOf(matched).getNextStartedActivity();
        assertEquals(ChatMessages.class.getName(), chat.getComponent().getClassName());
        assertEquals(flo.userId, chat.getStringExtra("userId"));
    }

}
