/*
 * Starts the stub server, signs in a user and syncs, then builds each activity through open with
 * the single extra it reads and checks that none finishes during setup. Values read from earlier
 * screens feed the extras of later ones, so the call order matters. These values are the first
 * advert's kindex, the first help item and the first chat session.
 */
package com.elrelin.divar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens every activity with its layout and the extras it needs, so a missing view or resource
 * fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Integer values go in as int extras and any other non-null value is cast to String, so value
     * must be one of those two types. A null value adds no extra and leaves key unused. The final
     * assertion catches a screen that closes itself during setup, for example on a missing or
     * unknown extra.
     */
    private static <T extends Activity> T open(Class<T> type, String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value != null) {
            intent.putExtra(key, (String) value);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(1, "sara-0001", "09120000001");
        TestSupport.sync();
        HomeActivity home = open(HomeActivity.class, null, null);
        // The advert, edit and manage screens below need a real kindex, so the synced feed must
        // hold at least one advert.
        assertTrue(home.adverAdapter.getCount() > 0);
        for (String action : new String[]{"show_search", "adver", "show_bookmark", "show_recent_visit"}) {
            open(HomeActivity.class, "action", action);
        }
        int kindex = ((Adver) home.adverAdapter.getItem(0)).kindex;
        open(ViewAdverActivity.class, "extra_adver_index", kindex);
        // The manage screen needs two extras, which open cannot add, so this intent is built by
        // hand; the not-finishing check is not applied to it.
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), ViewAdverActivity.class)
                .putExtra("extra_adver_index", kindex).putExtra("action", "manage");
        Robolectric.buildActivity(ViewAdverActivity.class, manage).setup();
        open(SublistActivity.class, null, null);
        open(SettingActivity.class, null, null);
        HelpActivity help = open(HelpActivity.class, null, null);
        open(ViewHelpActivity.class, "extra_help_index", ((HelpItem) help.helpAdapter.items.get(0)).kindex);
        open(LawActivity.class, null, null);
        open(SigninActivity.class, null, null);
        open(OldSigninActivity.class, null, null);
        ChatActivity chats = open(ChatActivity.class, null, null);
        open(ViewChatActivity.class, "extra_chat_session_index", ((ChatSession) chats.sessions.get(0)).kindex);
        open(AddAdverActivity.class, null, null);
        AddAdverActivity edit = open(AddAdverActivity.class, "extra_adver_index", kindex);
        assertEquals(kindex, edit.adver.kindex);
    }
}
