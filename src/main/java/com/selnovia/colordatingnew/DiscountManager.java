package com.selnovia.colordatingnew;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Counts the user's meaningful actions (running out of likes) and times the out-of-likes discount
 * the server offers, in the "DiscountManager" preferences. The discount is active while the server
 * offers one and, once enabled, until its active time has run out.
 */
public class DiscountManager {
    private SharedPreferences preferences;
    private DiscountOutOfLikes discount;

    public DiscountManager(Context context) {
        preferences = context.getSharedPreferences("DiscountManager", Context.MODE_PRIVATE);
        discount = new Configuration(context).getOutOfLikesDiscount();
    }

    public void increaseMeaningfulAction() {
        preferences.edit().putInt("meaningful_actions", preferences.getInt("meaningful_actions", 0) + 1).commit();
    }

    /**
     * The prompt shows once, after the offer's number of meaningful actions.
     */
    public boolean shouldBeShownDiscountPrompt() {
        return discount != null && !preferences.getBoolean("prompt_shown", false)
                && preferences.getInt("meaningful_actions", 0) >= discount.meaningfulActions;
    }

    public void shownDiscountPrompt() {
        preferences.edit().putBoolean("prompt_shown", true).commit();
    }

    /**
     * Starts the discount's clock the first time it is offered; later calls leave it running.
     */
    public void enableDiscount() {
        if (discount != null && !preferences.contains("enabled_at")) {
            preferences.edit().putLong("enabled_at", System.currentTimeMillis()).commit();
        }
    }

    public boolean isDiscountActive() {
        return discount != null && remainingMillis() > 0;
    }

    /**
     * The time left as hours, minutes and seconds, e.g. "23:59:58".
     */
    public String discountActiveTime() {
        long seconds = Math.max(0, remainingMillis()) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private long remainingMillis() {
        long enabledAt = preferences.getLong("enabled_at", System.currentTimeMillis());
        return enabledAt + discount.activeSeconds * 1000 - System.currentTimeMillis();
    }
}
