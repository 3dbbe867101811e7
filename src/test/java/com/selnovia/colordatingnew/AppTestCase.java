package com.selnovia.colordatingnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/**
 * Runs the app in Robolectric against the server replacement from stubs/, started in-process on a
 * free port, with Global.domain pointed at it. The screens and upgrade dialogs a test opens are
 * closed after it, as when the user leaves them, so their timers stop with the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResponderHandler.class, instrumentedPackages = "com.loopj.android.http")
public abstract class AppTestCase {
    private static ApiServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        Global.domain = "http://127.0.0.1:" + server.port();
    }

    @After
    public void closeScreens() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpgradeDialog) {
                ((UpgradeDialog) dialog).customDismiss();
            }
        }
        for (ActivityController<?> c : opened) {
            c.close();
        }
        opened.clear();
    }

    /** Starts a screen as the app does; closeScreens closes it after the test. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup();
    }

    /** Runs the main looper until the condition holds, as server answers arrive on it. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new user up through the app's own code and makes it the signed-in user. */
    static CurrentUser signUp(String firstName, int myGender, int seekingGender) {
        CurrentUser user = CurrentUser.getCurrentUser(RuntimeEnvironment.getApplication());
        user.myGender = new java.util.ArrayList<>(java.util.Arrays.asList(new Gender(myGender)));
        user.seekingGender = new java.util.ArrayList<>(java.util.Arrays.asList(new Gender(seekingGender)));
        user.myRace = new java.util.ArrayList<>(java.util.Arrays.asList(new Race(2)));
        user.seekingRace = new java.util.ArrayList<>(java.util.Arrays.asList(new Race(2)));
        final AtomicReference<CurrentUser> created = new AtomicReference<>();
        user.createUserOnServer(firstName, firstName.toLowerCase() + System.nanoTime() + "@example.com", "secret", 30,
                new UserCreateCallback() {
                    @Override
                    public void onSuccess(CurrentUser currentUser) {
                        created.set(currentUser);
                    }

                    @Override
                    public void onFailure(org.json.JSONObject response) {
                        throw new AssertionError(String.valueOf(response));
                    }
                });
        waitFor(() -> created.get() != null);
        return created.get();
    }

    /** The user as the server has it now, read through the app's own queryProfile. */
    static User onServer(String userId) {
        User user = new User(userId);
        AtomicBoolean done = new AtomicBoolean();
        user.queryProfile(u -> done.set(true));
        waitFor(done::get);
        return user;
    }

    /** Upgrades the user on the server and reads the premium account back into the saved profile. */
    static CurrentUser premium(CurrentUser user) {
        AtomicBoolean done = new AtomicBoolean();
        user.upgradeAccount(1, () -> done.set(true));
        waitFor(done::get);
        done.set(false);
        user.syncDownProfile(u -> done.set(true));
        waitFor(done::get);
        return user;
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The controller launch made for this screen, to take it through pause, stop and restart. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) opened.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }
}
