/*
 * Exercises the out-of-likes discount, in which a DiscountManager counts meaningful actions,
 * decides whether to prompt, and, once enabled, runs a countdown read back as an
 * hours:minutes:seconds string. The first test never syncs the server's configuration and expects
 * neither a prompt nor an active discount. The second syncs first, waits for the offer to be
 * stored, and then walks through the prompt threshold and the countdown. Fresh managers are built
 * partway through to show that the counts and flags are visible outside the instance that set
 * them.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DiscountManagerTest extends AppTestCase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void withNoOfferFromTheServerTheDiscountIsNeitherActiveNorPrompted() {
        DiscountManager manager = new DiscountManager(app);
        for (int i = 0; i < 5; i++) {
            manager.increaseMeaningfulAction();
        }
        manager.enableDiscount();
        assertFalse(manager.isDiscountActive());
        assertFalse(manager.shouldBeShownDiscountPrompt());
    }

    @Test
    public void theServersOfferPromptsOnceAfterItsActionsAndCountsDownFromEnabling() {
        new Configuration(app).syncDown();
        // The sync's result is polled for with waitFor before anything reads the offer, whose
        // threshold is 3 actions.
        waitFor(() -> new Configuration(app).getOutOfLikesDiscount() != null);
        assertEquals(3, new Configuration(app).getOutOfLikesDiscount().meaningfulActions);

        DiscountManager manager = new DiscountManager(app);
        manager.increaseMeaningfulAction();
        manager.increaseMeaningfulAction();
        // Two actions are below the threshold of 3, and the third reaches it.
        assertFalse(manager.shouldBeShownDiscountPrompt());
        manager.increaseMeaningfulAction();
        assertTrue(new DiscountManager(app).shouldBeShownDiscountPrompt());
        manager.shownDiscountPrompt();
        // Once shownDiscountPrompt is called, further actions do not bring the prompt back.
        manager.increaseMeaningfulAction();
        assertFalse(new DiscountManager(app).shouldBeShownDiscountPrompt());

        assertTrue(manager.isDiscountActive());
        manager.enableDiscount();
        // Just after enabling, the countdown is a full day, 24:00:00, or 23:59:59 if a second
        // ticked over between the two calls.
        assertTrue(Arrays.asList("24:00:00", "23:59:59").contains(manager.discountActiveTime()));

        // A day and a bit later: the window has closed, and enabling again does not reopen it.
        app.getSharedPreferences("DiscountManager", Context.MODE_PRIVATE).edit()
                .putLong("enabled_at", System.currentTimeMillis() - 86401000L).commit();
        manager.enableDiscount();
        assertFalse(manager.isDiscountActive());
        // enabled_at is backdated by 86,401,000 ms, one day plus 1,000 ms, so the window ended a
        // second ago, and the countdown stops at 00:00:00 rather than going negative.
        assertEquals("00:00:00", manager.discountActiveTime());
    }
}
