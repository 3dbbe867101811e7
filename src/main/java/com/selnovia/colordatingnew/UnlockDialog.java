/*
 * Shows a dialog with one person's avatar and a switch that unlocks them. Turning the switch on
 * for a locked item asks CurrentUser to unlock it. On success, the returned item replaces the held
 * one and the optional callback is told. On failure, an alert gives the time until the next
 * unlock. updateLayout syncs the switch to the item's unlocked flag and loads the photo clear for
 * premium users or unlocked items, and blurred otherwise.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class UnlockDialog extends Dialog {

    private Activity mActivity;
    private Switch switcher;
    private NotificationItem activityItem;
    /**
     * This is public and optional; set it before the user unlocks, since it is only read after a
     * successful unlock.
     */
    public UnlockCallback callback;
    private CurrentUser currentUser;

    public UnlockDialog( Activity activity, NotificationItem item) {
        super( activity);
        mActivity = activity;
        activityItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.PopIn_Window;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unlock_dialog);

        // With no background drawable only the layout itself shows, over a screen dimmed to 80
        // percent.
        this.getWindow().setBackgroundDrawable(null);
        this.getWindow().setDimAmount(0.800f);

        // This must be set before updateLayout runs, because updateLayout reads the premium flag.
        currentUser = CurrentUser.getCurrentUser(getContext());

        switcher = (Switch) this.findViewById(R.id.switcher);
        switcher.setEnabled(true);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // updateLayout turns the switch on for an item that is already unlocked, which
                // lands here too, so only a locked item asks for an unlock.
                if (isChecked && !activityItem.realmGet$unlocked()) {
                    tryUnlockActivity();
                }
                else {
                    // An unlock can't be undone, so the switch is turned back on
                    switcher.setChecked(true);
                    updateLayout();
                }
            }
        });
        updateLayout();
    }

    private void tryUnlockActivity() {
        // The switch is disabled while the request is out so it can't start a second unlock; both
        // outcomes enable it again.
        switcher.setEnabled(false);
        // This is read before the request, so the failure message shows the reset time as it was
        // when the unlock was tried.
        String unlockTime = currentUser.getUnlockResetTime();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        currentUser.unlockActivity(activityItem, new UnlockActivityCallback() {
            @Override
            public void onFailure(String status) {
                switcher.setEnabled(true);
                dialogBuilder.setTitle("Unlock Person");
                dialogBuilder.setMessage("You’ll get another unlock in " + unlockTime +
                        " or upgrade to premium for unlimited unlocks.");
                dialogBuilder.setPositiveButton("Ok", null);
                dialogBuilder.setIcon(R.drawable.ic_simple_hearth);
                AlertDialog internalDialog = dialogBuilder.create();
                internalDialog.show();
                LikeManager.centerDialog(internalDialog, getContext());

                // Puts the switch back in line with the item, which is still locked.
                updateLayout();
            }

            @Override
            public void onSuccess(NotificationItem activity) {
                switcher.setEnabled(true);
                // Keeps the item from the result, whose unlocked flag now drives the switch and
                // the photo.
                activityItem = activity;
                updateLayout();
                if (callback != null) {
                    callback.onSuccess(activity);
                }
            }
        });
    }

    private void updateLayout() {
        if (activityItem != null) {
            // Changing the checked state here fires the switch listener, which is already set by
            // the time onCreate calls this.
            switcher.setChecked(activityItem.realmGet$unlocked());
        }

        CircleImageView imageView = (CircleImageView) this.findViewById(R.id.avatar_imageView);
        // A null item, or a null or empty photo string, shows the placeholder instead.
        if (activityItem != null && activityItem.realmGet$photo()!=null && activityItem.realmGet$photo().length()>0) {
            if (currentUser.premium) {
                Picasso.with(getContext()).load(activityItem.realmGet$photo()).fit().
                        centerCrop().placeholder(R.drawable.placeholder_avatar_small).
                        fit().centerCrop().noFade().into(imageView);
            }
            else
            if (activityItem.realmGet$unlocked()) {
                Picasso.with(getContext()).load(activityItem.realmGet$photo()).fit().
                        centerCrop().placeholder(R.drawable.placeholder_avatar_small).
                        fit().centerCrop().noFade().into(imageView);
            }
            else {
                // For non-premium users, locked items load with a blur of radius 50, hiding the
                // face until the item is unlocked.
                Picasso.with(getContext()).load(activityItem.realmGet$photo()).fit().centerCrop().
                        transform(new BlurTransformation(getContext(), 50)).
                        placeholder(R.drawable.placeholder_avatar_small).fit().centerCrop().noFade().
                        into(imageView);
            }
        }
        else {
            imageView.setImageResource(R.drawable.placeholder_avatar_small);
        }
    }
}
