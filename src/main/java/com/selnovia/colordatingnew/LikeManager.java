/*
 * Offers ways to earn more likes or to upgrade: a Facebook link share, a store review prompt, a
 * tweet prompt, a server task registration and a full-screen upgrade dialog. Each prompt reports
 * through an optional LikeManagerCallback. onSuccess fires once the outside step has started, and
 * onCancel fires on a cancel or a share error. The share path keeps its ShareDialog and a
 * CallbackManager in fields. callbackManager is public so a host can pass activity results to it,
 * which the Facebook SDK needs before it delivers share results. registerTask runs the task
 * registration and then a profile download before it reports success.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;

public class LikeManager {

    private Context context;
    /**
     * Set by either non-private showFBShare overload; the private overload does nothing while this
     * is null.
     */
    private ShareDialog shareDialog;
    /**
     * Replaced on every share, so activity results have to go to the latest instance.
     */
    public CallbackManager callbackManager;
    /**
     * Holds the last dialog opened by showUpgradeActivity so the next call can dismiss it.
     */
    public UpgradeDialog upgradeDialog;

    public LikeManager(Context context) {
        this.context = context;
    }

    /**
     * When link content cannot be shown, the call returns quietly and the callback is never
     * invoked.
     */
    void showFBShare(FragmentActivity activity, final LikeManagerCallback callback) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The SDK is initialized with the manager's own context, not with the activity passed
            // in.
            FacebookSdk.sdkInitialize(context);
            shareDialog = new ShareDialog(activity);
            showFBShare(callback);
        }
    }

    /**
     * Fragment variant: the ShareDialog is bound to the fragment instead of an activity.
     */
    void showFBShare(Fragment fragment, final LikeManagerCallback callback) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            FacebookSdk.sdkInitialize(context);
            shareDialog = new ShareDialog(fragment);
            showFBShare(callback);
        }
    }

    /**
     * Builds a fresh CallbackManager, registers the result callback on it and only then shows the
     * dialog, so the callback is in place before any result arrives.
     */
    private void showFBShare(final LikeManagerCallback callback) {
        if (shareDialog != null) {
            callbackManager = CallbackManager.Factory.create();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle("Color Dating")
                    .setContentDescription(
                            "Match with people of different ethnicities.")
                    .setContentUrl(Uri.parse("https://www.app-site.example"))
                                    .setQuote("Tinder for different races. Check it out!")
                    .build();

            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {

                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if(callback != null){
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if(callback != null){
                                callback.onCancel();
                            }
                        }

                        // Errors are reported as onCancel, so callers cannot tell an error from a
                        // cancel.
                        @Override
                        public void onError(FacebookException error) {
                            if(callback != null){
                                callback.onCancel();
                            }
                        }
                    });

            shareDialog.show(content);
        }
    }

    /**
     * Review tracks the Review event and then opens this package's store page, reporting onSuccess
     * once the store activity starts. If no app handles market links, the exception is swallowed
     * and the callback gets neither call, although the event was already tracked.
     */
    void showAskReview(final LikeManagerCallback callback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("Review Color Dating")
                .setMessage("Help review our app 5 stars and get 40 more likes every day for free. You’ll get 5 fresh likes every 3 hours.")
                .setPositiveButton("Review", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MixpanelWrapper mixpanelWrapper = new MixpanelWrapper(context);
                        mixpanelWrapper.trackOutOfLikes(OutOfLikesAction.Review);

                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(myAppLinkToMarket);
                            if(callback != null){
                                callback.onSuccess();
                            }
                        } catch (ActivityNotFoundException e) {
                        }
                    }

                })



                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(callback != null){
                            callback.onCancel();
                        }
                    }
                })
                .setIcon(R.drawable.ic_simple_hearth)
                .create();
        // centerDialog runs after show because an AlertDialog's buttons exist only once it is
        // shown; before that, getButton returns null.
        alertDialog.show();
        centerDialog(alertDialog, context);
    }

    /**
     * Tweet builds a post with text and a link and reports onSuccess once the composer is shown.
     * Any exception, such as a malformed URL, skips the callback.
     */
    void showTweetCompose(final LikeManagerCallback callback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("Tweet About Color Dating")
                .setMessage("Tweet about Color Dating and get 80 more likes every day for free. You’ll get 10 fresh likes every 3 hours.")
                .setPositiveButton("Tweet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String urlString = "http://www.app-site.example";
                            URL url = new URL(urlString);
                            TweetComposer.Builder builder = new TweetComposer.Builder(context)
                                    .text("Tinder for different races. Check it out! @ExampleApp")
                                    .url(url);
                            builder.show();
                            if(callback != null){
                                callback.onSuccess();
                            }
                        } catch (Exception e) {

                        }

                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(callback != null){
                            callback.onCancel();
                        }
                    }
                })
                .setIcon(R.drawable.ic_simple_hearth)
                .create();
        alertDialog.show();
        centerDialog(alertDialog, context);
    }

    /**
     * Success is reported only after both the task registration and the profile download answer.
     * No failure path reaches the callback.
     */
    void registerTask(String task,final CurrentUser user, final LikeManagerCallback callback) {
        user.registerTask(task,new Callback() {
            @Override
            public void onSuccess() {
                user.syncDownProfile(new ProfileCallback() {
                    @Override
                    public void onSuccess(User myUser) {
                        if(callback != null){
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Dismisses any previous upgrade dialog so only one is kept in the field.
     */
    void showUpgradeActivity(CurrentUser currentUser, Activity activity) {
        if(upgradeDialog != null){
            upgradeDialog.dismiss();
        }
        // The dialog is owned by the given activity, not by the manager's context.
        upgradeDialog = new UpgradeDialog(activity);
        Window dialogWindow = upgradeDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogWindow.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces the copied window flags with only the dim flag, and the dim
        // amount stays as copied from the window.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        upgradeDialog.getWindow().setWindowAnimations(R.style.PopIn_Window);
        upgradeDialog.getWindow().setAttributes(lp);
        upgradeDialog.show();
    }

    /**
     * Centers each existing button inside its LinearLayout parent and skips any button that is
     * null. Any failure, such as params that are not LinearLayout.LayoutParams, is ignored and the
     * buttons keep their layout.
     */
    static void centerDialog(AlertDialog dialog, final Context context) {
        try {
            Button btnPositive= dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            if (btnPositive != null) {
                LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                positiveButtonLL.gravity = Gravity.CENTER;
                btnPositive.setLayoutParams(positiveButtonLL);
            }
            if (btnNegative != null) {
                LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
                negativeButtonLL.gravity = Gravity.CENTER;
                btnNegative.setLayoutParams(negativeButtonLL);
            }
            if (btnNeutral != null) {
                LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) btnNeutral.getLayoutParams();
                neutralButtonLL.gravity = Gravity.CENTER;
                btnNeutral.setLayoutParams(neutralButtonLL);
            }
        }catch (Exception e){

        }
    }


}
