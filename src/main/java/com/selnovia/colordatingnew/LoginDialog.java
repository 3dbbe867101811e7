/*
 * Full-screen email and password sign-in dialog that reports its outcome through a
 * LoginDialogCallback. The static dialog field tracks at most one dialog: showLoginDialog
 * dismisses any earlier one before it builds and shows a new one. Cancel, back and a successful
 * sign-in all dismiss the dialog and clear that field. Sign-in validates the fields, shows a
 * progress dialog and calls signInUserOnServer. On failure the progress is hidden, a toast may
 * show, and the dialog stays open for another try.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class LoginDialog extends Dialog {

    private Activity mActivity;
    /**
     * Shared by all instances; hideLoginDialog dismisses whatever dialog this points at.
     */
    private static LoginDialog dialog;
    private EditText editTextPassword;
    private EditText editTextEmail;
    private ProgressManager progressManager;
    private LoginDialogCallback callback;

    public LoginDialog(Activity activity, LoginDialogCallback callback) {
        super(activity);
        mActivity = activity;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.PopIn_Window;
        getWindow().setDimAmount(.8f);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.login_dialog);

        progressManager = new ProgressManager(getContext());

        editTextPassword = (EditText) findViewById(R.id.editText_password);
        editTextEmail = (EditText) findViewById(R.id.editText_email);
        TextView textViewSignIn = (TextView) findViewById(R.id.textview_login);

        TextView textViewCancel = (TextView) findViewById(R.id.textview_cancel);
        textViewCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onCancel();
                }
                hideLoginDialog();
            }
        });

        textViewSignIn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here, and the only feedback is the toast from
                // validateInputdata.
                if (validateInputdata(  )) {

                    progressManager.showProgressDial("Login in...")  ;
                    // Read all input values
                    String email  = editTextEmail.getText().toString() ;
                    String password  = editTextPassword.getText().toString()  ;
                    final CurrentUser currentUser = CurrentUser.getCurrentUser(getContext());
                    if(currentUser != null){
                        // Success hides the progress, reports onSuccess and then dismisses the
                        // dialog.
                        currentUser.signInUserOnServer(email, password, new LoginCreateCallback() {
                            @Override
                            public void onSuccess(CurrentUser currentUser) {
                                progressManager.hideProgressDial();
                                if(callback != null){
                                    callback.onSuccess();
                                }
                                hideLoginDialog();
                            }

                            @Override
                            public void onFailure(JSONObject errorResponse) {
                                try{
                                    progressManager.hideProgressDial();
                                    // A null errorResponse hides the progress but shows no
                                    // message. A missing "error" key shows the general message.
                                    if(errorResponse != null){
                                        String error = errorResponse.optString("error", null);
                                        Toast.makeText(getContext(), error != null? error : "Make sure you passed correct email and password.", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){

                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Checks in order and stops at the first failure, so only one prompt shows: empty email, empty
     * password, then a password under 6 characters. For example, "abc12" fails at 5 characters and
     * "abc123" passes. The email format is not checked.
     */
    private boolean validateInputdata() {
        String email  = editTextEmail.getText().toString() ;
        String password  = editTextPassword.getText().toString()  ;
        boolean valid = false ;
        if (email.isEmpty() ) {
            showValidationPrompt("Validate your Email Address field.")  ;
        }else if (password.isEmpty()){
            showValidationPrompt ("Validate your Password field.");
        }else if (password.length() < 6) {
            showValidationPrompt ("Password must have at least 6 chars.");
        }else {
            valid = true ;
        }
        return valid ;
    }

    private void showValidationPrompt(String message) {
        // The toast uses the owning activity rather than the dialog's context.
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // If the dialog is cancelable, super cancels it. The callback then gets onCancel and
        // hideLoginDialog clears the static reference.
        super.onBackPressed();
        if(callback != null){
            callback.onCancel();
        }
        hideLoginDialog();
    }

    /**
     * Any tracked dialog is dismissed first. The window params are set before show, so the dialog
     * opens full-screen and dimmed with the PopIn animation.
     */
    public static void showLoginDialog(Activity activity, LoginDialogCallback callback){
        hideLoginDialog();
        dialog = new LoginDialog(activity, callback);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Assigning flags replaces all copied flags with the dim flag alone.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setWindowAnimations(R.style.PopIn_Window);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Dismisses, then clears the reference so the next show builds a new dialog.
     */
    private static void hideLoginDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
