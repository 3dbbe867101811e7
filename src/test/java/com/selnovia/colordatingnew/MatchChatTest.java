/*
 * Checks matching and chat between two freshly signed-up accounts. The accounts like each other to
 * form a match, and the tests then read matches and activity feeds back from the server. They also
 * watch Drawer's matches and chat tabs move from their empty states to listing the match, and
 * drive ChatMessages through loading, polling, sending, copying and its menu. Screen checks use
 * waitFor because the screens fill from the server asynchronously, and switching to the cards tab
 * and back is used to make a tab load again.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.stream.Collectors;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MatchChatTest extends TwoUsersTestCase {

    private static String texts(ArrayList<NotificationItem> activities) {
        // Joins the notification texts with a pipe so a whole feed, in order, can be compared as
        // one string.
        return activities.stream().map(n -> n.text).collect(Collectors.joining("|"));
    }

    @Test
    public void likingEachOtherGivesAMatchAConversationAndActivitiesOnBothSides() {
        CurrentUser ann = signUp("Ann", 1, 0), bob = signUp("Bob", 0, 1);
        // The first like of the pair returns Normal, and the second, which makes the like mutual,
        // returns Matched.
        assertEquals(SwipeStatus.Normal.getValue(), like(ann, bob).optInt("status"));
        assertEquals(SwipeStatus.Matched.getValue(), like(bob, ann).optInt("status"));

        ArrayList<Match> annMatches = fromServer(c -> ann.matches(c::accept));
        assertEquals(1, annMatches.size());
        assertEquals(bob.userId, annMatches.get(0).userId);
        ArrayList<Match> bobMatches = fromServer(c -> bob.matches(c::accept));
        assertEquals(ann.userId, bobMatches.get(0).userId);

        ChatMessages annChat = chat(ann, bob);
        ((TextView) annChat.findViewById(R.id.textbox)).setText("Hi Bob & co");
        // The message contains an ampersand, so it must be sent, stored and shown without any
        // escaping.
        annChat.findViewById(R.id.btn_send).performClick();
        ChatMessages bobChat = chat(bob, ann);
        waitFor(() -> messages(bobChat).getCount() == 1);
        assertEquals("Hi Bob & co", messages(bobChat).getItem(0).getContent());
        // On the receiver's screen the message is not marked as its own.
        assertFalse(messages(bobChat).getItem(0).isMine());

        // Feeds list the newest item first. The receiver sees the message above the match, and
        // only the account liked before the match also gets the anonymous like, while the sender's
        // feed holds just the match.
        assertEquals("You matched with Bob!", texts(fromServer(c -> ann.fetchActivities(c::accept))));
        assertEquals("Ann sent you a message!|You matched with Ann!|Someone liked you",
                texts(fromServer(c -> bob.fetchActivities(c::accept))));
    }

    @Test
    public void matchesTabShowsTheEmptyStateThenTheServersMatchesAndATapOpensTheChat() {
        CurrentUser bob = signUp("Bob", 0, 1), ann = signUp("Ann", 1, 0);
        Drawer drawer = drawer(ann, R.id.tab_matches);
        MatchFragment matches = (MatchFragment) tab(drawer, R.id.tab_matches);
        // Before any likes, the tab must settle on its empty view with the content hidden.
        waitFor(() -> matches.empty.getVisibility() == View.VISIBLE && matches.content.getVisibility() == View.GONE);

        like(ann, bob);
        like(bob, ann);
        // Leaving the tab and coming back is what gets the matches tab to fetch again and find the
        // new match.
        drawer.findViewById(R.id.tab_cards).performClick();
        drawer.findViewById(R.id.tab_matches).performClick();
        ListView list = matches.getView().findViewById(R.id.all_list);
        waitFor(() -> list.getCount() == 1 && bob.userId.equals(((Match) list.getItemAtPosition(0)).userId));
        assertEquals(View.VISIBLE, matches.content.getVisibility());
        assertEquals(View.GONE, matches.empty.getVisibility());
        assertEquals("Bob", text(row(list, 0), R.id.txt_topic));
        // A match made moments earlier is described as just now.
        assertEquals("just now", text(row(list, 0), R.id.txt_desc));

        tap(list, 0);
        // Tapping a row starts ChatMessages for the matched user, whose id is passed in the userId
        // extra.
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(ChatMessages.class.getName(), next.getComponent().getClassName());
        assertEquals(bob.userId, next.getStringExtra("userId"));
    }

    @Test
    public void chatTabListsConversationsWithUnreadMarksAndTheBadgeAndATapOpensTheChat() throws Exception {
        CurrentUser bob = signUp("Bob", 0, 1), ann = signUp("Ann", 1, 0);
        like(ann, bob);
        like(bob, ann);
        Drawer drawer = drawer(ann, R.id.tab_chat);
        ChatFragment chats = (ChatFragment) tab(drawer, R.id.tab_chat);
        View badge = drawer.findViewById(R.id.chat_badge);
        // The cached empty list shows at once; the server's answer must be in before the message is
        // written, or it comes after the tab's refresh (which waits for a first answer) and is empty.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(chats, "hasLoadedOnce")
                && chats.empty.getVisibility() == View.VISIBLE && chats.content.getVisibility() == View.GONE);
        // With no message yet there is nothing unread, so the drawer badge stays hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // Once the other account writes, the chat row must show the sender's name, the last
        // message and an unread count, and the drawer badge must appear.
        message(bob, ann, "Hello Ann");
        drawer.findViewById(R.id.tab_cards).performClick();
        drawer.findViewById(R.id.tab_chat).performClick();
        ListView list = chats.getView().findViewById(R.id.all_list);
        waitFor(() -> list.getCount() == 1 && chats.content.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chats.empty.getVisibility());
        View row = row(list, 0);
        assertEquals("Bob", text(row, R.id.txt_topic));
        assertEquals("Hello Ann", text(row, R.id.txt_desc));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_unread_count).getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());

        tap(list, 0);
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(ChatMessages.class.getName(), next.getComponent().getClassName());
        assertEquals(bob.userId, next.getStringExtra("userId"));
        // Opening the chat as the reader loads the message and marks it read. After the tab
        // refreshes, the badge hides and the unread count turns INVISIBLE, which keeps its space,
        // rather than GONE.
        ChatMessages read = open(ChatMessages.class, next, ann);
        waitFor(() -> messages(read).getCount() == 1);
        drawer.findViewById(R.id.tab_cards).performClick();
        drawer.findViewById(R.id.tab_chat).performClick();
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.txt_unread_count).getVisibility());
    }

    @Test
    public void chatLoadsPollsSendsCopiesAndItsMenuReachesTheServer() throws Exception {
        CurrentUser bob = signUp("Bob", 0, 1), ann = signUp("Ann", 1, 0);
        like(ann, bob);
        like(bob, ann);
        message(bob, ann, "Hi Ann");
        ChatMessages chat = chat(ann, bob);
        // The message written before the chat opened is loaded when the screen starts.
        waitFor(() -> messages(chat).getCount() == 1);
        assertEquals("Hi Ann", messages(chat).getItem(0).getContent());
        assertFalse(messages(chat).getItem(0).isMine());

        message(bob, ann, "Still there?");
        // A message written while the chat is open arrives without any action in the screen, so
        // the chat polls for new messages.
        waitFor(() -> messages(chat).getCount() == 2);
        assertEquals("Still there?", messages(chat).getItem(1).getContent());

        controller(chat).pause().stop(); // Ann looks at another screen while Bob writes
        message(bob, ann, "Back?");
        // After restart and resume, the chat catches up with the message written while it was
        // stopped.
        controller(chat).restart().resume();
        waitFor(() -> messages(chat).getCount() == 3);

        TextView box = chat.findViewById(R.id.textbox);
        box.setText("Yes!");
        chat.findViewById(R.id.btn_send).performClick();
        // The sent message is appended synchronously on the click as the screen's own message, and
        // the text box is cleared.
        assertEquals(4, messages(chat).getCount());
        assertTrue(messages(chat).getItem(3).isMine());
        assertEquals("", box.getText().toString());
        // A new chat screen must load the sent message from the server as the fourth message,
        // marked as its own.
        ChatMessages again = chat(ann, bob);
        waitFor(() -> messages(again).getCount() == 4 && messages(again).getItem(3).isMine());
        assertEquals("Yes!", messages(again).getItem(3).getContent());

        ListView list = chat.findViewById(R.id.listView);
        // Tapping a message bubble copies its text to the clipboard and confirms with a toast.
        messages(chat).getView(0, null, list).findViewById(R.id.chatMessageView).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Text", ShadowToast.getTextOfLatestToast());

        // The view-profile item opens CardDetail for the other user.
        shadowOf(chat).clickMenuItem(R.id.view_profile);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(CardDetail.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.userId, profile.getStringExtra("userId"));

        shadowOf(chat).clickMenuItem(R.id.harrassment);
        // The harassment item ends the chat screen.
        waitFor(chat::isFinishing);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Conversation other = realm.createObject(Conversation.class); // with a user whose id holds Bob's
        other.userId = bob.userId + "0";
        realm.commitTransaction();
        // Unmatch must remove the match on the server and delete only the conversation whose
        // userId matches exactly. The extra conversation, whose id merely begins with the other
        // user's id, must survive, so the deletion cannot match by prefix.
        shadowOf(again).clickMenuItem(R.id.unmatch);
        waitFor(again::isFinishing);
        ArrayList<Match> left = fromServer(c -> ann.matches(c::accept));
        assertEquals(0, left.size());
        assertEquals(1, realm.where(Conversation.class).equalTo("userId", bob.userId + "0").findAll().size());
        // The extra conversation is deleted again so the default Realm does not carry it into
        // other tests.
        realm.beginTransaction();
        other.deleteFromRealm();
        realm.commitTransaction();
    }
}
