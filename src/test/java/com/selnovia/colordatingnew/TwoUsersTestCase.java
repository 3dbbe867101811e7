/*
 * Base for tests where two users like and write to each other. open saves the given user as the
 * local profile before launching, so the activity runs as that user; drawer and chat build on it
 * to reach a tab or a conversation. like, fromServer and message wait for or create server state.
 * row, text and tap read and click ListView rows once their views have been made.
 */
package com.selnovia.colordatingnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Helpers for tests where users like and write each other. */
public abstract class TwoUsersTestCase extends AppTestCase {
    <T extends Activity> T open(Class<T> type, Intent intent, CurrentUser as) {
        as.saveLocalProfile();
        return launch(type, intent).get();
    }

    Drawer drawer(CurrentUser as, int tab) {
        Drawer drawer = open(Drawer.class, null, as);
        drawer.findViewById(tab).performClick();
        waitFor(() -> true);
        return drawer;
    }

    static Fragment tab(Drawer drawer, int tab) {
        // Tab fragments are found by a tag equal to the tab's view id written as a string.
        return drawer.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    ChatMessages chat(CurrentUser as, CurrentUser partner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessages.class)
                .putExtra("userId", partner.userId).putExtra("firstName", partner.firstName);
        return open(ChatMessages.class, intent, as);
    }

    static ChatMessages.ChatMessageAdapter messages(ChatMessages chat) {
        return (ChatMessages.ChatMessageAdapter) ((ListView) chat.findViewById(R.id.listView)).getAdapter();
    }

    static JSONObject like(CurrentUser from, CurrentUser to) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        from.swipeLike(to.userId, answer::set);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** What the server answered to a call that first hands its callback the cached list. */
    static <T> T fromServer(Consumer<Consumer<T>> call) {
        List<T> calls = new ArrayList<>();
        call.accept(calls::add);
        // The callback's first call gives the cached list and its second the server's answer, so
        // the second element is the one returned.
        waitFor(() -> calls.size() == 2);
        return calls.get(1);
    }

    /** The partner's phone writing: a message stored on the server before this returns. */
    static void message(CurrentUser from, CurrentUser to, String text) throws Exception {
        // Writes straight to the server over HTTP, without going through the app; URL-encoding
        // keeps spaces and '&' in the text intact.
        try (InputStream in = new URL(Global.domain + "/users/" + from.userId + "/message?partner_id=" + to.userId
                + "&message=" + URLEncoder.encode(text, "UTF-8")).openStream()) {
            // Reading the whole body means the request has finished on the server before the
            // method returns.
            in.readAllBytes();
        }
    }

    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        // Child views are indexed from the first visible row: position 5 with first visible 3
        // gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // The position is passed as both the row position and the item id.
        list.performItemClick(row(list, position), position, position);
        waitFor(() -> true);
    }
}
