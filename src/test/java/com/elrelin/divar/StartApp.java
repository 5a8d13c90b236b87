/*
 * Prints the launcher feed as plain text. It starts the Server, syncs, opens HomeActivity and lets
 * the main looper go idle, then prints the header title and one line per adapter row before
 * stopping the server.
 */
package com.elrelin.divar;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Server;

/**
 * The start command (see README): the launcher screen under the real Main application, against
 * the stand-in server, printed as text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Server server = TestSupport.startServer();
        TestSupport.sync();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        System.out.println("== " + ((TextView) home.findViewById(R.id.txt_header_title)).getText());
        ListView list = home.listView;
        for (int i = 0; i < home.adverAdapter.getCount(); i++) {
            // Each row is drawn fresh and its AdverHolder is read from the view tag; the label
            // column is filled only when the label is visible (0 is View.VISIBLE).
            AdverHolder row = (AdverHolder) home.adverAdapter.getView(i, null, list).getTag();
            System.out.println(row.titleText.getText() + " | " + row.descText.getText() + " | "
                    + row.dateText.getText() + " | " + (row.labelText.getVisibility() == 0 ? row.labelText.getText() : ""));
        }
        server.stop();
    }
}
