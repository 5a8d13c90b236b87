/*
 * Drives the personal screens end to end under Robolectric: bookmark and recent-visit lists shown
 * by the home feed activity, sharing, an advert's contact panel, the location pickers in settings
 * and in the posting screen, language choice, and the help and rules pages. Most tests begin with
 * start(), so the feed has been synced and shown before anything is checked. The @After hook stops
 * whichever server a test started. Screens are reached as a user would reach them: a row is
 * clicked and the Intent it launched is opened. Results are checked through view visibility,
 * adapter contents, shared preferences and database row counts.
 */
package com.elrelin.divar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Server;

/** Issue 5: bookmarks, recent visits, sharing, contact, location, language, help and rules. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * Kept so that stopServer can shut down the server a test started, whether through start() or
     * directly.
     */
    private Server stub;

    /** The stand-in, sync and the home feed, which stores the adverts and their owners. */
    private void start() throws Exception {
        stub = TestSupport.startServer();
        TestSupport.sync();
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
    }

    @After
    public void stopServer() {
        // Null when a test failed before it started a server.
        if (stub != null) {
            stub.stop();
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views are ready
        // when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ViewAdverActivity advert(int kindex) {
        // The advert is chosen by its kindex, passed as extra_adver_index; opening one this way is
        // also what the recent-visit test counts as a visit.
        return open(ViewAdverActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewAdverActivity.class)
                .putExtra("extra_adver_index", kindex));
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Clicks a settings row and opens the screen it starts. */
    private static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // Takes the Intent the click launched and opens the target with that same Intent, so any
        // extras the row set, such as the list's action, reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Builds the row view from the adapter and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int icon(Activity a, int id) {
        // The drawable resource id Robolectric recorded for the image, used to tell
        // bookmark_border from bookmark_white.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<Integer> kindexes(HomeActivity home) {
        List<Integer> list = new ArrayList<>();
        for (Object o : home.adverAdapter.adverList) {
            // Each entry of the adapter's list is cast to Adver, and its kindex identifies the
            // advert in the assertions.
            list.add(((Adver) o).kindex);
        }
        return list;
    }

    private static List<String> names(List<SubItem> items) {
        List<String> list = new ArrayList<>();
        for (SubItem item : items) {
            list.add(item.name);
        }
        return list;
    }

    /** Clicks a row's button (img_share / img_delete) as drawn by the list's adapter. */
    private static void rowButton(HomeActivity home, int position, int id) {
        // The row is drawn fresh with no view to reuse, and the click acts on the button inside
        // that new row.
        home.adverAdapter.getView(position, null, home.listView).findViewById(id).performClick();
    }

    /** The text a share chooser carries, after checking that it wraps ACTION_SEND. */
    private static String shared(Activity a) {
        // getNextStartedActivity also takes the Intent off the queue, so each share can be read
        // only once.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send Intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void bookmarkToggledListedNewestFirstAndRemoved() throws Exception {
        start();
        ViewAdverActivity view = advert(36);
        // A fresh advert starts unbookmarked; two clicks turn it on and back off, and the second
        // click must also leave the bookmark table empty.
        assertEquals(R.drawable.bookmark_border, icon(view, R.id.img_bookmark));
        view.findViewById(R.id.img_bookmark).performClick();
        assertEquals(R.drawable.bookmark_white, icon(view, R.id.img_bookmark));
        view.findViewById(R.id.img_bookmark).performClick();
        assertEquals(R.drawable.bookmark_border, icon(view, R.id.img_bookmark));
        assertEquals(0, Main.database.count("bookmark", ""));
        // Advert 36 is bookmarked before 35, and reopening 36 in a new activity must still show
        // the filled icon, so the state comes from the database rather than the old view.
        view.findViewById(R.id.img_bookmark).performClick();
        advert(35).findViewById(R.id.img_bookmark).performClick();
        assertEquals(R.drawable.bookmark_white, icon(advert(36), R.id.img_bookmark));

        HomeActivity list = follow(settings(), R.id.lin_bookmark, HomeActivity.class);
        assertEquals("show_bookmark", list.action);
        // Newest first: 35 was bookmarked last, so it leads the list.
        assertEquals(List.of(35, 36), kindexes(list));
        assertFalse(shown(list, R.id.txt_no_adver));
        View reused = list.adverAdapter.getView(0, null, list.listView);
        list.adverAdapter.showOptions = false; // a row drawn again without options shows its price
        list.adverAdapter.getView(1, reused, list.listView);
        assertEquals(View.VISIBLE, ((AdverHolder) reused.getTag()).descText.getVisibility());
        list.adverAdapter.showOptions = true;
        // Deleting row 0 removes advert 35 from both the shown list and the bookmark table; the
        // empty message stays hidden while one row remains.
        rowButton(list, 0, R.id.img_delete);
        assertEquals(List.of(36), kindexes(list));
        assertEquals(0, Main.database.count("bookmark", "where (adver_index='35')"));
        assertFalse(shown(list, R.id.txt_no_adver));
        // Removing the last row shows txt_no_adver with the bookmark-specific text.
        rowButton(list, 0, R.id.img_delete);
        assertEquals(0, Main.database.count("bookmark", ""));
        assertTrue(shown(list, R.id.txt_no_adver));
        assertEquals(list.getString(R.string.no_bookmark), text(list, R.id.txt_no_adver));
    }

    @Test
    public void recentVisitsListedNewestFirstSharedAndRemoved() throws Exception {
        start();
        // Visiting 34, then 35, then 34 again must leave two entries with 34 on top: a repeat
        // visit moves the advert to the front instead of adding a duplicate.
        advert(34);
        advert(35);
        advert(34);
        HomeActivity list = follow(settings(), R.id.lin_recent_visit, HomeActivity.class);
        assertEquals(List.of(34, 35), kindexes(list));

        // Row 1 is advert 35; its shared text starts with the title and then the link, which is
        // the server address followed by /kindex.
        rowButton(list, 1, R.id.img_share);
        assertTrue(shared(list).startsWith("Land for building\n" + Main.server + "/35\n"));

        // Deleting row 0 removes advert 34 from both the list and the recent_visit table.
        rowButton(list, 0, R.id.img_delete);
        assertEquals(List.of(35), kindexes(list));
        assertEquals(0, Main.database.count("recent_visit", "where (adver_index='34')"));
        rowButton(list, 0, R.id.img_delete);
        // With no rows left, the empty text is the recent-visit message rather than the bookmark
        // one, although both lists use the same activity.
        assertTrue(shown(list, R.id.txt_no_adver));
        assertEquals(list.getString(R.string.no_recent_visit), text(list, R.id.txt_no_adver));
        assertEquals(0, Main.database.count("recent_visit", ""));
    }

    @Test
    public void advertSharedWithLinkAndFriendsInvited() throws Exception {
        start();
        ViewAdverActivity view = advert(35);
        // The advert's share text is the title, the link, a blank line, the description, another
        // blank line, and then the invite text.
        view.findViewById(R.id.img_share).performClick();
        String invite = view.getString(R.string.invite_description);
        assertTrue(shared(view).startsWith("Land for building\n" + Main.server + "/35\n\n1000 m2, papers ready.\n\n"
                + invite + "\n"));

        SettingActivity settings = settings();
        // The invite row in settings shares the invite text on its own.
        settings.findViewById(R.id.lin_invite).performClick();
        assertTrue(shared(settings).startsWith(invite + "\n"));
    }

    @Test
    public void contactPanelCallsTextsAndMailsOnlyWhenHandled() throws Exception {
        start();
        ViewAdverActivity view = advert(36);
        // The contact panel stays hidden until the phone row is tapped.
        assertFalse(shown(view, R.id.lin_contact));
        view.findViewById(R.id.lin_phone).performClick();
        assertTrue(shown(view, R.id.lin_contact));
        assertEquals("Call 09120000001", text(view, R.id.txt_call));
        assertEquals("Send an SMS to 09120000001", text(view, R.id.txt_sms));
        assertTrue(shown(view, R.id.lin_email));
        assertEquals("Send an e-mail to sara@example.com", text(view, R.id.txt_email));

        // With no app registered to handle them, none of the three rows starts anything.
        int[] rows = {R.id.lin_call, R.id.lin_sms, R.id.lin_email};
        for (int row : rows) {
            view.findViewById(row).performClick();
            assertNull(shadowOf(view).getNextStartedActivity());
        }
        // The Intents the rows are expected to fire: a dial to the owner's number, an SMS
        // addressed to it, and a message/rfc822 send for mail.
        Intent[] handled = {
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:09120000001")),
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:09120000001")),
                new Intent(Intent.ACTION_SEND).setType("message/rfc822")};
        // A handler is registered for one Intent at a time, just before its row is clicked;
        // filterEquals compares action, data, type, categories and component, but not extras.
        for (int i = 0; i < rows.length; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "some.app";
            info.activityInfo.name = "some.app.Handler";
            shadowOf(view.getPackageManager()).addResolveInfoForIntent(handled[i], info);
            view.findViewById(rows[i]).performClick();
            Intent started = shadowOf(view).getNextStartedActivity();
            assertTrue(handled[i].filterEquals(started));
        }

        // The Computers feed brings advert 4: share_email 1, but its owner has no e-mail.
        open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("sublist", 9));
        TestSupport.idle();
        ViewAdverActivity noEmail = advert(4);
        // share_email is set, yet the e-mail row stays hidden because the owner has no address;
        // the call row uses this owner's own number.
        assertEquals(1, noEmail.adver.shareEmail);
        assertFalse(shown(noEmail, R.id.lin_email));
        assertEquals("Call 09120000004", text(noEmail, R.id.txt_call));
    }

    @Test
    public void settingsLocationPickedFromTreeSearchOrWholeCountry() throws Exception {
        start();
        SettingActivity s = settings();
        // The location label is the fixed setting text and a space, followed by the chosen place
        // or the whole-country text.
        String label = s.getString(R.string.setting_location) + " ";
        assertEquals(label + s.getString(R.string.all_country), text(s, R.id.txt_location));
        s.findViewById(R.id.lin_location).performClick();
        assertTrue(shown(s, R.id.lin_listview_location));
        assertEquals(List.of("North Province", "South Province"), names(s.locationAdapter.items));
        // Opening a province in settings lists an "All cities" entry above its cities and hides
        // the whole-country row while inside the province.
        clickItem(s.locationList, 0);
        assertEquals(List.of("All cities", "Hill Town", "Pine City", "River Town"), names(s.locationAdapter.items));
        assertFalse(shown(s, R.id.lin_select_all_country));
        // The first back climbs from the cities to the provinces and brings back the whole-country
        // row; only the second back closes the panel.
        s.onBackPressed();
        assertEquals(List.of("North Province", "South Province"), names(s.locationAdapter.items));
        assertTrue(shown(s, R.id.lin_select_all_country));
        s.onBackPressed();
        assertFalse(shown(s, R.id.lin_listview_location));

        s.findViewById(R.id.lin_location).performClick();
        EditText search = s.findViewById(R.id.edittext_search_location);
        // Search ignores case and spans every province, so "town" finds towns in both provinces.
        search.setText("town");
        assertEquals(List.of("Hill Town", "River Town", "Sand Town"), names(s.locationAdapter.items));
        // A search with no match empties the list and shows txt_no_result, and a later match hides
        // it again.
        search.setText("nowhere");
        assertTrue(s.locationAdapter.items.isEmpty());
        assertTrue(shown(s, R.id.txt_no_result));
        search.setText("port");
        assertFalse(shown(s, R.id.txt_no_result));
        // A non-empty marker, so the assertion below proves that picking a location clears
        // Main.lastReloadDate.
        Main.lastReloadDate = "set";
        clickItem(s.locationList, 0);
        assertFalse(shown(s, R.id.lin_listview_location));
        // Port City is stored as location_index 6 in the "settings" preferences, and a newly built
        // settings screen reads the same label back.
        assertEquals(6, s.getSharedPreferences("settings", 0).getInt("location_index", 0));
        assertEquals(label + "Port City", text(s, R.id.txt_location));
        assertEquals("", Main.lastReloadDate);
        assertEquals(label + "Port City", text(settings(), R.id.txt_location));
        // Picking a location starts HomeActivity; its header names the place, and every advert it
        // lists has location index 6.
        HomeActivity home = open(HomeActivity.class, shadowOf(s).getNextStartedActivity());
        TestSupport.idle();
        assertEquals(home.getString(R.string.sublist_title) + " Port City", text(home, R.id.txt_header_title));
        assertFalse(home.adverAdapter.adverList.isEmpty());
        for (Object o : home.adverAdapter.adverList) {
            assertEquals(6, ((Adver) o).locationIndex);
        }

        s.findViewById(R.id.lin_location).performClick();
        // Choosing the whole country sets index 0 in both Main and the preferences; the default of
        // -1 proves the key was written rather than missing.
        s.findViewById(R.id.lin_select_all_country).performClick();
        assertFalse(shown(s, R.id.lin_listview_location));
        assertEquals(0, Main.locationIndex);
        assertEquals(0, s.getSharedPreferences("settings", 0).getInt("location_index", -1));
        assertEquals(label + s.getString(R.string.all_country), text(s, R.id.txt_location));
        assertEquals(HomeActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postScreenLocationPickerWalksTheTree() throws Exception {
        start();
        // Posting needs a signed-in user.
        TestSupport.signIn(1, "sara-0001", "09120000001");
        AddAdverActivity add = Robolectric.buildActivity(AddAdverActivity.class).setup().get();
        add.findViewById(R.id.txt_select_sublist).performClick();
        // Two clicks at position 0 pick a category and then one of its sub-items, after which the
        // advert form appears.
        clickItem(add.sublistList, 0);
        clickItem(add.sublistList, 0);
        assertTrue(shown(add, R.id.lin_adver));

        add.findViewById(R.id.txt_select_location).performClick();
        assertTrue(shown(add, R.id.lin_listview_location));
        // Unlike the picker in settings, this one offers no whole-country row.
        assertFalse(shown(add, R.id.lin_select_all_country));
        // Province 1 lists only its cities here, with no "All cities" entry.
        clickItem(add.locationList, 1);
        assertEquals(List.of("Port City", "Sand Town"), names(add.locationAdapter.items));
        add.onBackPressed();
        assertEquals(List.of("North Province", "South Province"), names(add.locationAdapter.items));
        EditText search = add.findViewById(R.id.edittext_search_location);
        search.setText("nowhere");
        assertTrue(shown(add, R.id.txt_no_result));
        search.setText("pine");
        // The only match, Pine City, is picked: the panel closes, its name fills the field, and
        // index 3 goes into the advert being built.
        clickItem(add.locationList, 0);
        assertFalse(shown(add, R.id.lin_listview_location));
        assertEquals("Pine City", text(add, R.id.txt_select_location));
        assertEquals(3, add.adver.locationIndex);
    }

    @Test
    public void languageChosenFromPanelIsSavedAppliedAndSettingsRestart() throws Exception {
        start();
        SettingActivity s = settings();
        assertFalse(shown(s, R.id.lin_listview_lan));
        // The language panel opens from its row, and back closes it without a choice being made.
        s.findViewById(R.id.lin_language).performClick();
        assertTrue(shown(s, R.id.lin_listview_lan));
        s.onBackPressed();
        assertFalse(shown(s, R.id.lin_listview_lan));
        s.findViewById(R.id.lin_language).performClick();
        // Position 1 gives "ar": it is saved under "lan", set as Main.language and as the resource
        // locale, and then settings finishes and a new SettingActivity starts.
        clickItem(s.findViewById(R.id.listview_lan), 1);
        assertEquals("ar", s.getSharedPreferences("settings", 0).getString("lan", ""));
        assertEquals("ar", Main.language);
        assertEquals("ar", s.getResources().getConfiguration().locale.getLanguage());
        assertTrue(s.isFinishing());
        assertEquals(SettingActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        Main app = (Main) RuntimeEnvironment.getApplication();
        app.onTerminate();
        app.onCreate(); // the app starts again and reads the saved language
        assertEquals("ar", Main.language);
    }

    @Test
    public void helpLoadedListedInPlaceAndOpenedAndRulesShown() throws Exception {
        start();
        HelpActivity help = follow(settings(), R.id.lin_support, HelpActivity.class);
        // Idling lets the help load finish: the progress view is gone and five entries are stored
        // in the help table.
        TestSupport.idle();
        assertFalse(shown(help, R.id.progress));
        assertEquals(5, Main.database.count("help", ""));
        // Clicking the first top-level item expands it in place, putting its children right after
        // it.
        clickItem(help.helpList, 0);
        assertEquals("Chatting with sellers", ((HelpItem) help.helpAdapter.items.get(1)).title);
        // A child row opens ViewHelpActivity with its help index, 4 here, as extra_help_index.
        clickItem(help.helpList, 1);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(4, page.getIntExtra("extra_help_index", 0));
        ViewHelpActivity view = open(ViewHelpActivity.class, page);
        assertEquals("Chatting with sellers", text(view, R.id.txt_title));
        assertEquals("Open an advert and write to its owner. Answers arrive in the chat list.", text(view, R.id.txt_desc));
        // The first back collapses the open item, leaving two top-level items, and only the second
        // back finishes the screen.
        help.onBackPressed();
        assertEquals(2, help.helpAdapter.getCount());
        assertEquals("Rules", ((HelpItem) help.helpAdapter.items.get(1)).title);
        help.onBackPressed();
        assertTrue(help.isFinishing());

        // The rules row must open LawActivity; follow asserts the target class.
        follow(settings(), R.id.lin_law, LawActivity.class);
    }

    @Test
    public void helpWithoutNetworkSaysSoAndListsNothing() throws Exception {
        // A server is started but nothing is synced, so with no network the help screen must end
        // up listing nothing.
        stub = TestSupport.startServer();
        // A null active network makes the device look offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TestSupport.idle();
        // The toast uses a custom view, so its message is read from txt_toast.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast);
        assertEquals(help.getString(R.string.no_internet), toast.getText().toString());
        assertEquals(0, help.helpAdapter.getCount());
        assertFalse(shown(help, R.id.progress));
    }
}
