/*
 * Opens UpgradeDialog from More Likes as a newly signed-up user and checks its pages, prices and
 * billing outcomes. PaidHelper stands in for billing by overriding IabHelper's hooks:
 * purchaseResult records the SKU and reports success, purchase returns an empty Purchase, and the
 * inventory owns only the listed SKUs. A test assigns it to the dialog's mHelper before clicking a
 * price or restore. Premium is checked both locally and on the server.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.selnovia.colordatingnew.util.IabHelper;
import com.selnovia.colordatingnew.util.IabResult;
import com.selnovia.colordatingnew.util.Inventory;
import com.selnovia.colordatingnew.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpgradeDialogTest extends AppTestCase {

    /** Billing that answers paid: every purchase goes through and the inventory owns the given SKUs. */
    static class PaidHelper extends IabHelper {
        /**
         * SKUs in the order purchaseResult received them; the discount test expects exactly one.
         */
        final List<String> bought = new ArrayList<>();
        final List<String> owned;

        PaidHelper(Context context, List<String> owned) {
            super(context, "test-key");
            this.owned = owned;
        }

        @Override
        protected IabResult purchaseResult(String sku) {
            bought.add(sku);
            // Response code 0 with a success message, so the purchase counts as paid.
            return new IabResult(0, "Purchase successful.");
        }

        @Override
        protected Purchase purchase(String sku) {
            return new Purchase();
        }

        @Override
        protected Inventory inventory(List<String> itemSkus, List<String> subsSkus) {
            return new Inventory() {
                @Override
                public boolean hasPurchase(String sku) {
                    // Only SKUs passed in at construction count as owned, so restore succeeds only
                    // when a premium SKU is in that list.
                    return owned.contains(sku);
                }
            };
        }
    }

    /** Opens the dialog from More Likes' "Check it out" as a signed-up user. */
    private static UpgradeDialog open(String name) {
        CurrentUser user = signUp(name, 1, 0);
        MoreLikes screen = MoreLikesTest.open();
        screen.findViewById(R.id.check_it_out_btn).performClick();
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String userId() {
        return CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication()).userId;
    }

    @Test
    public void showsThePagesAndFullPricesAndUnpaidBillingLeavesTheAccountFree() {
        UpgradeDialog dialog = open("Mia");
        ViewPager pager = dialog.findViewById(R.id.upgrade_view_pager);
        // The adapter has five pages, but pageTitles sees only the pages the pager has made, so
        // the looper is idled before reading them.
        assertEquals(5, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageTitles(pager).contains("Unlimited Likes"));
        // Jumping straight to the last page without animation makes the pager create it, so its
        // title becomes visible.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageTitles(pager).contains("Be More Visible"));
        assertEquals("VIP Account", dialog.textHeader.getText().toString());
        assertEquals("1 MONTH FOR $9.99/MO", dialog.one.getText().toString());
        assertEquals("6 MONTHS FOR $5.83/MO", dialog.six.getText().toString());
        assertEquals("12 MONTHS FOR $4.15/MO", dialog.twelve.getText().toString());

        // With the default helper and no billing service on the device, the purchase fails: the
        // dialog closes with the unavailable toast and the account stays free.
        dialog.restoreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.one.performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Billing service unavailable on device: purchase of premium_subscription not completed.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(onServer(userId()).premium);
        assertFalse(CurrentUser.getCurrentUser(dialog.getContext()).premium);
    }

    /** The titles of the pages the pager has made. */
    private static List<String> pageTitles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.upgrade_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void withTheDiscountShowsReducedPricesAndItsCountdownAndAPaidPurchaseMakesThePremium() {
        Configuration configuration = new Configuration(RuntimeEnvironment.getApplication());
        configuration.syncDown(); // as the cards tab does when the Drawer opens
        // A fresh Configuration must see the discount before the dialog opens, so that the dialog
        // shows discounted prices.
        waitFor(() -> new Configuration(RuntimeEnvironment.getApplication()).getOutOfLikesDiscount() != null);
        UpgradeDialog dialog = open("Nia");
        String header = dialog.textHeader.getText().toString();
        // The countdown must start between 23:59:50 and 23:59:59; waiting for the header to change
        // then shows that it ticks.
        assertTrue(header, header.matches("Special discount\nexpires in 23:59:5\\d"));
        waitFor(() -> !dialog.textHeader.getText().toString().equals(header));
        // The discounted price comes first and the full price second, and the strikethrough span
        // covers the full-price line.
        assertEquals("1 MONTH FOR $8.99/MO\n1 MONTH FOR $9.99/MO", dialog.one.getText().toString());
        Spanned one = (Spanned) dialog.one.getText();
        StrikethroughSpan strike = one.getSpans(0, one.length(), StrikethroughSpan.class)[0];
        assertEquals("1 MONTH FOR $9.99/MO", one.subSequence(one.getSpanStart(strike), one.getSpanEnd(strike)).toString());

        PaidHelper paid = new PaidHelper(dialog.getContext(), new ArrayList<>());
        // The helper is swapped in before the click, so the purchase goes through PaidHelper.
        dialog.mHelper = paid;
        dialog.twelve.performClick();
        waitFor(() -> CurrentUser.getCurrentUser(dialog.getContext()).premium);
        // With the discount active, the twelve-month button buys the discounted twelve-month SKU,
        // and only that one.
        assertEquals("[premium_subscription_12_months_discount]", paid.bought.toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Success! Welcome to your VIP Account!"));
        assertTrue(onServer(userId()).premium);
        dialog.not_now.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restoringAPaidPurchaseMakesThePremium() {
        UpgradeDialog dialog = open("Ora");
        // Owning the six-month SKU lets restore find a paid purchase; a successful restore hides
        // the restore button.
        dialog.mHelper = new PaidHelper(dialog.getContext(), List.of("premium_subscription_6_months"));
        assertEquals(View.VISIBLE, dialog.restoreButton.getVisibility());
        dialog.restoreButton.performClick();
        waitFor(() -> "Success! Your purchase has been restored.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(View.VISIBLE, dialog.restoreButton.getVisibility());
        assertTrue(onServer(userId()).premium);
    }
}
