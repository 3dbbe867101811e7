/*
 * Settings screen that shows the current user's notification choices and distance unit in its
 * controls, then writes changes back. Each notification switch is tied to a string code, which
 * switchNotification adds to or removes from the user's notificationSettings list before syncing
 * the profile. Log-out and account deletion both go through a confirmation dialog and end in
 * logoutUser, which closes the screen and notifies the static logoutCallback. The unit dialog
 * saves its choice through UnitLocale and relabels the unit button. onStart and onStop bracket an
 * app-indexing view action around the client connection.
 */
package com.selnovia.colordatingnew;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class AppSettings extends AppCompatActivity {

    private TextView disableButton;
    private TextView logoutButton;
    private TextView feedbackButton;
    private TextView unitButton;
    /**
     * Static, so it can be assigned without a reference to this activity instance; logoutUser
     * calls it only when it is non-null, after this screen has been finished.
     */
    public static UserLogoutCallback logoutCallback;
    private Switch switchNewMatch;
    private Switch switchMessages;
    private Switch switchNewLikes;
    private Switch switchWho;
    /**
     * App-indexing client: built at the end of onCreate, connected in onStart and disconnected in
     * onStop, so it must exist before onStart runs.
     */
    private GoogleApiClient client;
    private ProgressManager progressManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_app_settings);
        Style.setupToolbarTitle(AppSettings.this, "App Settings", true);
        final AppSettings settings = this;
        // Fetched once and captured by every listener below, so all switch and account actions act
        // on this same object.
        final CurrentUser user = CurrentUser.getCurrentUser(this);
        progressManager = new ProgressManager(this);

        this.feedbackButton = (TextView)findViewById(R.id.button_feedback);
        this.logoutButton = (TextView) findViewById(R.id.button_log_out);
        this.disableButton = (TextView) findViewById(R.id.button_disbale_account);
        this.unitButton = (TextView) findViewById(R.id.button_units);
        this.switchNewMatch = (Switch) findViewById(R.id.switch_new_match);
        this.switchMessages = (Switch) findViewById(R.id.switch_messages);
        this.switchNewLikes = (Switch) findViewById(R.id.switch_new_likes);
        this.switchWho = (Switch) findViewById(R.id.switch_who);

        // Initial checked states are set before the listeners below are attached, so filling them
        // in does not call switchNotification or sync the profile.
        updateSwitchers();
        updateUnit();

        switchNewMatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch owns one fixed code, and updateSwitchers reads the same code for it,
                // so the two places must stay paired or a switch would show one setting and change
                // another.
                switchNotification("5", isChecked, user);
            }
        });

        switchWho.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchNotification("1", isChecked, user);
            }
        });

        switchMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchNotification("4", isChecked, user);
            }
        });

        switchNewLikes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchNotification("3", isChecked, user);
            }
        });

        // Cancelling a confirmation with back or a tap outside it hides the progress dialog, as
        // its No button does.
        final DialogInterface.OnCancelListener hideProgressOnCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressManager.hideProgressDial();
            }
        };

        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog stays up behind the confirmation. The Yes and No handlers
                // and a cancel hide it.
                progressManager.showProgressDial("Processing");
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Logout runs first and the progress dialog is hidden afterwards,
                                // still inside the same click handler.
                                logoutUser(user);
                                progressManager.hideProgressDial();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                progressManager.hideProgressDial();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(settings);
                builder.setTitle("Log out");
                builder.setIcon(R.drawable.ic_simple_hearth);
                builder.setOnCancelListener(hideProgressOnCancel);
                builder.setMessage("Are you sure to Log Out?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
            }
        });

        this.disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressManager.showProgressDial("Processing");
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Account removal reports back through a callback, and only its
                                // success path is handled, so logout and hiding the progress
                                // dialog happen only once the account is gone.
                                user.destroyAccount(new DestroyCallback() {
                                    @Override
                                    public void onSuccess() {
                                        logoutUser(user);
                                        progressManager.hideProgressDial();
                                    }
                                });
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                progressManager.hideProgressDial();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(settings);
                builder.setTitle("Delete Account");
                builder.setIcon(R.drawable.ic_simple_hearth);
                builder.setOnCancelListener(hideProgressOnCancel);
                builder.setMessage("Are you sure to to Delete Color Dating account?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
            }
        });

        this.feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send intent is typed as an RFC 822 message so the chooser offers mail apps;
                // recipient and subject are prefilled and the body is empty.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Color Dating Feedback");
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    startActivity(Intent.createChooser(i, "Feedback"));
                } catch (ActivityNotFoundException ex) {
                    // When no app can take the intent, startActivity throws instead of opening
                    // anything, so a toast explains why nothing happened.
                    Toast.makeText(settings, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CharSequence[] items =
                    {
                        "Imperial (miles)",
                        "Metric (kilometers)"
                    };

                // The current unit's value is also the preselected item index, so the order of the
                // items array must match the Unit values.
                final int selectedItem = UnitLocale.getUnit().getValue();
                // One-element holder for the pending choice. It is final so the inner listeners
                // can share it, and it is seeded with the current unit so pressing OK without
                // tapping an item keeps that unit.
                final ArrayList<Unit> newSelections = new ArrayList<Unit>();
                newSelections.add(UnitLocale.getUnit());

                AlertDialog dialog =
                    new AlertDialog.Builder(settings)
                        .setTitle("Distance Unit")
                        .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                newSelections.clear();
                                // A tap only replaces the pending choice; nothing is saved until
                                // OK is pressed.
                                newSelections.add(which == Unit.Imperial.getValue() ? Unit.Imperial : Unit.Metric);
                            }
                        }).setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if (newSelections.size() == 0) {
                                    return;
                                }

                                // Saves the pending choice and relabels the button; Cancel and
                                // dismissal leave both unchanged.
                                UnitLocale.setUnit(newSelections.get(0));
                                updateUnit();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        })
                    .create();

                dialog.show();
            }
        });

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        switch (item.getItemId()) {
            // back button on top
            case android.R.id.home: {
                onBackPressed();
                ret = true;
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    private void updateSwitchers(){
        CurrentUser user = CurrentUser.getCurrentUser(this);
        // When the list is null, the switches keep the checked state from the layout.
        if (user.notificationSettings != null) {
            this.switchNewMatch.setChecked(user.notificationSettings.contains("5"));
            this.switchWho.setChecked(user.notificationSettings.contains("1"));
            this.switchMessages.setChecked(user.notificationSettings.contains("4"));
            this.switchNewLikes.setChecked(user.notificationSettings.contains("3"));
        }
    }

    private void updateUnit() {

        Unit unit = UnitLocale.getUnit();
        this.unitButton.setText(unit == Unit.Imperial ? "Imperial (miles)" : "Metric (kilometers)");
    }

    /**
     * Adds value when checked and removes it when unchecked, never storing it twice. For example,
     * checking the new-likes switch on a list holding "1" gives "1", "3". The profile is synced on
     * every call, even when the list is null and nothing changed.
     */
    private void switchNotification(String value, Boolean checked, CurrentUser user){
        if (user.notificationSettings != null) {
            if (checked) {
                if (!user.notificationSettings.contains(value)) {
                    user.notificationSettings.add(value);
                }
            } else {
                if (user.notificationSettings.contains(value)) {
                    user.notificationSettings.remove(value);
                }
            }
        }
        user.syncUpProfile();
    }

    /**
     * Logs out, finishes this screen, and then tells the registered callback, so whoever set it
     * can react to the logout.
     */
    private void logoutUser(CurrentUser user){
        user.logout();
        finish();
        if (logoutCallback != null) {
            logoutCallback.onSuccess();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Connects first, then starts the view action; onStop builds an identical action so that
        // its end call matches this start.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "AppSettings Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.selnovia.colordatingnew/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "AppSettings Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.selnovia.colordatingnew/http/host/path")
        );
        // Ends the action while the client is still connected, and only then disconnects.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
