package com.selnovia.colordatingnew;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main screen Onboard opens: the toolbar and the tabs Cards (Swipe), Matches, Activity (the
 * activity feed and the likes), Chat and Settings. A tab's fragment is made the first time it is
 * shown; showing it again refreshes it.
 */
public class Drawer extends AppCompatActivity implements View.OnClickListener {

    private Fragment current;
    private TextView chatBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        chatBadge = (TextView) findViewById(R.id.chat_badge);
        chatBadge.setVisibility(View.GONE);
        int[] tabs = {R.id.tab_cards, R.id.tab_matches, R.id.tab_activity, R.id.tab_chat, R.id.tab_settings};
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(this);
        }
        showTab(R.id.tab_cards);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        showTab(view.getId());
    }

    public void showTab(int tabId) {
        current = showTab(getSupportFragmentManager(), R.id.tab_content, current, tabId, newTab(tabId));
        Style.setupToolbarTitle(this, ((TextView) findViewById(tabId)).getText().toString());
    }

    /**
     * Hides the current tab and shows the one whose button has this id: its fragment, tagged with
     * that id, is added the first time (the given new one) and refreshed after.
     */
    static Fragment showTab(FragmentManager manager, int containerId, Fragment current, int tabId, Fragment newTab) {
        String tag = String.valueOf(tabId);
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment == null) {
            fragment = newTab;
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.show(fragment);
            refresh(fragment);
        }
        transaction.commit();
        return fragment;
    }

    private Fragment newTab(int tabId) {
        if (tabId == R.id.tab_matches) return new MatchFragment();
        if (tabId == R.id.tab_activity) return new NotificationsFragment();
        if (tabId == R.id.tab_chat) return new ChatFragment();
        if (tabId == R.id.tab_settings) return new SettingsFragment();
        return new Swipe();
    }

    static void refresh(Fragment fragment) {
        if (fragment instanceof MatchFragment) ((MatchFragment) fragment).refresh();
        if (fragment instanceof ChatFragment) ((ChatFragment) fragment).refresh();
        if (fragment instanceof ActivityFragment) ((ActivityFragment) fragment).refresh();
        if (fragment instanceof LikeFragment) ((LikeFragment) fragment).refresh();
        if (fragment instanceof NotificationsFragment) ((NotificationsFragment) fragment).refresh();
    }

    /**
     * Refreshes the signed-in user from the server and shows the chat badge when a message is
     * unread.
     */
    public void loadProfile() {
        CurrentUser user = CurrentUser.getCurrentUser(this);
        if (!user.isLoggedIn()) {
            return;
        }
        user.syncDownProfile(null);
        user.hasUnreadMessages(new UnreadMessagesCallback() {
            @Override
            public void onSuccess(boolean unreadMessagesExist) {
                chatBadge.setVisibility(unreadMessagesExist ? View.VISIBLE : View.GONE);
            }
        });
    }
}
