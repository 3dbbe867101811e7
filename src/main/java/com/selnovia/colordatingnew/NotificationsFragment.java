/*
 * Switches between its two children through Drawer.showTab on the child fragment manager. Each
 * child is tagged with its button's id, added on first show and refreshed on later shows. current
 * holds the visible child, which refresh passes to Drawer.refresh.
 */
package com.selnovia.colordatingnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer's Activity tab: the parent of ActivityFragment (the activity feed) and LikeFragment
 * (who liked the user), one shown at a time.
 */
public class NotificationsFragment extends Fragment implements View.OnClickListener {

    private Fragment current;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        rootView.findViewById(R.id.tab_feed).setOnClickListener(this);
        rootView.findViewById(R.id.tab_likes).setOnClickListener(this);
        // Skipped on restore, when the child fragment manager brings back its own children.
        if (savedInstanceState == null) {
            showChild(R.id.tab_feed);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        showChild(view.getId());
    }

    private void showChild(int tabId) {
        // A new candidate is built on every call but is added only when no child has this tag; any
        // id but tab_likes gets ActivityFragment.
        current = Drawer.showTab(getChildFragmentManager(), R.id.child_content, current, tabId,
                tabId == R.id.tab_likes ? new LikeFragment() : new ActivityFragment());
    }

    public void refresh() {
        if (current != null) {
            Drawer.refresh(current);
        }
    }
}
