/*
 * Shows one chat session's messages from the local database, marks them as seen, and sends a new
 * message through ChatSendTask when the text box is not empty. onCreate loads the messages in
 * kindex order into a ChatAdapter. It then uses the first message to decide whether replies are
 * possible, who the counterpart is and what the header shows.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class ViewChatActivity extends Activity {
    Context context;
    Activity activity;
    int sessionIndex;
    int counterpartIndex;
    ChatAdapter adapter;
    ListView listView;

    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.img_send_chat) {
            CommonHelper.hideKeyboard(context, v);
            // The keyboard hides on every send tap, but an empty box sends nothing.
            if (((EditText) findViewById(R.id.edittext_chat)).getText().toString().length() != 0) {
                new ChatSendTask(this).execute(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // The session index defaults to 0 when the extra is missing.
        sessionIndex = getIntent().getIntExtra("extra_chat_session_index", 0);

        setContentView(R.layout.view_chat_activity);

        listView = (ListView) findViewById(R.id.listview_chat);
        adapter = new ChatAdapter(this);
        adapter.items = Main.database.getChatMessages("where (chat_session_index='" + sessionIndex + "') order by kindex asc");
        listView.setAdapter(adapter);

//        Set chat as seen
        Main.database.execute("update chat set status='1' where (chat_session_index='" + sessionIndex + "')");

        // The session must hold at least one message, or get(0) throws. A sender or receiver of 0
        // hides the reply bar.
        ChatMessage firstMessage = adapter.items.get(0);
        if (firstMessage.senderIndex == 0 || firstMessage.receiverIndex == 0) {
            findViewById(R.id.lin_send_chat).setVisibility(View.GONE);
        }

        // The counterpart is whichever side is not the current user; for example, sender 7 and
        // receiver 3 with user 7 gives 3. A counterpart of 0 shows the from_manager text under the
        // advert title.
        counterpartIndex = firstMessage.senderIndex;
        if (counterpartIndex == Main.userIndex) {
            counterpartIndex = firstMessage.receiverIndex;
        }
        if (firstMessage.adverIndex != 0) {
            String adverTitle = Main.database.queryAdvers("where (kindex='" + firstMessage.adverIndex + "')").get(0).title;
            String infoString = "";
            if (counterpartIndex != 0) {
                infoString = adverTitle + "\n" + Main.database.getUsers("where (kindex='" + counterpartIndex + "')").get(0).mobile;
            } else {
                infoString = adverTitle + "\n" + getString(R.string.from_manager);
            }
            ((TextView) findViewById(R.id.txt_title)).setText(infoString);
        }

        // The list opens scrolled to the newest message, which is the last one in kindex order.
        listView.setSelection(listView.getCount() - 1);
        findViewById(R.id.progress).setVisibility(View.GONE);

        CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(findViewById(R.id.img_back)), CommonHelper.loadTypeface(this));
    }

    @Override
    public void onDestroy() {
        context = null;
        super.onDestroy();
    }
}
