/*
 * Collects first name, email, password, age, race and gender in a full-screen dialog and creates
 * an account through CurrentUser.createUserOnServer. showRegisterDialog builds and shows the
 * instance, and onCreate wires up the views. The sign-in listener runs validateInputdata and then
 * the server call. Success, the cancel link and the back key each notify the
 * RegisterDialogCallback and then call hideRegisterDialog, which dismisses whatever dialog the
 * static field holds. Race and gender picks are written to CurrentUser and saved locally as soon
 * as they are made, whether or not an account is later created.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Full-screen sign-up dialog. The static field tracks the last one shown, so the static helpers
 * and the listeners can dismiss it.
 */
public class RegisterDialog extends Dialog {
    private static RegisterDialog dialog;

    /**
     * Used only as the context for validation toasts; the callback may be null, and every use
     * checks for that.
     */
    private Activity mActivity;
    private RegisterDialogCallback callback;

    private CurrentUser currentUser;
    private ProgressManager progressManager;

    private SeekBar seekBarAge;
    private EditText editTextFirstName;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private TextView textViewAge;
    private TextView textViewRace;
    private TextView textViewGender;

    public RegisterDialog(Activity activity, RegisterDialogCallback callback) {
        super(activity);

        mActivity = activity;
        this.callback = callback;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().getAttributes().windowAnimations = R.style.PopIn_Window;
        this.getWindow().setDimAmount(0.8f);

        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_dialog);

        currentUser = CurrentUser.getCurrentUser(getContext());
        progressManager = new ProgressManager(getContext());

        seekBarAge = (SeekBar) findViewById(R.id.seekBar_age);
        editTextFirstName = (EditText) findViewById(R.id.editText_firstName);
        editTextEmail = (EditText) findViewById(R.id.editText_email);
        editTextPassword = (EditText) findViewById(R.id.editText_password);

        textViewAge = (TextView) findViewById(R.id.textview_age);
        textViewRace = (TextView) findViewById(R.id.textview_race);
        textViewGender = (TextView) findViewById(R.id.textview_gender);

        // Shows any race and gender already stored on the user; a null list leaves the layout's
        // default text.
        buildTextForTextView(textViewRace, currentUser.myRace);
        buildTextForTextView(textViewGender, currentUser.myGender);

        textViewRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picker picker = new Picker();
                picker.showRacePicker(getContext(), currentUser.myRace, new RacePickerCallback() {
                    @Override
                    public void onSuccess(ArrayList<Race> value) {
                        buildTextForTextView(textViewRace, value);
                        // The pick is kept and saved locally at once, so it survives even if
                        // registration is cancelled.
                        currentUser.myRace = value;
                        currentUser.saveLocalProfile();
                    }
                });
            }
        });
        textViewGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picker picker = new Picker();
                picker.showGenderPicker(getContext(), currentUser.myGender, true, new GenderPickerCallback() {
                    @Override
                    public void onSuccess(ArrayList<Gender> value) {
                        buildTextForTextView(textViewGender, value);
                        currentUser.myGender = value;
                        currentUser.saveLocalProfile();
                    }
                });
            }
        });

        // Placeholder label only; the updateAgeBar call below replaces it with the real starting
        // age.
        textViewAge.setText("Age: " + CurrentUser.MIN_AGE);
        seekBarAge.getProgressDrawable().setColorFilter(Color.parseColor("#ec605f"), PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBarAge.getThumb().setColorFilter(Color.parseColor("#ec605f"), PorterDuff.Mode.SRC_IN);
        }
        // Progress is an offset from MIN_AGE, so the bar spans 0 to MAX_AGE - MIN_AGE and maps to
        // ages MIN_AGE to MAX_AGE. An offset of 4 starts at MIN_AGE + 4, for example 22 if MIN_AGE
        // were 18. setMax afterwards lowers the progress if the range is shorter than 4.
        seekBarAge.setProgress(4);
        seekBarAge.setMax(CurrentUser.MAX_AGE - CurrentUser.MIN_AGE);
        seekBarAge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAgeBar(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // setProgress ran before the listener was attached, so the label is synced by hand here.
        updateAgeBar(seekBarAge.getProgress());

        TextView textViewSignIn = (TextView) findViewById(R.id.textview_login);
        TextView textViewCancel = (TextView) findViewById(R.id.textview_cancel);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                }
                RegisterDialog.hideRegisterDialog();
            }
        });
        textViewSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On failure validateInputdata has already shown its own toast, so the dialog
                // simply stays open.
                if (validateInputdata()) {
                    progressManager.showProgressDial("Creating account");

                    final String firstName = editTextFirstName.getText().toString();
                    final String email = editTextEmail.getText().toString();
                    final String password = editTextPassword.getText().toString();
                    // Turns the bar offset back into an age, with the same mapping as
                    // updateAgeBar.
                    final int age = (seekBarAge.getProgress() + CurrentUser.MIN_AGE);
                    currentUser.createUserOnServer(firstName, email, password, age, new UserCreateCallback() {
                        @Override
                        public void onSuccess(CurrentUser aCurrentUser) {
                            // The spinner is hidden before the callback runs, so the caller starts
                            // from a screen without a progress dialog.
                            progressManager.hideProgressDial();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            RegisterDialog.hideRegisterDialog();
                        }

                        @Override
                        public void onFailure(JSONObject error) {
                            try {
                                progressManager.hideProgressDial();
                                // With a null error the spinner closes but no message appears, and
                                // the dialog stays open for another try.
                                if (error == null) {
                                    return;
                                }
                                // Without an "error" field the general message is shown.
                                String errorDescription = error.optString("error", null);

                                Toast.makeText(getContext(), errorDescription == null ? "Something gone wrong, please try again.." : errorDescription, Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Example: progress 0 shows "Age: " followed by MIN_AGE; progress 10 shows MIN_AGE + 10.
     */
    private void updateAgeBar(int progress) {
        int age = progress + CurrentUser.MIN_AGE;
        textViewAge.setText("Age: " + age);
    }

    /**
     * Joins each element's toString with ", ", so a list of two items A and B becomes "A, B". An
     * empty list clears the text, and null leaves it unchanged.
     */
    private void buildTextForTextView(TextView aTextView, ArrayList values) {
        if (values != null) {
            StringBuilder strBuilder = new StringBuilder();
            String delim = "";
            for (Object i : values) {
                strBuilder.append(delim).append(i.toString());
                delim = ", ";
            }
            aTextView.setText(strBuilder);
        }
    }
    /**
     * Checks run in a fixed order, and only the first failing one shows a toast. The order is
     * name, empty email, email format, empty password, then length. A 5-character password such as
     * "abc12" fails the length check. Returns true only when every check passes.
     */
    private boolean validateInputdata() {
        boolean allclear = false;
        String firstName = editTextFirstName.getText().toString();
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();

        if ((firstName != null) && (email != null) && (password != null)) {
            if (firstName.isEmpty()) {
                showValidationPrompt("Validate your First Name field.");
            } else if (email.isEmpty()) {
                showValidationPrompt("Validate your Email Address field.");
            } else if (!emailValidator(email)) {
                showValidationPrompt("Validate your Email Address.");
            } else if (password.isEmpty()) {
                showValidationPrompt("Validate your Password field.");
            } else if (password.length() < 6) {
                showValidationPrompt("Password must have at least 6 chars.");
            } else {
                allclear = true;
            }
        } else {
            showValidationPrompt("Fill out all input fields.");
        }
        return allclear;
    }
    private void showValidationPrompt(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * super dismisses this dialog; the static hide then also clears the stored reference so it no
     * longer holds the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (callback != null) {
            callback.onCancel();
        }
        RegisterDialog.hideRegisterDialog();
    }

    private boolean emailValidator(String mailAddress) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mailAddress);
        return matcher.matches();
    }
    /**
     * Dismisses any dialog shown earlier before replacing the static reference, so only the newest
     * one is tracked.
     */
    public static void showRegisterDialog(Activity activity, RegisterDialogCallback callback) {
        RegisterDialog.hideRegisterDialog();

        dialog = new RegisterDialog(activity, callback);
        // Copies the window's current attributes and then forces full screen. Assigning flags
        // outright replaces every copied flag with FLAG_DIM_BEHIND alone.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setWindowAnimations(R.style.PopIn_Window);
        dialog.getWindow().setAttributes(lp);
        // show() is what triggers onCreate, so the views exist only after this call.
        dialog.show();
    }
    /**
     * Does nothing when no dialog has been shown yet. The dismissed dialog is let go, so it keeps
     * no activity alive.
     */
    private static void hideRegisterDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
