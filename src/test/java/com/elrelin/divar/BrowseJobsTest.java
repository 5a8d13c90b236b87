/*
 * Drives the browsing screens under Robolectric against a stub server that is started before and
 * stopped after every test. Most tests call TestSupport.sync first so the database holds
 * locations, categories (sublist) and their data fields. They then build HomeActivity,
 * SublistActivity or ViewAdverActivity and assert on adapter contents, view visibility, drawables
 * and stored rows. The helpers read a TextView's text by id, list the kindex of each advert in the
 * home adapter in display order, and bind one row through the adapter to reach its AdverHolder.
 * Every count, kindex and string in the assertions comes from the stub server's data.
 */
package com.elrelin.divar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import stubs.Server;

/** Browsing jobs: start and sync, the home feed, categories, search, filters, the advert view and links. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Each test gets a freshly started server, so it sees the server's initial data plus only what
     * that test confirms.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The found view is cast to TextView, so id must name a TextView, or a subclass such as
     * EditText, under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the decor view so ids anywhere in the activity's window are found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads adverList directly, giving kindexes in adapter order; the feed lists them in
     * descending kindex, e.g. 36 first and 7 thirtieth.
     */
    private static List<Integer> kindexes(HomeActivity home) {
        List<Integer> list = new ArrayList<>();
        for (Object o : home.adverAdapter.adverList) {
            list.add(((Adver) o).kindex);
        }
        return list;
    }

    /**
     * Passes no convertView, so a new row is inflated and bound for that position; the holder is
     * read from the row's tag.
     */
    private static AdverHolder row(HomeActivity home, int position) {
        return (AdverHolder) home.adverAdapter.getView(position, null, home.listView).getTag();
    }

    @Test
    public void startMakesFoldersAndServiceAndSyncFillsDatabaseAndGrid() {
        // Start-up must already have created these media folders, each with a .nomedia marker file
        // inside.
        for (String dir : new String[]{"/adver", "/sublist", "/temp"}) {
            assertTrue(dir, new File(Main.mediaDir + dir + "/.nomedia").exists());
        }
        // The application's next started service must be MainService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());

        // With running set before the grid opens, the grid shows its downloading notice and an
        // empty adapter.
        MainService.running = true; // a sync is under way
        SublistActivity grid = Robolectric.buildActivity(SublistActivity.class).setup().get();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.txt_downloading).getVisibility());
        assertEquals(0, grid.sublistAdapter.getCount());

        TestSupport.sync();
        // After sync the database holds 7 locations, 9 categories and 16 category data fields.
        // Location 4 carries its parent location's index, and data field 3 holds its options
        // joined by "::".
        assertEquals(7, Main.database.count("location", ""));
        assertEquals(9, Main.database.count("sublist", ""));
        assertEquals(16, Main.database.count("sublist_data", ""));
        SubItem place = Main.database.getLocations("where (kindex='4')").get(0);
        assertEquals("River Town in 1", place.name + " in " + place.parentLocation);
        AdverData gearbox = Main.database.getAdverData("where (kindex='3')").get(0);
        assertEquals("Gearbox|Manual::Automatic|4|1|1",
                gearbox.title + "|" + gearbox.options + "|" + gearbox.sublistIndex + "|" + gearbox.type + "|" + gearbox.important);
        // Each of the nine categories gets a non-empty icon file saved under its kindex.
        for (int id = 1; id <= 9; id++) {
            assertTrue(new File(Main.mediaDir + "/sublist/" + id + ".png").length() > 0);
        }

        // After two seconds of main-looper time, the notice is gone and the grid shows the three
        // top-level categories with title and icon bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, grid.findViewById(R.id.txt_downloading).getVisibility());
        assertEquals(3, grid.sublistAdapter.getCount());
        View cell = grid.sublistAdapter.getView(0, null, grid.sublistGrid);
        assertEquals("وسایل نقلیه", text(cell, R.id.txt_title));
        assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.img_icon)).getDrawable()).getBitmap());
    }

    @Test
    public void homeFeedLoadsOlderOnScrollNewerOnPullAndShowsRows() {
        TestSupport.sync();
        // Removing the cached thumbnail of image 1 makes a later row binding fetch it again; the
        // test later checks that the file exists once more.
        new File(Main.mediaDir + "/adver/1_resize.jpg").delete();
        // Touch mode is set before the activity is built so the list behaves as it would after a
        // real touch.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as after the user's first touch
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        // The first page holds 30 adverts, kindex 36 down to 7.
        assertEquals(30, home.adverAdapter.getCount());
        assertEquals(36, kindexes(home).get(0).intValue());
        assertEquals(7, kindexes(home).get(29).intValue());

        // Near the end the list asks for older adverts; it asks again on every layout there, so
        // go back to the top once they are in.
        home.listView.setSelection(31);
        // Runs main-looper tasks one at a time, at most 50, until all 36 adverts are in and no
        // load is pending; the 50 cap stops the loop if loading never settles.
        for (int i = 0; i < 50 && (home.adverAdapter.getCount() < 36 || home.loading); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        home.listView.setSelection(0);
        TestSupport.idle();
        assertEquals(36, home.adverAdapter.getCount());
        // The older page adds kindex 6 down to 1, so the list now ends at advert 1.
        assertEquals(1, kindexes(home).get(35).intValue());

        // Two further adverts are made available on the server so the pull has newer items to
        // fetch.
        server.confirm(37);
        server.confirm(38);
        // The drag starts at y 10 and moves three header heights down, e.g. for a header height of
        // 100 from 10 to 310. After the refresh, the header's top padding returns to -h, which
        // hides it above the list.
        int h = home.pullHandler.headerHeight;
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 10 + 3 * h}, {MotionEvent.ACTION_UP, 10 + 3 * h}}) {
            home.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
        }
        TestSupport.idle();
        assertEquals(38, home.adverAdapter.getCount());
        // Newer adverts are placed at the top of the list, ahead of the previous first item 36.
        assertEquals(List.of(38, 37, 36), kindexes(home).subList(0, 3));
        assertEquals(-h, home.pullHandler.headerView.getPaddingTop());

        // Checks each field stored from the feed for advert 13, including the three data slots;
        // its price is stored as -1 and its third data slot as an empty string.
        Adver stored = Main.database.queryAdvers("where (kindex='13')").get(0);
        assertEquals("Farm land with well|Two hectares, fruit trees.|1405/7/6-1:31:49|sara@example.com|09120000001|20000|2",
                stored.title + "|" + stored.description + "|" + stored.cdate + "|" + stored.email + "|" + stored.mobile + "|" + stored.data[0] + "|" + stored.data[1]);
        assertEquals(List.of(7, 5, 1, -1, 0, 1, 0, 1, 0, 0, 0), List.of(stored.sublistIndex, stored.locationIndex, stored.userIndex,
                stored.price, stored.enableChat, stored.shareEmail, stored.label, stored.status, stored.ladder, stored.imageIndex, stored.data[2].length()));
        // Advert 30 keeps its ladder, cover image index, large price and owner, and both of its
        // image rows are stored.
        Adver withImages = Main.database.queryAdvers("where (kindex='30')").get(0);
        assertEquals(List.of(1, 5, 510000000, 2), List.of(withImages.ladder, withImages.imageIndex, withImages.price, withImages.userIndex));
        assertEquals(2, Main.database.count("image", "where (adver_index='30')"));

        // Each entry is kindex, shown description and optional label joined by "|". The row's
        // description shows the price as "Negotiable", "Free", "For exchange" or a comma-grouped
        // amount with "toman", and the label is appended only when visible. Positions are found by
        // kindex so the checks do not depend on where each advert sits.
        for (String e : new String[]{"38|Negotiable", "36|600,000,000 toman", "33|21,000,000 toman|Urgent", "32|Free", "26|For exchange"}) {
            int position = kindexes(home).indexOf(Integer.valueOf(e.split("\\|")[0]));
            AdverHolder row = row(home, position);
            assertEquals(((Adver) home.adverAdapter.getItem(position)).title, row.titleText.getText().toString());
            assertEquals(e, e.split("\\|")[0] + "|" + row.descText.getText()
                    + (row.labelText.getVisibility() == View.VISIBLE ? "|" + row.labelText.getText() : ""));
        }
        AdverHolder row = row(home, 2); // advert 36, posted 1405/9/15-20:12:48, cover image 1
        // Compared with formatRelativeTime's own output for the stored date and time, so the
        // expected text follows the same clock the row used.
        assertEquals(CommonHelper.formatRelativeTime(new int[]{1405, 9, 15}, new int[]{20, 12, 48}, home), row.dateText.getText().toString());
        File thumb = new File(Main.mediaDir + "/adver/1_resize.jpg");
        assertTrue(thumb.length() > 0);
        server.stop(); // a row drawn now reads the thumbnail from the cache
        Bitmap icon = ((BitmapDrawable) row(home, 2).iconImage.getDrawable()).getBitmap();
        // The cached thumbnail decodes at 160 by 120, a smaller size than the 640-pixel-wide full
        // images shown in the advert view.
        assertEquals(160, icon.getWidth());
        assertEquals(120, icon.getHeight());
    }

    @Test
    public void noConnectionPanelRetriesOnceNetworkIsBack() {
        // Keeps the real network info so it can be restored after simulating no connection.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View panel = home.findViewById(R.id.lin_can_connection);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With no active network, clicking the panel leaves it showing and loads nothing.
        panel.performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, home.adverAdapter.getCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once network info is back, the same click hides the panel and loads the first 30
        // adverts.
        panel.performClick();
        TestSupport.idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(30, home.adverAdapter.getCount());
    }

    @Test
    public void categoryGridOpensNarrowedFeedWithChildCategories() {
        TestSupport.sync();
        SublistActivity grid = Robolectric.buildActivity(SublistActivity.class).setup().get();
        // Clicking the first cell starts HomeActivity with category 1 in the "sublist" extra.
        grid.sublistGrid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("sublist", 0));

        HomeActivity vehicles = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("وسایل نقلیه", text(vehicles, R.id.txt_header_title));
        // The feed holds only the twelve adverts of category 1, still in descending kindex.
        assertEquals(List.of(36, 31, 30, 25, 24, 20, 18, 14, 11, 8, 5, 1), kindexes(vehicles));
        // Position 1 of the list view's own adapter, not adverAdapter, is the AdverHeader, whose
        // child-category list shows the two subcategories in order.
        AdverHeader header = (AdverHeader) vehicles.listView.getAdapter().getView(1, null, vehicles.listView);
        ListView children = header.findViewById(R.id.listview_sublist);
        assertEquals(View.VISIBLE, children.getVisibility());
        assertEquals(2, children.getAdapter().getCount());
        assertEquals("خودرو", text(children.getAdapter().getView(0, null, children), R.id.txt_title));
        assertEquals("موتورسیکلت", text(children.getAdapter().getView(1, null, children), R.id.txt_title));

        // Clicking the second child opens a feed for that subcategory, narrowed further to five of
        // the twelve adverts.
        children.performItemClick(null, 1, 1);
        intent = shadowOf(vehicles).getNextStartedActivity();
        HomeActivity motorcycles = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("موتورسیکلت", text(motorcycles, R.id.txt_header_title));
        assertEquals(List.of(31, 24, 18, 11, 5), kindexes(motorcycles));
    }

    @Test
    public void searchSendsKeywordAndIgnoresEmptyOne() {
        // No sync runs here; the home feed alone loads the 30 adverts that the search screen shows
        // before a keyword is sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        home.findViewById(R.id.lin_footer).findViewById(R.id.lin_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        HomeActivity search = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.lin_search).getVisibility());
        assertEquals(30, search.adverAdapter.getCount()); // the stored feed until a search is sent
        EditText keyword = search.findViewById(R.id.edittext_search);
        keyword.setText("laptop");
        // Sending the keyword replaces the list with the server's three matching adverts.
        search.findViewById(R.id.img_search).performClick();
        TestSupport.idle();
        assertEquals(List.of(27, 15, 4), kindexes(search));

        // An empty keyword sends no request, so the previous results stay in place.
        keyword.setText("");
        search.findViewById(R.id.img_search).performClick();
        TestSupport.idle();
        assertEquals(List.of(27, 15, 4), kindexes(search));
    }

    @Test
    public void filtersSetValuesSaveAndClear() {
        TestSupport.sync();
        // Category 4 shows 7 of its adverts and builds 7 filter rows from its data fields.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("sublist", 4);
        HomeActivity cars = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals(7, cars.adverAdapter.getCount());
        cars.findViewById(R.id.lin_filter).performClick();
        View panel = cars.findViewById(R.id.lin_add_filter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        LinearLayout filters = cars.findViewById(R.id.lin_sublist_data);
        assertEquals(7, filters.getChildCount()); // label, image, price, year, mileage, gearbox, colour

        // Top and bottom pick the first or second choice of a two-way filter, stored as "0" or
        // "1"; the label row gets "0", and the image and gearbox rows get "1".
        filters.getChildAt(0).findViewById(R.id.lin_item_top).performClick();
        filters.getChildAt(1).findViewById(R.id.lin_item_bottom).performClick();
        ((EditText) filters.getChildAt(2).findViewById(R.id.edittext_input_first)).setText("500000000");
        ((EditText) filters.getChildAt(2).findViewById(R.id.edittext_input_second)).setText("700000000");
        ((EditText) filters.getChildAt(3).findViewById(R.id.edittext_input_first)).setText("1399");
        ((EditText) filters.getChildAt(4).findViewById(R.id.edittext_input_second)).setText("70000");
        filters.getChildAt(5).findViewById(R.id.lin_item_bottom).performClick();
        View options = cars.findViewById(R.id.lin_listview_data);
        // The select row opens the options list, which holds the four colour options.
        filters.getChildAt(6).findViewById(R.id.lin_select).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(4, cars.dataAdapter.getCount());
        // Back first closes only the options list and leaves the filter panel open.
        cars.onBackPressed();
        assertEquals(View.GONE, options.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        filters.getChildAt(6).findViewById(R.id.lin_select).performClick();
        // Picking option 2 closes the list, shows "Silver" on the row and stores "2" as that
        // filter's value.
        cars.dataListView.performItemClick(null, 2, 2);
        assertEquals(View.GONE, options.getVisibility());
        assertEquals("Silver", text(filters.getChildAt(6), R.id.txt_select));
        // filterValues holds one string per filter row in row order. A range is first~second with
        // an empty side for an unset bound, so year from 1399 gives "1399~" and mileage up to
        // 70000 gives "~70000".
        assertEquals(List.of("0", "1", "500000000~700000000", "1399~", "~70000", "1", "2"),
                Arrays.asList(cars.filterValues).subList(0, 7));
        // A second back closes the panel instead of finishing the activity.
        cars.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(cars.isFinishing());

        // Saving applies the filters, switches the icon to the red drawable and leaves only advert
        // 36.
        cars.findViewById(R.id.txt_save_filter).performClick();
        TestSupport.idle();
        ImageView icon = cars.findViewById(R.id.img_filter_icon);
        assertEquals(R.drawable.filter_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(List.of(36), kindexes(cars));

        // Deleting resets all twelve filter values to null, clears the inputs, restores the plain
        // icon and brings back the seven adverts.
        cars.findViewById(R.id.txt_delete_filter).performClick();
        TestSupport.idle();
        assertEquals(R.drawable.filter, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(Collections.nCopies(12, null), Arrays.asList(cars.filterValues));
        assertEquals("", text(filters.getChildAt(2), R.id.edittext_input_first));
        assertEquals(7, cars.adverAdapter.getCount());
    }

    @Test
    public void advertViewShowsTextFieldsImagesAndRecordsVisit() {
        TestSupport.sync();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        // The click at position 2 starts the advert view for advert 36.
        home.listView.performItemClick(null, 2, 2);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(36, intent.getIntExtra("extra_adver_index", 0));
        // Removing the cached full images of advert 36 makes the pager download them again.
        for (int image = 1; image <= 3; image++) {
            new File(Main.mediaDir + "/adver/" + image + ".jpg").delete();
        }

        ViewAdverActivity view = Robolectric.buildActivity(ViewAdverActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("Car with full service history", text(view, R.id.txt_title));
        assertEquals("Automatic, silver, one owner.\nCan be seen any evening.\n\n", text(view, R.id.txt_desc));
        assertEquals(CommonHelper.formatRelativeTime(new int[]{1405, 9, 15}, new int[]{20, 12, 48}, view), text(view, R.id.txt_cdate));
        LinearLayout rows = view.findViewById(R.id.lin_sublist_data);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(text(rows.getChildAt(i), R.id.txt_title) + "=" + text(rows.getChildAt(i), R.id.txt_value));
        }
        // Each category data row shows its title and formatted value: the price with "toman" and
        // other numbers comma-grouped, so year 1399 shows as "1,399".
        assertEquals(List.of("Price=600,000,000 toman", "Year=1,399", "Mileage (km)=60,000", "Gearbox=Automatic", "Colour=Silver"), shown);

        ViewPager pager = view.findViewById(R.id.viewpager_image);
        assertEquals(3, pager.getAdapter().getCount());
        // On page 1 the pager holds three pages, each with a 640-pixel-wide picture. The current
        // page's dot uses circle_arrow_light, and the one before it uses circle_arrow.
        pager.setCurrentItem(1);
        TestSupport.idle();
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView page = pager.getChildAt(i).findViewById(R.id.image);
            assertEquals(640, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        }
        assertEquals(R.drawable.circle_arrow, shadowOf(view.dotImages[0].getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.circle_arrow_light, shadowOf(view.dotImages[1].getDrawable()).getCreatedFromResId());

        View dots = view.findViewById(R.id.lin_arrow);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // Scrolling 100 pixels hides the dots and moves the image container down by half the
        // scroll, 50 pixels.
        view.findViewById(R.id.scroll_view).scrollTo(0, 100);
        assertEquals(View.INVISIBLE, dots.getVisibility());
        assertEquals(50f, view.findViewById(R.id.img_container).getTranslationY(), 0f);

        // Writes an 11-digit mileage, above the Java int range, straight into column data2; it
        // must still show fully grouped as 12,345,678,901.
        ContentValues mileage = new ContentValues();
        mileage.put("data2", "12345678901");
        Main.database.writeDatabase.update("adver", mileage, "kindex=?", new String[] {"36"});
        view = Robolectric.buildActivity(ViewAdverActivity.class, intent).setup().get();
        assertEquals("12,345,678,901", text(((LinearLayout) view.findViewById(R.id.lin_sublist_data)).getChildAt(2), R.id.txt_value));
        // Advert 36 was opened twice here, yet only one recent_visit row exists for it.
        assertEquals(1, Main.database.count("recent_visit", "where (adver_index='36')"));
    }

    /** Issue 10: swiping drops early pages; every later page still downloads and shows its picture. */
    @Test
    public void advertWithFourImagesShowsEachPageWhenSwiped() {
        // The feed runs first so advert 36 and its images are stored before the database is
        // edited.
        TestSupport.sync();
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
        // Moving image 4 onto advert 36 gives it four pictures.
        ContentValues fourth = new ContentValues();
        fourth.put("adver_index", 36);
        Main.database.writeDatabase.update("image", fourth, "kindex=?", new String[] {"4"}); // advert 33's picture
        for (int image = 1; image <= 4; image++) {
            new File(Main.mediaDir + "/adver/" + image + ".jpg").delete();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAdverActivity.class)
                .putExtra("extra_adver_index", 36);
        ViewAdverActivity view = Robolectric.buildActivity(ViewAdverActivity.class, intent).setup().get();
        TestSupport.idle();
        ViewPager pager = view.findViewById(R.id.viewpager_image);
        assertEquals(4, pager.getAdapter().getCount());
        // Swipes to pages 1, 2 and 3 in turn, running pending work after each. Every page the
        // pager still holds must show a 640-pixel picture, and the dots must follow the current
        // page.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
            TestSupport.idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView shown = pager.getChildAt(i).findViewById(R.id.image);
                assertEquals(640, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
            }
            assertEquals(R.drawable.circle_arrow, shadowOf(view.dotImages[page - 1].getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.circle_arrow_light, shadowOf(view.dotImages[page].getDrawable()).getCreatedFromResId());
        }
        // On the last page the pager keeps only two pages, and image 4 has been saved to the
        // cache.
        assertEquals(2, pager.getChildCount());
        assertTrue(new File(Main.mediaDir + "/adver/4.jpg").exists());
    }

    @Test
    public void linkOpensStoredAdvertOnly() {
        // The home feed stores its adverts first, so links can be matched against them.
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
        // Kindex 99 is not stored and "help" is not a kindex, so neither link starts an activity.
        Intent missing = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/99"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, missing).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent word = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/help"));
        home = Robolectric.buildActivity(HomeActivity.class, word).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A link whose path is a stored kindex opens ViewAdverActivity with that kindex as its
        // extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/36"));
        home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewAdverActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(36, opened.getIntExtra("extra_adver_index", 0));
    }
}
