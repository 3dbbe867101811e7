/*
 * A full-screen, dimmed dialog that offers sign-in, sign-up and Facebook login, and reports the
 * choice through a LoginPopupDialogCallback. The static dialog field holds at most one instance:
 * showLoginPopupDialog dismisses any earlier one before it builds a new one. Sign-in and sign-up
 * open further dialogs; their success reports success and closes this popup, while their cancel
 * reports cancel but leaves it open. The Facebook choice and the back key both close the popup
 * after reporting.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class LoginPopupDialog extends Dialog {

    private Activity mActivity;
    private LoginPopupDialogCallback callback;

    /**
     * The single popup that is shown; replaced by each showLoginPopupDialog and cleared by
     * hideLoginPopupDialog.
     */
    private static LoginPopupDialog dialog;

    private CurrentUser currentUser;

    private TextView textViewSignIn, textViewSignUp, textViewLogin;

    public LoginPopupDialog(Activity activity, LoginPopupDialogCallback loginPopupDialogCallback) {
        super(activity);
        this.mActivity = activity;
        this.callback = loginPopupDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same animation style is set again in showLoginPopupDialog before the dialog is
        // shown.
        getWindow().getAttributes().windowAnimations = R.style.PopIn_Window;
        getWindow().setDimAmount(0.8f);

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_popup_dialog);

        textViewSignIn = (TextView) findViewById(R.id.textview_sign_in);
        textViewSignUp = (TextView) findViewById(R.id.textview_sign_up);
        textViewLogin = (TextView) findViewById(R.id.textview_login);

        textViewSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.showLoginDialog(mActivity, new LoginDialogCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        hideLoginPopupDialog();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled sign-in reports cancel, yet the popup stays open so the user
                        // can pick another option.
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        });

        textViewSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterDialog.showRegisterDialog(mActivity, new RegisterDialogCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        hideLoginPopupDialog();
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        });

        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the click does nothing and the popup stays open.
                if (callback != null) {
                    callback.onFbLogin();
                    hideLoginPopupDialog();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The default handling dismisses the dialog; hideLoginPopupDialog then also clears the
        // static reference.
        super.onBackPressed();
        if (callback != null) {
            callback.onCancel();
        }

        hideLoginPopupDialog();
    }

    public static void showLoginPopupDialog(Activity activity, LoginPopupDialogCallback loginPopupDialogCallback) {
        // Dismisses any popup already shown, so the static field never points at more than one
        // popup.
        hideLoginPopupDialog();
        dialog = new LoginPopupDialog(activity, loginPopupDialogCallback);

        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        // Existing attributes are copied first; assigning flags afterwards replaces all the copied
        // flags with FLAG_DIM_BEHIND alone.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setWindowAnimations(R.style.PopIn_Window);

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private static void hideLoginPopupDialog() {
        // Does nothing when no popup is held, so it can be called twice in a row.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
