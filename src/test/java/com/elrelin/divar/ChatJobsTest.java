/*
 * Tests chat behaviour against the stub server. Each test signs in one of the data-file users
 * through start, and most then call feed so adverts and their owners are stored before an advert
 * or chat screen opens. The advert and session helpers build ViewAdverActivity or ViewChatActivity
 * with the one index extra each reads. Sent chats are checked in two places: in the server's list
 * of received records, which are tilde-separated strings, and in the local chat and session
 * tables.
 */
package com.elrelin.divar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Server;

/** Issue 7: chat with an advert's owner, chats received by sync, the chats list and a session. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Assigned only in start, so every test must call start before stopServer runs after it.
     */
    private Server stub;

    /** Signs a data-file user in and lets sync run. */
    private void start(int user, String code, String mobile) throws Exception {
        stub = TestSupport.startServer();
        TestSupport.signIn(user, code, mobile);
        TestSupport.sync();
    }

    /** Lets the home feed store its adverts and their owners. */
    private static void feed() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    private static ViewAdverActivity advert(int kindex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAdverActivity.class)
                .putExtra("extra_adver_index", kindex);
        return Robolectric.buildActivity(ViewAdverActivity.class, intent).setup().get();
    }

    private static ViewChatActivity session(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewChatActivity.class)
                .putExtra("extra_chat_session_index", index);
        return Robolectric.buildActivity(ViewChatActivity.class, intent).setup().get();
    }

    /**
     * The found view is cast to TextView, so id must name a TextView under row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatFromAdvertIsSentStoredAndOpened() throws Exception {
        start(2, "reza-0002", "09120000002");
        feed();
        ViewAdverActivity view = advert(36);
        View button = view.findViewById(R.id.lin_send_chat);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Confirming with an empty box sends nothing: the server still holds only its two initial
        // chats, and no session opens.
        button.performClick();
        view.findViewById(R.id.txt_confirm_chat).performClick();
        TestSupport.idle();
        assertEquals(2, stub.chats().size());
        assertNull(shadowOf(view).getNextStartedActivity());

        button.performClick();
        ((EditText) view.findViewById(R.id.edittext_chat)).setText("Is it still for sale?\nI can pay cash.");
        view.findViewById(R.id.txt_confirm_chat).performClick();
        ((EditText) view.findViewById(R.id.edittext_chat)).append(" Today?"); // typed while it is sent
        TestSupport.idle();
        String kept = stub.chats().get(2);
        // The third server record is the message just sent: "chat", then sender 2, receiver 1,
        // advert 36 and the text with its line break written as "::". It ends in "~1~3", and the
        // text appended after the click is not part of it.
        assertTrue(kept, kept.startsWith("chat~2~1~36~Is it still for sale?::I can pay cash.~") && kept.endsWith("~1~3"));
        // Locally the message is stored as chat 3 with its real line break, in session 1, whose
        // last chat index now points to it.
        ChatMessage message = Main.database.getChatMessages("where (kindex='3')").get(0);
        assertEquals("Is it still for sale?\nI can pay cash.", message.text);
        assertEquals(1, message.sessionIndex);
        assertEquals(2, message.senderIndex);
        assertEquals(1, message.receiverIndex);
        assertEquals(36, message.adverIndex);
        assertEquals(3, Main.database.getChatSessions("where (kindex='1')").get(0).lastChatIndex);
        // After a successful send, the advert screen opens the session the message went into.
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(ViewChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_chat_session_index", 0));
        ViewChatActivity chat = Robolectric.buildActivity(ViewChatActivity.class, next).setup().get();
        // The chat title joins the advert title and the other party's mobile on two lines.
        assertEquals("Car with full service history\n09120000001", text(chat.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("Is it still for sale?\nI can pay cash.", text(chat.adapter.getView(0, null, chat.listView), R.id.txt_description));
    }

    @Test
    public void chatButtonHiddenForOwnOrClosedAdvertOrUnverifiedMobile() throws Exception {
        start(2, "reza-0002", "09120000002");
        feed();
        assertEquals(View.GONE, advert(34).findViewById(R.id.lin_send_chat).getVisibility()); // own
        assertEquals(View.GONE, advert(13).findViewById(R.id.lin_send_chat).getVisibility()); // enable_chat 0
        // With Main.mobile empty, the button is hidden even on another user's open advert.
        Main.mobile = "";
        assertEquals(View.GONE, advert(36).findViewById(R.id.lin_send_chat).getVisibility());
    }

    @Test
    public void syncStoresReceivedChatsAndSenders() throws Exception {
        // Sara's sync alone stores the two chats sent to her; no feed runs in this test.
        start(1, "sara-0001", "09120000001");
        List<ChatMessage> messages = Main.database.getChatMessages("order by kindex asc");
        assertEquals(2, messages.size());
        ChatMessage first = messages.get(0);
        assertEquals("Hello, is the car still for sale?\nI can come tomorrow.", first.text);
        assertEquals("1405/9/24-10:15:0", first.cdate);
        assertEquals(2, first.senderIndex);
        assertEquals(1, first.receiverIndex);
        assertEquals(36, first.adverIndex);
        assertEquals(0, first.status);
        // The second chat comes from sender 0 and sits in a second session.
        assertEquals(0, messages.get(1).senderIndex);
        // Sync also stores the sender's user row with its mobile.
        assertEquals("09120000002", Main.database.getUsers("where (kindex='2')").get(0).mobile);
        List<ChatSession> sessions = Main.database.getChatSessions("order by kindex asc");
        assertEquals(2, sessions.size());
        // Sessions in kindex order match the messages' sessions, and each session's last chat
        // index is its one message.
        assertEquals(first.sessionIndex, sessions.get(0).kindex);
        assertEquals(1, sessions.get(0).lastChatIndex);
        assertEquals(messages.get(1).sessionIndex, sessions.get(1).kindex);
        assertEquals(2, sessions.get(1).lastChatIndex);
    }

    @Test
    public void syncWithUnknownPasswordCodeClearsMobile() throws Exception {
        // A mobile is saved beforehand so the test can see it removed from both the preferences
        // and Main.mobile when the password code is unknown; no chats are stored either.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("mobile", "09120000001").commit();
        start(1, "no-such-code", "09120000001");
        assertEquals("", Main.mobile);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getString("mobile", null));
        assertEquals(0, Main.database.count("chat", ""));
    }

    @Test
    public void chatsListedNewestFirstWithUnreadCounts() throws Exception {
        start(1, "sara-0001", "09120000001");
        feed();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings entry shows the number of unread chats, two after this sync.
        assertEquals("Messages (2)", text(settings.getWindow().getDecorView(), R.id.txt_chat));

        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chats.findViewById(R.id.listview_chat);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View manager = adapter.getView(0, null, list);
        // The manager's session lists first with its unread count. The advert session shows the
        // advert title with its count, and the other party's mobile as subtitle.
        assertEquals("From the manager (1)", text(manager, R.id.txt_title));
        View advert = adapter.getView(1, null, list);
        assertEquals("Car with full service history (1)", text(advert, R.id.txt_title));
        assertEquals("09120000002", text(advert, R.id.txt_subtitle));

        list.performItemClick(advert, 1, 1);
        Intent next = shadowOf(chats).getNextStartedActivity();
        assertEquals(ViewChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_chat_session_index", 0));
    }

    /** Issue 11: a session emptied by deleting an own advert leaves the list, and each row opens its own session. */
    @Test
    public void afterDeletingAnOwnAdvertEachChatRowOpensItsOwnSession() throws Exception {
        start(1, "sara-0001", "09120000001");
        feed();
        ViewAdverActivity other = advert(34); // Reza's advert: a third session
        other.findViewById(R.id.lin_send_chat).performClick();
        ((EditText) other.findViewById(R.id.edittext_chat)).setText("Is the balcony covered?");
        other.findViewById(R.id.txt_confirm_chat).performClick();
        TestSupport.idle();
        ViewChatActivity own = session(1); // about Sara's advert 36; answered, so it lists first
        ((EditText) own.findViewById(R.id.edittext_chat)).setText("Yes, it is.");
        own.findViewById(R.id.img_send_chat).performClick();
        TestSupport.idle();
        // The new session's index is taken from its message, since it is only assigned when the
        // chat to advert 34 is sent.
        int third = Main.database.getChatMessages("where (adver_index='34')").get(0).sessionIndex;

        Intent manage = new Intent(RuntimeEnvironment.getApplication(), ViewAdverActivity.class)
                .putExtra("action", "manage").putExtra("extra_adver_index", 36);
        ViewAdverActivity view = Robolectric.buildActivity(ViewAdverActivity.class, manage).setup().get();
        // Deleting advert 36 through the manage screen takes its session out of the chats list.
        view.findViewById(R.id.txt_delete).performClick();
        view.findViewById(R.id.txt_confirm_delete).performClick();
        TestSupport.idle();

        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chats.findViewById(R.id.listview_chat);
        assertEquals(2, list.getAdapter().getCount());
        // After the delete, the row order is advert 34's session and then the manager's session 2.
        // Each click must open that row's own session, which is checked through the session index
        // of the first message shown.
        String[] titles = {"Sea view apartment", "From the manager"};
        int[] opened = {third, 2};
        for (int row = 0; row < 2; row++) {
            View shown = list.getAdapter().getView(row, null, list);
            assertTrue(text(shown, R.id.txt_title).startsWith(titles[row]));
            list.performItemClick(shown, row, row);
            Intent next = shadowOf(chats).getNextStartedActivity();
            assertEquals(opened[row], next.getIntExtra("extra_chat_session_index", 0));
            ViewChatActivity chat = Robolectric.buildActivity(ViewChatActivity.class, next).setup().get();
            assertEquals(opened[row], chat.adapter.items.get(0).sessionIndex);
        }
    }

    @Test
    public void sessionShownMarkedReadAndAnswered() throws Exception {
        start(1, "sara-0001", "09120000001");
        feed();
        // Opening session 1 marks its one incoming message read as status 1, leaving one unread
        // chat in the table.
        ViewChatActivity chat = session(1);
        assertEquals(1, chat.adapter.getCount());
        LinearLayout row = (LinearLayout) chat.adapter.getView(0, null, chat.listView);
        assertEquals("Hello, is the car still for sale?\nI can come tomorrow.", text(row, R.id.txt_description));
        // Incoming messages align left; the user's own reply further on aligns right.
        assertEquals(Gravity.LEFT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(1, Main.database.getChatMessages("where (kindex='1')").get(0).status);
        assertEquals(1, Main.database.count("chat", "where (status='0')"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lin_send_chat).getVisibility());

        ((EditText) chat.findViewById(R.id.edittext_chat)).setText("Yes, come at six.");
        chat.findViewById(R.id.img_send_chat).performClick();
        ((EditText) chat.findViewById(R.id.edittext_chat)).append(" Or seven."); // typed while it is sent
        TestSupport.idle();
        String kept = stub.chats().get(2);
        // The reply is recorded on the server as sent from user 1 to user 2 about advert 36,
        // without the text appended after the click.
        assertTrue(kept, kept.startsWith("chat~1~2~36~Yes, come at six.~") && kept.endsWith("~1~3"));
        assertEquals(2, chat.listView.getAdapter().getCount());
        row = (LinearLayout) chat.adapter.getView(1, null, chat.listView);
        assertEquals("Yes, come at six.", text(row, R.id.txt_description));
        assertEquals(Gravity.RIGHT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The input is empty after the send completes, including text typed while it was being
        // sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.edittext_chat)).getText().toString());
        // Session 1's last chat index moves to the reply, chat 3.
        assertEquals(3, Main.database.getChatSessions("where (kindex='1')").get(0).lastChatIndex);

        // Session 2 is the manager's session and shows no reply box.
        assertEquals(View.GONE, session(2).findViewById(R.id.lin_send_chat).getVisibility());
    }
}
