/*
 * Manages one progress dialog for a given context, so callers can show and hide it without
 * handling errors. Showing first dismisses any earlier dialog, then creates a new one with the
 * given title and no background dimming. Exceptions from showing or dismissing are swallowed.
 */
package com.selnovia.colordatingnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

public class ProgressManager {

    private ProgressDialog progress;
    private Context context;

    public ProgressManager(Context context) {
        this.context = context;
    }

    public void showProgressDial(String title) {
        try {
            // Dismissing first leaves at most one dialog from this manager on screen after
            // repeated calls.
            hideProgressDial();
            progress = new ProgressDialog(context);
            progress.setTitle(title);
            if (progress.getWindow() != null)
                progress.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progress.show();
        } catch (Exception ex) {}
    }

    public void hideProgressDial() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception ex) {}
        }
    }

    public boolean isShowing() {
        return progress.isShowing();
    }

}
