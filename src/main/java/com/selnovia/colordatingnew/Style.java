/*
 * Holds the shared brand colours and sets up the toolbar. The two-argument setupToolbarTitle makes
 * the layout's R.id.toolbar the action bar and writes the title in red into its toolbar_title
 * view. The three-argument form does the same and can add a red back arrow.
 */
package com.selnovia.colordatingnew;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class Style {
    /**
     * Static drawables shared by the whole app; here only their colours are read, for tinting.
     */
    public static ColorDrawable mainRedColor = new ColorDrawable(Color.parseColor("#FF695A"));
    public static ColorDrawable mainOrangeColor = new ColorDrawable(Color.parseColor("#FF6A1C"));
    public static ColorDrawable lightGrayColor = new ColorDrawable(Color.parseColor("#5D5D5D"));
    public static ColorDrawable navBgColor = new ColorDrawable(Color.parseColor("#FFFFFF"));

    public static void setupToolbarTitle(AppCompatActivity activity, String aTitle, Boolean addBackArrow) {
        setupToolbarTitle(activity, aTitle);
        // Works on the action bar that the two-argument call has just installed, so the order of
        // these calls matters.
        if (addBackArrow) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                Drawable upArrow = activity.getResources().getDrawable(R.drawable.back_arrow);
                upArrow.setColorFilter(mainRedColor.getColor(), PorterDuff.Mode.SRC_ATOP);
                actionBar.setDisplayShowCustomEnabled(true);
                // Hides the built-in title so only the red text in toolbar_title is visible next
                // to the arrow.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
    }
    public static void setupToolbarTitle(AppCompatActivity activity, String aTitle) {
        // Remove the default title text; the title is shown in the toolbar's own text view
        activity.setTitle("");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar are left untouched, and no title is set at all.
        if (toolbar != null) {
            toolbar.setTitle("");
            activity.setSupportActionBar(toolbar);
            TextView textview = ((TextView) toolbar.findViewById(R.id.toolbar_title));
            if (textview != null) {
                Spannable text = new SpannableString(aTitle);
                // The span covers the whole title, and the inclusive flags also colour any text
                // later typed at either end.
                text.setSpan(new ForegroundColorSpan(mainRedColor.getColor()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textview.setText(text);
            }
        }
    }
}
