/*
 * Lists chat sessions, newest first by last_chat_index, one row per session that has at least one
 * message. onResume rebuilds the rows on each return: the row text is the advert title of the
 * latest message, or from_manager, plus the unread count, and the detail is the other party's
 * mobile or from_manager. Sessions without messages are dropped from sessions so that row i always
 * matches sessions.get(i) for ChatItemListener.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity {
    List sessions = new ArrayList();
    private ListView chatList;
    private FilterAdapter chatAdapter;
    Context context;

//onClick
    public void onClick(View view) {
        //back
        if (view.getId() == R.id.img_back)
            onBackPressed();
    }
//onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.chat_activity);

        chatList = (ListView)findViewById(R.id.listview_chat);
        chatAdapter = new FilterAdapter(this);
        chatList.setAdapter(chatAdapter);
        chatList.setOnItemClickListener(new ChatItemListener(this));

        CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(chatList), CommonHelper.loadTypeface(this));
    }
//onDestroy
    @Override
    public void onDestroy() {
        context = null;
        super.onDestroy();
    }
//onResume
    @Override
    protected void onResume() {
        super.onResume();

        // Both lists are cleared so returning to the screen does not duplicate rows.
        chatAdapter.items.clear();
        sessions.clear();
        sessions = Main.database.getChatSessions("order by last_chat_index desc");

        for (int i = 0; i < sessions.size(); i++) {
            // Descending kindex with limit 0,1 fetches only the latest message of the session.
            List messages = Main.database.getChatMessages("where (chat_session_index='" + ((ChatSession) sessions.get(i)).kindex + "') order by kindex desc limit 0,1");
            // Sessions without messages get no row and leave sessions, so row i is sessions.get(i).
            if (messages.size() != 0) {
                ChatMessage localMessage = (ChatMessage) (messages.get(0));
                TextHolder item = new TextHolder("");
                if (localMessage.adverIndex != 0)
                    item.text = Main.database.queryAdvers("where (kindex='" + localMessage.adverIndex + "')").get(0).title;
                else
                    item.text = getString(R.string.from_manager);
                // Messages with status '0' count as unread, e.g. 3 gives "Title (3)".
                int unreadNumber = Main.database.count("chat", "where ((chat_session_index='" + ((ChatSession) sessions.get(i)).kindex + "') and (status='0'))");
                if (unreadNumber > 0)
                    item.text += " (" + unreadNumber + ")";
                // The partner is the other side of the latest message: the receiver when the
                // current user sent it.
                int partnerIndex = localMessage.senderIndex;
                if (partnerIndex == Main.userIndex)
                    partnerIndex = localMessage.receiverIndex;
                if (partnerIndex != 0)
                    item.detail = Main.database.getUsers("where (kindex='" + partnerIndex + "')").get(0).mobile;
                // A message to receiver 0 shows from_manager, replacing any mobile set above.
                if (localMessage.receiverIndex == 0)
                    item.detail = getString(R.string.from_manager);
                chatAdapter.items.add(item);
            } else {
                // Stepping i back after removal keeps the next session from being skipped.
                sessions.remove(i--);
            }
        }

        ((BaseAdapter) chatList.getAdapter()).notifyDataSetChanged();
    }
}
