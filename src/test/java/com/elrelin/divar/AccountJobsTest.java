/*
 * Drives the account flows end to end under Robolectric: each test opens the real activities,
 * clicks their views, lets background work finish with TestSupport.idle, then checks Main's
 * signed-in fields, the "settings" preferences, rows in Main.database and what the local Server
 * received. A fresh Server is started before every test and stopped after it. Most tests build on
 * postPhone, which signs in, registers the picker activities and posts a phone advert, then hands
 * back its manage screen. Started activities are taken in order from each activity's queue through
 * assertStarted, and toasts are read from the app's own toast layout.
 */
package com.elrelin.divar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.Server;

/**
 * The account jobs: sign-in, the mobile check, posting, editing, my adverts, deleting and
 * upgrading an advert, each through the app's own screens and tasks against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Server server;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, so SMS codes, adverts and delete comments recorded by one
        // test never reach the next.
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signInSavesCredentialsAndOpensPostScreen() throws Exception {
        // Before anyone is signed in, the post screen sends the user to sign-in and finishes
        // itself.
        Activity post = Robolectric.buildActivity(AddAdverActivity.class).setup().get();
        assertStarted(SigninActivity.class, post);
        assertTrue(post.isFinishing());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.lin_adver).performClick();
        // Both settings entries need an account, so each click starts sign-in; assertStarted takes
        // one intent per call, in the order they were started.
        assertStarted(SigninActivity.class, settings);
        settings.findViewById(R.id.lin_chat).performClick();
        assertStarted(SigninActivity.class, settings);

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.img_facebook).performClick();
        WebView web = signin.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(Main.server + "/facebook.php", shadowOf(web).getLastLoadedUrl());
        // finalUrl follows the server's redirects, so the listener sees the same URL a real page
        // load would end on.
        shadowOf(web).getWebViewClient().onPageFinished(web, finalUrl(Main.server + "/facebook.php"));
        assertNull(shadowOf(signin).getNextStartedActivity()); // the form page carries no credentials
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://elsewhere.example/?kindex=3&password_code=other");
        assertNull(shadowOf(signin).getNextStartedActivity()); // another site's page signs no one in
        // With a name, the server redirects to its own URL carrying the user index and password
        // code, which the listener stores as user 2.
        shadowOf(web).getWebViewClient().onPageFinished(web, finalUrl(Main.server + "/facebook.php?name=Reza"));

        SharedPreferences prefs = signin.getSharedPreferences("settings", 0);
        // The credentials must land both in Main's static fields and in the "settings"
        // preferences, so they survive a restart.
        assertEquals(2, Main.userIndex);
        assertEquals("reza-0002", Main.passwordCode);
        assertEquals(2, prefs.getInt("user_index", 0));
        assertEquals("reza-0002", prefs.getString("password_code", ""));
        assertEquals(View.GONE, web.getVisibility());
        assertStarted(AddAdverActivity.class, signin);
        assertTrue(signin.isFinishing());
    }

    @Test
    public void mobileCheckSendsNumberCountsDownAndAcceptsOnlyTheSentCode() throws Exception {
        OldSigninActivity a = Robolectric.buildActivity(OldSigninActivity.class).setup().get();
        EditText mobile = a.findViewById(R.id.edittext_mobile);
        mobile.setText("0935000000");
        a.findViewById(R.id.btn_send).performClick();
        mobile.setText("09350000002");
        a.findViewById(R.id.btn_send).performClick(); // not signed in: the stand-in refuses
        TestSupport.idle();
        // Neither number gets a code while no one is signed in, and the code panel stays hidden.
        assertNull(server.smsCode("0935000000"));
        assertNull(server.smsCode("09350000002"));
        assertEquals(View.GONE, a.findViewById(R.id.lin_signin2).getVisibility());

        // After signing in, the number still in the field is sent again and this time the server
        // records a code.
        TestSupport.signIn(2, "reza-0002", "");
        a.findViewById(R.id.btn_send).performClick();
        TestSupport.idle();
        assertNotNull(server.smsCode("09350000002"));
        assertEquals(View.GONE, a.findViewById(R.id.lin_signin1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_signin2).getVisibility());
        TextView countdown = a.findViewById(R.id.txt_send_again);
        // The countdown starts at two minutes less one second: 01:59, then 01:00 after 59 seconds;
        // after 61 more seconds, 120 in all, the resend button replaces the countdown.
        assertEquals(a.getString(R.string.signin7) + " 01:59", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(a.getString(R.string.signin7) + " 01:00", countdown.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn_send_again).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_send_again).getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());

        EditText code = a.findViewById(R.id.edittext_code);
        String sent = server.smsCode("09350000002");
        // Picks a code that is sure to differ: if the server sent "0000" the test types "1111",
        // otherwise "0000", so the check has to fail.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.btn_check).performClick();
        TestSupport.idle();
        // A wrong code shows the signin8 message, empties the code field and leaves Main.mobile
        // empty.
        assertEquals(a.getString(R.string.signin8), toast());
        assertEquals("", code.getText().toString());
        assertEquals("", Main.mobile);

        // Resending goes back to the number panel and keeps the typed number, so the next send
        // needs no retyping.
        a.findViewById(R.id.btn_send_again).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_signin1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_signin2).getVisibility());
        assertEquals("09350000002", mobile.getText().toString());
        a.findViewById(R.id.btn_send).performClick();
        TestSupport.idle();
        code.setText(server.smsCode("09350000002"));
        a.findViewById(R.id.btn_check).performClick();
        TestSupport.idle();
        // Only the code the server actually sent sets Main.mobile, saves it in preferences and
        // opens the post screen.
        assertEquals("09350000002", Main.mobile);
        assertEquals("09350000002", a.getSharedPreferences("settings", 0).getString("mobile", ""));
        assertStarted(AddAdverActivity.class, a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void postWalksTreesFieldsImagesAndEachCheckThenSaves() throws Exception {
        // The sublist and location lists below are read from Main.database, so it is synced before
        // the screen opens.
        TestSupport.sync();
        TestSupport.signIn(1, "sara-0001", "09120000001");
        registerPickers();
        AddAdverActivity a = Robolectric.buildActivity(AddAdverActivity.class).setup().get();
        // The save button stays hidden until a leaf sublist is chosen.
        assertEquals(View.GONE, a.findViewById(R.id.img_ok).getVisibility());
        a.findViewById(R.id.txt_select_sublist).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_listview_sublist).getVisibility());
        clickRow(a, R.id.listview_sublist, 0); // Vehicles has children: they are listed, none is taken
        assertEquals(0, a.adver.sublistIndex);
        // The first child of the top row has id 4, the same sublist that is chosen as Cars below.
        assertEquals(4, a.sublistAdapter.items.get(0).id);
        a.findViewById(R.id.img_back).performClick(); // back climbs to the top level
        // Back returns the list to the three top-level rows.
        assertEquals(3, a.sublistAdapter.items.size());
        clickRow(a, R.id.listview_sublist, 0);
        clickRow(a, R.id.listview_sublist, 0); // Cars
        assertEquals(4, a.adver.sublistIndex);
        assertEquals("خودرو", text(a, R.id.txt_select_sublist));
        LinearLayout fields = a.findViewById(R.id.lin_sublist_data);
        // The Cars sublist has four fields, so four views are built in lin_sublist_data.
        assertEquals(4, fields.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_ok).getVisibility());

        // Each save stops at the first check that fails and shows its toast; the test fills one
        // gap at a time, so the order traced is location, price, title, description, mobile, then
        // the sublist fields.
        save(a);
        assertEquals(a.getString(R.string.select_location), toast());
        a.findViewById(R.id.txt_select_location).performClick();
        type(a, R.id.edittext_search_location, "Town");
        assertEquals(3, a.locationAdapter.items.size()); // Hill, River and Sand Town
        type(a, R.id.edittext_search_location, "Lake");
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_no_result).getVisibility());
        type(a, R.id.edittext_search_location, "");
        assertEquals(View.GONE, a.findViewById(R.id.txt_no_result).getVisibility());
        clickRow(a, R.id.listview_location, 0); // North Province opens its towns
        clickRow(a, R.id.listview_location, 1); // Hill Town, Pine City, River Town
        // Position 1 among the children of the first province is the location with index 3.
        assertEquals(3, a.adver.locationIndex);
        assertEquals("Pine City", text(a, R.id.txt_select_location));
        a.findViewById(R.id.txt_select_price).performClick();
        clickRow(a, R.id.listview_data, 0); // fixed price
        // Choosing a fixed price reveals the price field, which must then be filled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.edittext_price).getVisibility());
        save(a);
        assertEquals(a.getString(R.string.enter_price_alert), toast());
        // 450000000 is below the int limit of 2147483647, so Adver.price can hold it.
        type(a, R.id.edittext_price, "450000000");
        save(a);
        assertEquals(a.getString(R.string.enter_title_alert), toast());
        type(a, R.id.edittext_title, "Family car for sale");
        save(a);
        assertEquals(a.getString(R.string.enter_description_alert), toast());
        type(a, R.id.edittext_description, "Well kept.\nOne owner.");
        // The mobile field is filled in from the signed-in account; clearing it makes the mobile
        // check fail.
        assertEquals("09120000001", text(a, R.id.edittext_mobile));
        type(a, R.id.edittext_mobile, "");
        save(a);
        assertEquals(a.getString(R.string.enter_mobile_alert), toast());
        type(a, R.id.edittext_mobile, "09120000001");
        save(a);
        assertEquals(a.getString(R.string.enter_data_alert), toast());

        ((EditText) fields.getChildAt(0).findViewById(R.id.edittext_input)).setText("1398");
        ((EditText) fields.getChildAt(1).findViewById(R.id.edittext_input)).setText("50000");
        // For a two-way field the top choice stores "0" in its slot of adver.data, and clicking
        // the bottom choice then replaces it with "1".
        fields.getChildAt(2).findViewById(R.id.lin_item_top).performClick();
        assertEquals("0", a.adver.data[2]);
        fields.getChildAt(2).findViewById(R.id.lin_item_bottom).performClick();
        fields.getChildAt(3).findViewById(R.id.lin_select).performClick();
        // Row 2 of the option list stores "2" and shows that option's text; the fifth slot is
        // never filled and stays "".
        clickRow(a, R.id.listview_data, 2);
        assertEquals("Silver", ((TextView) fields.getChildAt(3).findViewById(R.id.txt_select)).getText().toString());
        assertEquals(List.of("1398", "50000", "1", "2", ""), List.of(a.adver.data).subList(0, 5));

        pickImage(a, jpeg("first.jpg"));
        pickImage(a, jpeg("second.jpg"));
        LinearLayout images = a.findViewById(R.id.lin_images);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(2, images.getChildCount());
        ImageView cropped = images.getChildAt(0).findViewById(R.id.img_adver);
        // Both picked images are 800 by 600; after the crop step the shown bitmap is 500 wide.
        assertEquals(500, ((BitmapDrawable) cropped.getDrawable()).getBitmap().getWidth());
        // Deleting the second image removes its view and its file from imageFiles, leaving one
        // image to upload.
        images.getChildAt(1).findViewById(R.id.img_delete).performClick();
        assertEquals(1, images.getChildCount());
        assertEquals(1, a.imageFiles.size());

        save(a);
        TestSupport.idle();
        // A successful save opens the new advert with action "manage" and passes its kindex in
        // extra_adver_index.
        Intent manage = assertStarted(ViewAdverActivity.class, a);
        assertEquals("manage", manage.getStringExtra("action"));
        int kindex = manage.getIntExtra("extra_adver_index", 0);
        Adver stored = Main.database.queryAdvers("where (kindex='" + kindex + "')").get(0);
        assertEquals("Family car for sale", stored.title);
        // Line breaks in the description are stored as "::".
        assertEquals("Well kept.::One owner.", stored.description);
        assertEquals(450000000, stored.price);
        // 3000 is the cost-status price stored for a Cars advert, against 1000 for Phones later in
        // this class.
        assertEquals(3000, stored.costStatusPrice);
        assertTrue(stored.cdate.matches("\\d+/\\d+/\\d+-\\d+:\\d+:\\d+"));
        List<AdverImage> uploaded = Main.database.getAdverImages("where (adver_index='" + kindex + "')");
        assertEquals(1, uploaded.size());
        int image = uploaded.get(0).imageIndex;
        assertEquals(image, stored.imageIndex);
        // The uploaded image's resized copy is kept under mediaDir/adver, named by its image
        // index.
        assertTrue(new File(Main.mediaDir + "/adver/" + image + "_resize.jpg").exists());
        String kept = server.adverts().get(server.adverts().size() - 1);
        // The last advert the server received has the title between tildes and ends with an image
        // line naming the single uploaded image.
        assertTrue(kept, kept.contains("~Family car for sale~") && kept.endsWith("\nimage~" + image));

        ViewAdverActivity view = Robolectric.buildActivity(ViewAdverActivity.class, manage).setup().get();
        assertEquals(view.getString(R.string.manage_adver), text(view, R.id.txt_header_title));
        assertEquals("Family car for sale", text(view, R.id.txt_title));
    }

    @Test
    public void editFillsFormFromStoredAdvertAndReplacesIt() throws Exception {
        ViewAdverActivity manage = postPhone();
        int kindex = manage.adver.kindex;
        manage.findViewById(R.id.txt_edit).performClick();
        Intent edit = assertStarted(AddAdverActivity.class, manage);
        // The edit intent carries the same kindex, so the form loads the stored advert instead of
        // a blank one.
        assertEquals(kindex, edit.getIntExtra("extra_adver_index", 0));

        AddAdverActivity a = Robolectric.buildActivity(AddAdverActivity.class, edit).setup().get();
        assertEquals("Phone with box", text(a, R.id.edittext_title));
        // The "::" in the stored description is turned back into a line break when the form is
        // filled.
        assertEquals("Two years old.\nWorks well.", text(a, R.id.edittext_description));
        assertEquals("Port City", text(a, R.id.txt_select_location));
        assertEquals(a.getString(R.string.price_free), text(a, R.id.txt_select_price));
        assertEquals("گوشی موبایل", text(a, R.id.txt_select_sublist));
        a.findViewById(R.id.txt_select_sublist).performClick(); // the category stays fixed
        // In edit mode the sublist cannot change, since the field views and data slots depend on
        // it.
        assertEquals(View.GONE, a.findViewById(R.id.lin_listview_sublist).getVisibility());
        LinearLayout fields = a.findViewById(R.id.lin_sublist_data);
        assertEquals("Brand B", ((TextView) fields.getChildAt(0).findViewById(R.id.txt_select)).getText().toString());
        assertEquals("128", ((EditText) fields.getChildAt(2).findViewById(R.id.edittext_input)).getText().toString());
        LinearLayout images = a.findViewById(R.id.lin_images);
        assertEquals(1, images.getChildCount());
        assertNotNull(((ImageView) images.getChildAt(0).findViewById(R.id.img_adver)).getDrawable());

        images.getChildAt(0).findViewById(R.id.img_delete).performClick();
        assertEquals(0, images.getChildCount());
        type(a, R.id.edittext_title, "Phone with box, cheaper");
        save(a);
        TestSupport.idle();
        assertStarted(ViewAdverActivity.class, a);
        // Saving an edit replaces the row in place: still one row with this kindex.
        assertEquals(1, Main.database.count("adver", "where (kindex='" + kindex + "')"));
        Adver stored = Main.database.queryAdvers("where (kindex='" + kindex + "')").get(0);
        assertEquals("Phone with box, cheaper", stored.title);
        // With its only image deleted, the advert's cover index falls to 0, no image rows remain,
        // and no image line is sent.
        assertEquals(0, stored.imageIndex);
        assertEquals(0, Main.database.count("image", "where (adver_index='" + kindex + "')"));
        String kept = server.adverts().get(server.adverts().size() - 1);
        assertTrue(kept, kept.contains("~Phone with box, cheaper~") && !kept.contains("\nimage"));
    }

    @Test
    public void myAdvertsListWaitingAdvertAndSyncUpdatesItsState() throws Exception {
        int kindex = postPhone().adver.kindex;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.lin_adver).performClick();
        Intent mine = assertStarted(HomeActivity.class, settings);
        // The settings "adver" entry opens the home list in its "adver" mode, which lists the
        // user's own adverts.
        assertEquals("adver", mine.getStringExtra("action"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, mine).setup().get();
        assertEquals(1, home.adverAdapter.getCount());
        // A new advert waits for confirmation, and its row label says so.
        assertEquals(home.getString(R.string.wait_for_confirm), label(home));
        home.listView.performItemClick(null, 2, 0);
        Intent open = assertStarted(ViewAdverActivity.class, home);
        assertEquals("manage", open.getStringExtra("action"));
        ViewAdverActivity view = Robolectric.buildActivity(ViewAdverActivity.class, open).setup().get();
        assertEquals(view.getString(R.string.wait_for_confirm), text(view, R.id.txt_confirm));

        server.confirm(kindex);
        // The local cost is set to 0 before syncing, so the 1000 checked below can only come from
        // the sync.
        Main.database.execute("update adver set cost='0' where (kindex='" + kindex + "')");
        TestSupport.sync();
        Adver stored = Main.database.queryAdvers("where (kindex='" + kindex + "')").get(0);
        // Once the server confirms the advert, the sync sets status 1; a confirmed row shows no
        // label.
        assertEquals(1, stored.status);
        assertEquals(1000, stored.costStatusPrice);
        view = Robolectric.buildActivity(ViewAdverActivity.class, open).setup().get();
        assertEquals(view.getString(R.string.adver_confirmed), text(view, R.id.txt_confirm));
        home = Robolectric.buildActivity(HomeActivity.class, mine).setup().get();
        assertNull(label(home));

        // Status 2 is set straight in the database; the list and the view both show it as
        // suspended.
        Main.database.execute("update adver set status='2' where (kindex='" + kindex + "')");
        home = Robolectric.buildActivity(HomeActivity.class, mine).setup().get();
        assertEquals(home.getString(R.string.adver_suspended), label(home));
        view = Robolectric.buildActivity(ViewAdverActivity.class, open).setup().get();
        assertEquals(view.getString(R.string.adver_suspended), text(view, R.id.txt_confirm));
    }

    @Test
    public void deleteRemovesAdvertAtServerAndLocally() throws Exception {
        ViewAdverActivity manage = postPhone();
        int kindex = manage.adver.kindex;
        Intent browse = new Intent(manage, ViewAdverActivity.class).putExtra("extra_adver_index", kindex);
        // Viewing the advert as a browser records a visit and the bookmark click adds a bookmark,
        // so the delete must clear those rows too.
        Robolectric.buildActivity(ViewAdverActivity.class, browse).setup().get() // records a visit
                .findViewById(R.id.img_bookmark).performClick();
        ChatMessage chat = new ChatMessage();
        chat.adverIndex = kindex;
        chat.text = "Is it still for sale?";
        // A chat message tied to the advert lets the chat cleanup be checked.
        Main.database.insertChatMessage(chat);

        manage.findViewById(R.id.txt_delete).performClick();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.lin_delete).getVisibility());
        type(manage, R.id.edittext_delete, "Sold\nthanks");
        manage.findViewById(R.id.txt_confirm_delete).performClick();
        TestSupport.idle();
        // Line breaks in the delete comment are sent as "::".
        assertEquals("Sold::thanks", server.deleteComment(kindex));
        assertEquals(0, Main.database.count("adver", "where (kindex='" + kindex + "')"));
        // Deleting must leave no rows for the advert in any of its four linked tables.
        for (String table : new String[] {"image", "chat", "bookmark", "recent_visit"}) {
            assertEquals(table, 0, Main.database.count(table, "where (adver_index='" + kindex + "')"));
        }
        assertEquals("adver", assertStarted(HomeActivity.class, manage).getStringExtra("action"));
        assertTrue(manage.isFinishing());
    }

    @Test
    public void upgradeAddsUpAmountAndOnlyAPaidResultMarksTheAdvert() throws Exception {
        ViewAdverActivity view = postPhone(); // Phones: the cost-status upgrade costs 1000
        int kindex = view.adver.kindex;
        view.findViewById(R.id.txt_upgrade).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lin_upgrade).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lin_show_add_cost_status).getVisibility());
        assertEquals("1000", text(view, R.id.txt_add_cost_status));
        // Amounts are shown with a space and the currency word after the number.
        String toman = " " + view.getString(R.string.tuman);
        view.findViewById(R.id.lin_add_label).performClick();
        assertEquals("1000" + toman, text(view, R.id.txt_amount));
        view.findViewById(R.id.lin_add_ladder).performClick();
        // Label costs 1000 and adding ladder raises the amount to 3000, so ladder alone is 2000;
        // cost status adds 1000 more for 4000.
        assertEquals("3000" + toman, text(view, R.id.txt_amount));
        view.findViewById(R.id.lin_add_cost_status).performClick();
        assertEquals("4000" + toman, text(view, R.id.txt_amount));
        view.findViewById(R.id.lin_add_ladder).performClick();
        view.findViewById(R.id.lin_add_cost_status).performClick();
        // Turning ladder and cost status off again leaves just the label at 1000, and the payment
        // query asks only for label=1.
        assertEquals("1000" + toman, text(view, R.id.txt_amount));
        WebView web = pay(view, "ladder=0&label=1&cost_status=0&kindex=" + kindex);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, finalUrl(shadowOf(web).getLastLoadedUrl())); // the billing stand-in answers unpaid
        // An unpaid result shows the tf message, hides the page and leaves the label unset.
        assertEquals(view.getString(R.string.tf), toast());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(0, Main.database.count("adver", "where (kindex='" + kindex + "') and (label='1')"));
        // A server URL with result=ts counts as paid: the label is set and the ladder stays 0.
        client.onPageFinished(web, Main.server + "/server.php?result=ts");
        assertEquals(view.getString(R.string.payment_successfull), toast());
        assertEquals(1, Main.database.count("adver", "where (kindex='" + kindex + "') and (label='1') and (ladder='0')"));

        // The screen is rebuilt from the same intent, so the upgrade panel reads the label the
        // payment just stored.
        view = Robolectric.buildActivity(ViewAdverActivity.class, view.getIntent()).setup().get();
        view.findViewById(R.id.txt_upgrade).performClick();
        view.findViewById(R.id.lin_add_label).performClick(); // held: stays fixed and costs nothing
        assertEquals("", text(view, R.id.txt_amount));
        view.findViewById(R.id.lin_add_ladder).performClick();
        view.findViewById(R.id.lin_add_cost_status).performClick();
        // With the label already held, ladder 2000 plus cost status 1000 gives 3000.
        assertEquals("3000" + toman, text(view, R.id.txt_amount));
        // The query asks for label=0 because the held label is not bought again.
        web = pay(view, "ladder=1&label=0&cost_status=1&kindex=" + kindex);
        shadowOf(web).getWebViewClient().onPageFinished(web, Main.server + "/server.php?result=ts");
        assertEquals(1, Main.database.count("adver",
                "where (kindex='" + kindex + "') and (label='1') and (ladder='1') and (cost_status='1')"));
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheUserIsTold() throws Exception {
        ViewAdverActivity manage = postPhone();
        int kindex = manage.adver.kindex;
        // Clearing the active network makes the app's connectivity check fail for every job below.
        shadowOf((ConnectivityManager) manage.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String noInternet = manage.getString(R.string.no_internet);

        manage.findViewById(R.id.txt_delete).performClick();
        manage.findViewById(R.id.txt_confirm_delete).performClick();
        TestSupport.idle();
        assertEquals(noInternet, toast());
        assertNull(server.deleteComment(kindex));
        assertEquals(1, Main.database.count("adver", "where (kindex='" + kindex + "')"));
        // With no network the delete sends nothing, keeps the row and opens no other screen.
        assertNull(shadowOf(manage).getNextStartedActivity());

        Intent edit = new Intent(manage, AddAdverActivity.class).putExtra("extra_adver_index", kindex);
        AddAdverActivity form = Robolectric.buildActivity(AddAdverActivity.class, edit).setup().get();
        type(form, R.id.edittext_title, "Phone, offline edit");
        save(form);
        TestSupport.idle();
        assertEquals(noInternet, toast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // An offline edit is not saved: the stored title is still the posted one.
        assertEquals("Phone with box", Main.database.queryAdvers("where (kindex='" + kindex + "')").get(0).title);

        OldSigninActivity mobile = Robolectric.buildActivity(OldSigninActivity.class).setup().get();
        type(mobile, R.id.edittext_mobile, "09350000002");
        mobile.findViewById(R.id.btn_send).performClick();
        TestSupport.idle();
        assertEquals(noInternet, toast());
        assertNull(server.smsCode("09350000002"));
        // The SMS send is refused too, and the code panel stays hidden.
        assertEquals(View.GONE, mobile.findViewById(R.id.lin_signin2).getVisibility());
    }

    // ---- helpers ----

    /** Signs in as Sara and posts a phone advert (one picked image) through the post screen; returns its manage view. */
    private ViewAdverActivity postPhone() throws Exception {
        // Runs the full post flow so each test starts from a stored, uploaded phone advert with
        // one image.
        TestSupport.sync();
        TestSupport.signIn(1, "sara-0001", "09120000001");
        registerPickers();
        AddAdverActivity a = Robolectric.buildActivity(AddAdverActivity.class).setup().get();
        a.findViewById(R.id.txt_select_sublist).performClick();
        // Position 2 is the third top-level row and position 0 its first child; the Phones sublist
        // has three fields.
        clickRow(a, R.id.listview_sublist, 2); // Electronics
        clickRow(a, R.id.listview_sublist, 0); // Phones: Brand, Condition, Storage
        a.findViewById(R.id.txt_select_location).performClick();
        clickRow(a, R.id.listview_location, 1); // South Province
        clickRow(a, R.id.listview_location, 0); // Port City
        type(a, R.id.edittext_title, "Phone with box");
        type(a, R.id.edittext_description, "Two years old.\nWorks well.");
        LinearLayout fields = a.findViewById(R.id.lin_sublist_data);
        fields.getChildAt(0).findViewById(R.id.lin_select).performClick();
        // Row 1 of the option list chooses the second option of the first field.
        clickRow(a, R.id.listview_data, 1);
        fields.getChildAt(1).findViewById(R.id.lin_item_top).performClick();
        ((EditText) fields.getChildAt(2).findViewById(R.id.edittext_input)).setText("128");
        pickImage(a, jpeg("phone.jpg"));
        save(a);
        TestSupport.idle();
        // The manage intent started by the save is used to build the returned screen, so it shows
        // the advert just posted.
        return Robolectric.buildActivity(ViewAdverActivity.class, assertStarted(ViewAdverActivity.class, a)).setup().get();
    }

    /** Confirms the upgrade panel and checks the payment page it loads. */
    private static WebView pay(ViewAdverActivity view, String query) {
        // Confirming the upgrade panel closes it and loads the payment page in the WebView with
        // the chosen options in its query.
        view.findViewById(R.id.txt_add_upgrade).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.lin_upgrade).getVisibility());
        WebView web = view.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(Main.server + "/server.php?" + query, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The system chooser, a gallery for ACTION_PICK and a crop activity, so the post screen's intents resolve. */
    private static void registerPickers() throws Exception {
        // Robolectric starts only intents that resolve through its package manager, so the
        // chooser, gallery and crop activities are registered first.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        register(pm, new ComponentName("android", "com.android.internal.app.ChooserActivity"), Intent.ACTION_CHOOSER, null);
        register(pm, new ComponentName("com.example.gallery", "com.example.gallery.Pick"), Intent.ACTION_PICK, "image/*");
        register(pm, new ComponentName("com.example.gallery", "com.example.gallery.Crop"), "com.android.camera.action.CROP", "image/*");
        // The provider answers at authority gallery.test, the authority of the Uris built in
        // pickImage.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
    }

    private static void register(ShadowPackageManager pm, ComponentName activity, String action, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        // The activity must exist in the package manager before an intent filter can be added to
        // it.
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** Picks a file in the gallery and lets the crop activity finish, as the two apps would. */
    private static void pickImage(AddAdverActivity a, File file) {
        a.findViewById(R.id.txt_select_image).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The file path travels in the Uri's query, where the Gallery provider reads it back.
        Uri picked = Uri.parse("content://gallery.test/images?path=" + Uri.encode(file.getAbsolutePath()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The pick result makes the post screen start the crop step, which must then return
        // RESULT_OK for the image to be added.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The gallery's content provider: answers the MediaStore DATA column with the file in the Uri. */
    public static final class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The DATA column is the only column returned, whatever columns are asked for, and it
            // holds the path from the Uri.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getQueryParameter("path")});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 800 by 600 RGB image, written as JPEG into the app's cache directory.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The URL at which a page ends once its redirects are followed. */
    private static String finalUrl(String url) throws Exception {
        // Reading the whole body makes the connection follow its redirects; after that getURL
        // gives the address where it ended.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.getInputStream().readAllBytes();
        connection.disconnect();
        return connection.getURL().toString();
    }

    private static Intent assertStarted(Class<?> expected, Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // activity started, in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void clickRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // The item view is null and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    private static void save(AddAdverActivity a) {
        a.findViewById(R.id.img_ok).performClick();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The label shown on the first row of a list, or null when it is hidden. */
    private static String label(HomeActivity home) {
        // getView with no recycled view builds a fresh row, whose tag is its AdverHolder.
        AdverHolder row = (AdverHolder) home.adverAdapter.getView(0, null, home.listView).getTag();
        return row.labelText.getVisibility() == View.VISIBLE ? row.labelText.getText().toString() : null;
    }

    private static String toast() {
        // The app's toasts use a custom view, so the text is read from its txt_toast view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString();
    }
}
