/*
 * Shows a list of advers read from the local database, in a mode chosen by the intent's "action"
 * and "sublist" extras: the home feed or search screen with a filter panel, pull-to-refresh and
 * scroll loading, or the user's own advers, recent visits or bookmarks. onCreate builds the
 * headers, fills adverAdapter.adverList and wires listeners, starting a network reload where the
 * mode and date call for it. loadFilters builds filter rows whose listeners get this activity and
 * a filter position. onClick clears the list before each AdverLoadTask, and onBackPressed closes
 * the overlays before leaving.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity {

/**
 * Adapter for adver items
 */
AdverAdapter adverAdapter = null;

/**
 * Slideshow view added as the list's second header, after the hidden pull-to-refresh header.
 */
private AdverHeader header = null;

/**
 * Mode of this screen: "default", "show_search", "adver", "show_recent_visit" or "show_bookmark";
 * any other value takes the non-home branch of onCreate and matches none of its cases, so nothing
 * is loaded there.
 */
String action;

/**
 * Selected filter values
 */
String[] filterValues = new String[12];

/**
 * Loaded filters from DB
 */
List filters = new ArrayList();

/**
 * Filter list view
 */
ListView dataListView = null;

/**
 * Adapter for filter list view
 */
FilterAdapter dataAdapter = null;

/**
 * Listview reference
 */
ListView listView;

/**
 * Current sub-list index
 */
int sublistIndex;

/**
 * Handle pull-to-refresh
 */
PullRefreshState pullHandler = new PullRefreshState(this);

/**
 * Flag for being in loading state
 */
boolean loading = false;

/**
 * Whether a filter is applied
 */
boolean filtered = false;

/**
 * Context instance for the activity
 */
Context context;

/**
 * Instance for this activity
 */
Activity activity;

/**
 * @see Activity#onCreate(Bundle)
 */
@Override
protected void onCreate(Bundle savedInstanceState) {

    // The superclass must be created before setContentView and the view lookups below.
    super.onCreate(savedInstanceState);

    // Both references point at this instance; onDestroy sets context back to null.
    context = this;
    activity = this;

    // Setup layout, progressbar and texts
    setContentView(R.layout.home_activity);
    // The progress bar and the empty-list text stay hidden unless a branch below finds no advers.
    findViewById(R.id.progress).setVisibility(View.GONE);
    findViewById(R.id.txt_no_adver).setVisibility(View.GONE);

    // Load sub-list, action...
    Intent intent = getIntent();
    // A sub-list of 0 means none, so the title stays menu_home and no sublist clause is added to
    // the home query.
    sublistIndex = intent.getIntExtra("sublist", 0);
    action = intent.getStringExtra("action");

    // Replacing a missing action with "default" lets every later action.equals(...) call run
    // without a null check.
    if (action == null) {
        action = "default";
    }

    // Setup header and footer
    LinearLayout linHeader = (LinearLayout) findViewById(R.id.lin_header);
    // The header and footer are inflated with no parent and added at full width and wrapped
    // height.
    View viewHeader = getLayoutInflater().inflate(R.layout.header, null);
    linHeader.addView(viewHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    LinearLayout linFooter = (LinearLayout) findViewById(R.id.lin_footer);
    View viewFooter = getLayoutInflater().inflate(R.layout.footer, null);
    linFooter.addView(viewFooter, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    TextView txt = (TextView) findViewById(R.id.txt_header_title);
    txt.setText(R.string.menu_home);

    // The title comes from the sub-list row whose kindex matches the extra.
    if (sublistIndex != 0) {
        // Load sub-list to get title
        String selection = "where (kindex='" + sublistIndex + "')";
        List subItems = Main.database.getSublists(selection);
        ListItem subItem = (ListItem) subItems.get(0);

        // Show part of sub-list title on UI
        String title = subItem.title;
        // Titles longer than 15 characters are cut, so a 20-character title shows as its first 15
        // characters plus "...", 18 in all; a 15-character title is shown whole.
        if (title.length() > 15) {
            title = title.substring(0, 15) + "...";
        }
        txt.setText(title);
    }

    listView = (ListView) findViewById(R.id.listview_adver);


    // Setup listview header for pull to refresh control
    pullHandler.headerView = getLayoutInflater().inflate(R.layout.pull_to_update, null);
    // The arrow and progress views are kept on pullHandler so the pull-to-refresh code can switch
    // between them.
    pullHandler.arrowView = (ImageView) pullHandler.headerView.findViewById(R.id.img_pull_to_update);
    pullHandler.progressView = (ProgressBar) pullHandler.headerView.findViewById(R.id.progress_pull_to_update);
    pullHandler.progressView.setVisibility(View.GONE);
    // 48dp converted to pixels, e.g. 96 px on a screen with density 2.
    pullHandler.headerHeight = CommonHelper.dpToPx(context, 48.0F);
    // A negative top padding equal to the header's own height moves it out of sight until the user
    // pulls it down.
    pullHandler.headerView.setPadding(0, pullHandler.headerHeight * -1, 0, 0);
    // Added first and before setAdapter, so it sits above the slideshow; false makes it not
    // selectable.
    listView.addHeaderView(pullHandler.headerView, null, false);

    // Setup listview header for main adver-slideshow
    header = new AdverHeader(this, null);
    // The slideshow gets the same sub-list index used to filter the list below it.
    header.setSublist(sublistIndex);
    listView.addHeaderView(header, null, false);

    // Setup listview adapter
    adverAdapter = new AdverAdapter(this);

    // Hide search and filter control by default
    View linSearch = findViewById(R.id.lin_search);
    // Search bar, filter shadow, filter panel and options list all start hidden; only the home and
    // search modes show the shadow again.
    linSearch.setVisibility(View.GONE);

    View linFilterShadow = findViewById(R.id.lin_filter_shadow);
    linFilterShadow.setVisibility(View.GONE);

    View linFilterList = findViewById(R.id.lin_add_filter);
    linFilterList.setVisibility(View.GONE);

    View linListviewData = findViewById(R.id.lin_listview_data);
    linListviewData.setVisibility(View.GONE);

    // Only "default" and "show_search" get the filter controls; the other modes show a fixed list
    // from the database.
    if (!action.equals("default") && !action.equals("show_search")) {
        // The home search and listview will not be show in this actions

        if (action.equals("adver")) {
            // Show current user adver
            String query = "where (user_index=" + Main.userIndex + ") order by kindex desc";

            // The user's own advers, matched by Main.userIndex and newest first; unlike the two
            // modes below, no share or delete listeners are attached here.
            adverAdapter.adverList = Main.database.queryAdvers(query);
            // With no rows the empty text keeps its layout default, since only the other two modes
            // set their own wording.
            if (adverAdapter.adverList.size() == 0) {
                TextView txtNoAdver = (TextView) findViewById(R.id.txt_no_adver);
                txtNoAdver.setVisibility(View.VISIBLE);
            }
            txt.setText(R.string.setting_adver);
        } else if (action.equals("show_recent_visit")) {
            // Show recent adver
            txt.setText(R.string.setting_recent_visit);
            TextView txtNoAdver = (TextView) findViewById(R.id.txt_no_adver);
            txtNoAdver.setText(R.string.no_recent_visit);

            // Get recently visited adver index from local database
            String orderBySuffix = "order by kindex desc limit 0,200";
            // At most 200 recent visits, newest first; "limit 0,200" means offset 0, count 200.
            List recentVisitList = Main.database.queryRecentVisits(orderBySuffix);

            // Load adver by its index from local database and add to list
            for (int i = 0; i < recentVisitList.size(); i++) {
                IntPair ip = (IntPair) recentVisitList.get(i);
                // Each visit stores only an adver index, so the full adver is read from the advers
                // table by kindex.
                String selection = "where (kindex='" + ip.adverIndex + "')";
                List list = Main.database.queryAdvers(selection);
                Adver adver = (Adver) list.get(0);
                // Recent visits use ShareAdverListener and RecentVisitDeleteListener; bookmarks
                // below use ShareAdverButtonListener and BookmarkDeleteListener.
                adver.shareListener = new ShareAdverListener(this, adver);
                adver.deleteListener = new RecentVisitDeleteListener(this, adver);

                adverAdapter.adverList.add(adver);
            }
            // Set on the adapter for the recent-visit and bookmark lists, whose advers carry share
            // and delete listeners.
            adverAdapter.showOptions = true;

            if (adverAdapter.adverList.size() == 0) {
                TextView t = (TextView) findViewById(R.id.txt_no_adver);
                t.setVisibility(View.VISIBLE);
            }
        } else if (action.equals("show_bookmark")) {
            // Show bookmarks
            txt.setText(R.string.setting_bookmark);
            TextView noadver = (TextView) findViewById(R.id.txt_no_adver);
            noadver.setText(R.string.no_bookmark);

            // Load bookmark list from database
            String orderBySuffix = "order by kindex desc limit 0,200";
            // Same 200-row newest-first limit as the recent visits.
            List bookmarkList = Main.database.queryBookmarks(orderBySuffix);
            // Load adver by its index from local database and add to list
            for (int i = 0; i < bookmarkList.size(); i++) {
                Bookmark bookmark = (Bookmark) bookmarkList.get(i);
                String selection = "where (kindex='" + bookmark.adverIndex + "')";
                List list = Main.database.queryAdvers(selection);
                Adver adver = (Adver) list.get(0);
                adver.shareListener = new ShareAdverButtonListener(this, adver);
                adver.deleteListener = new BookmarkDeleteListener(this, adver);

                adverAdapter.adverList.add(adver);
            }
            adverAdapter.showOptions = true;

            if (adverAdapter.adverList.size() == 0) {
                TextView t = (TextView) findViewById(R.id.txt_no_adver);
                t.setVisibility(View.VISIBLE);
            }
        }
    } else {
        // Show search and filter controls in home action

        linFilterShadow.setVisibility(View.VISIBLE);

        // Options list overlay for filters with more than two choices, filled through dataAdapter.
        dataListView = (ListView) findViewById(R.id.listview_data);
        dataAdapter = new FilterAdapter(context);
        dataListView.setAdapter(dataAdapter);

        // Runs after sublistIndex is read, because the filter rows come from the sub-list's
        // AdverData rows.
        loadFilters();

        if (action.equals("show_search")) {
            txt.setText(R.string.menu_search);
            linSearch.setVisibility(View.VISIBLE);
        } else {
            // A location index of 0 means none is chosen, so the title keeps its earlier text.
            if (Main.locationIndex != 0) {
                // Load location name and show on UI
                String selectionLocation = "where (kindex='" + Main.locationIndex + "')";
                List locationList = Main.database.getLocations(selectionLocation);
                SubItem location = (SubItem) locationList.get(0);

                txt.setText(getString(R.string.sublist_title) + " " + location.name);
            }
        }

        // Show only advers with status 1, filtered by location and sub-list if set
        String selection = "(status='1')";

        // Clauses are appended only for non-zero indexes; with location 5 and sub-list 3 the query
        // becomes "where ((status='1') and (location_index='5') and (sublist='3')) order by kindex
        // desc limit 0,50".
        if (Main.locationIndex != 0) {
            selection += " and (location_index='" + Main.locationIndex + "')";
        }
        if (sublistIndex != 0) {
            selection += " and (sublist='" + sublistIndex + "')";
        }

        selection = "where (" + selection + ")";

        // Load adver from database
        String query = selection + " order by kindex desc limit 0,50";
        // The first 50 matching advers, newest first, are shown from the local database before any
        // network reload.
        adverAdapter.adverList = Main.database.queryAdvers(query);
    }
    // Set after both addHeaderView calls, as older Android versions require headers to be added
    // before the adapter.
    listView.setAdapter(adverAdapter);

    // Item clicks are handled in every mode.
    listView.setOnItemClickListener(new AdverItemClickListener(this));

    // Scroll loading and pull-to-refresh are enabled only on the home and search screens.
    if (action.equals("default") || action.equals("show_search")) {
        listView.setOnScrollListener(new AdverScrollListener(this));
        listView.setOnTouchListener(new PullToRefreshTouchListener(this));
    }

    // Apply the app typeface to the list's views
    CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(listView),
            CommonHelper.loadTypeface(this));

    // Hide no connection view by default
    View linCanConnection = findViewById(R.id.lin_can_connection);
    // Hidden first, so it is shown only when the check below finds no network on the home feed.
    linCanConnection.setVisibility(View.GONE);

    // Show no connection view if the user does not have network connection
    if (!CommonHelper.isNetworkAvailable(this)) {
        // Has no network
        if (action.equals("default")) {
            // Other modes have no network-free message and show their local data as is.
            linCanConnection.setVisibility(View.VISIBLE);
        }
    } else if (CommonHelper.isNetworkAvailable(this)) {
        // Only the home feed reloads automatically; search reloads when the user searches.
        if (action.equals("default")) {
            // Reloads from the network once per Persian calendar day on the home feed, or every
            // time a sub-list is open. lastReloadDate is static, so the day stamp is shared by every
            // instance.
            if (!Main.lastReloadDate.equals(CommonHelper.getPersianDateString()) || sublistIndex != 0) {
                // Reload adver list
                adverAdapter.adverList.clear();
                // The list is cleared before the task starts so the reloaded advers replace the
                // local ones; the date is stamped after the task is started.
                new AdverLoadTask(this, true).execute(0);
                Main.lastReloadDate = CommonHelper.getPersianDateString();
            }
        }
    }

    // The intent is read again for the deep link, after the mode-specific setup above.
    intent = getIntent();
    // Deep link: slashes are stripped from the path, e.g. "/123/" becomes 123. Any other path
    // opens nothing.
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        // Open adver view with uri link
        String link = intent.getData().getPath();
        // All slashes are removed, not only the outer ones, so "/12/34" becomes "1234".
        link = link.replace("/", "");
        // At most 9 digits keeps the value under 1,000,000,000, inside int range, so
        // Integer.valueOf cannot overflow.
        if (link.matches("[0-9]{1,9}")) {
            int index = Integer.valueOf(link);

            // Check if adver exists in the database
            String selection = "where (kindex='" + index + "')";
            List list = Main.database.queryAdvers(selection);

            // The adver opens only if it is already in the local database; an unknown index leaves
            // the home screen showing.
            if (list.size() > 0) {
                Intent adverIntent = new Intent(context, ViewAdverActivity.class);
                adverIntent.putExtra("extra_adver_index", index);
                startActivity(adverIntent);
            }
        }
    }
}

/**
 * Rebuilds the filter rows in lin_sublist_data from the sub-list's AdverData rows plus three
 * built-in filters. Each built-in filter is inserted at position 0, so the final order is label,
 * image, price, then the database filters from position 3. Type 0 gives a two-field row, and type
 * 1 gives a two-choice row for two "::"-separated options or a select row for more. Type 1 with
 * one option, or any other type, adds no row. The loop index i is handed to each row's listeners
 * as that filter's position.
 */
private void loadFilters() {
    LinearLayout linSublistData = (LinearLayout) findViewById(R.id.lin_sublist_data);
    // Old rows are removed first so a rebuild after deleting filters does not duplicate them.
    linSublistData.removeAllViews();

    String selection = "where (sublist_index='" + sublistIndex + "')";
    // The list is replaced by the query result before the built-in filters are prepended.
    filters = Main.database.getAdverData(selection);

    AdverData adverData = new AdverData();
    adverData.title = getString(R.string.price);
    adverData.type = 0;

    // Add price filter
    filters.add(0, adverData);
    // Add filter has image
    adverData = new AdverData();
    adverData.title = getString(R.string.image);
    adverData.type = 1;

    // Two "::"-separated options, so this filter becomes a two-choice row below.
    adverData.options = getString(R.string.all) + "::" + getString(R.string.has_image);

    filters.add(0, adverData);
    // Add label filter
    adverData = new AdverData();
    adverData.title = getString(R.string.label);
    adverData.type = 1;

    adverData.options = getString(R.string.all) + "::" + getString(R.string.label_soon);

    // Inserted last at position 0, so the label filter ends up first.
    filters.add(0, adverData);

    for (int i = 0; i < filters.size(); i++) {
        AdverData ad = (AdverData) filters.get(i);

        // A min/max pair, as used by the price filter.
        if (ad.type == 0) {
            View inputRow = getLayoutInflater().inflate(R.layout.filter_input_multiple, null);
            // Apply typeface
            CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(inputRow),
                    CommonHelper.loadTypeface(context));

            TextView txt = (TextView) inputRow.findViewById(R.id.txt_title);
            txt.setText(ad.title);

            EditText editFirst = (EditText) inputRow.findViewById(R.id.edittext_input_first);
            EditText editSecond = (EditText) inputRow.findViewById(R.id.edittext_input_second);

            // Each watcher gets the filter position and the opposite field, so either side can
            // react to the other.
            editFirst.addTextChangedListener(new OptionTextWatcherLeft(this, i, editSecond));
            editSecond.addTextChangedListener(new OptionTextWatcherRight(this, i, editFirst));

            LinearLayout lin = (LinearLayout) findViewById(R.id.lin_sublist_data);
            lin.addView(inputRow);
        } else if (ad.type == 1) {
            // Split options
            String[] arr = ad.options.split("::");
            // Exactly two options give a two-choice row; the first option is the top item, the
            // second the bottom.
            if (arr.length == 2) {
                View checkboxRow = getLayoutInflater().inflate(R.layout.filter_checkbox, null);
                CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(checkboxRow),
                        CommonHelper.loadTypeface(context));

                TextView txt = (TextView) checkboxRow.findViewById(R.id.txt_title);
                txt.setText(ad.title);

                txt = (TextView) checkboxRow.findViewById(R.id.txt_item_top);
                txt.setText(arr[0]);
                txt = (TextView) checkboxRow.findViewById(R.id.txt_item_bottom);
                txt.setText(arr[1]);

                View item = checkboxRow.findViewById(R.id.lin_item_top);
                // The top item (first option, such as "all") gets ChoiceOffListener and the bottom
                // item ChoiceOnListener, both with the row so they can update its look.
                item.setOnClickListener(new ChoiceOffListener(this, i, checkboxRow));
                item = checkboxRow.findViewById(R.id.lin_item_bottom);
                item.setOnClickListener(new ChoiceOnListener(this, i, checkboxRow));

                LinearLayout lin = (LinearLayout) findViewById(R.id.lin_sublist_data);
                lin.addView(checkboxRow);
            } else if (arr.length > 2) {
                View selectRow = getLayoutInflater().inflate(R.layout.filter_select, null);
                CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(selectRow),
                        CommonHelper.loadTypeface(context));

                TextView txt = (TextView) selectRow.findViewById(R.id.txt_title);
                txt.setText(ad.title);

                TextView txtView = (TextView) selectRow.findViewById(R.id.txt_select);

                View select = selectRow.findViewById(R.id.lin_select);
                select.setOnClickListener(new OptionsOpenListener(this, i, txtView));

                LinearLayout lin = (LinearLayout) findViewById(R.id.lin_sublist_data);
                lin.addView(selectRow);
            }
        }
    }
}

/**
 * Back button pressed
 *
 * @see Activity#onBackPressed()
 */
@Override
public void onBackPressed() {

    // Back closes the innermost overlay first: the options list, then the filter panel, and only
    // then the activity.
    View linOptions = findViewById(R.id.lin_listview_data);
    if (linOptions.getVisibility() == View.VISIBLE) {
        // Just hide options page
        linOptions.setVisibility(View.GONE);
    } else {
        View linFilter = findViewById(R.id.lin_add_filter);
        if (linFilter.getVisibility() == View.VISIBLE) {
            // Just hide filters page
            linFilter.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}

/**
 * While MainService.running is set, every click, including back, only shows the "downloading"
 * toast.
 */
public void onClick(View v) {
    // Ignore clicks while downloading
    if (MainService.running) {
        Main.showToast(activity, getString(R.string.downloading));
    } else {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.lin_filter:
                View lin = findViewById(R.id.lin_add_filter);
                // Opens the filter panel; saving or deleting closes it.
                lin.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_save_filter:
                CommonHelper.hideKeyboard(context, v);
                lin = findViewById(R.id.lin_add_filter);
                lin.setVisibility(View.GONE);
                // Marks a filter as applied and turns the icon red; the list is cleared so the
                // reload starts from an empty list.
                filtered = true;
                ImageView img = (ImageView) findViewById(R.id.img_filter_icon);
                img.setImageResource(R.drawable.filter_red);
                // Clear adver list from memory
                adverAdapter.adverList.clear();
                new AdverLoadTask(this, true).execute(0);
                break;
            case R.id.txt_delete_filter:
                CommonHelper.hideKeyboard(context, v);
                lin = findViewById(R.id.lin_add_filter);
                lin.setVisibility(View.GONE);
                // Deleting does nothing beyond closing the panel when no filter was saved.
                if (filtered) {
                    filtered = false;
                    // Clear filter values and rebuild filter views
                    img = (ImageView) findViewById(R.id.img_filter_icon);
                    img.setImageResource(R.drawable.filter);
                    // A fresh 12-slot array drops all chosen values, and loadFilters rebuilds the
                    // rows so their inputs show empty.
                    filterValues = new String[12];
                    loadFilters();
                    // Clear adver list from memory
                    adverAdapter.adverList.clear();
                    new AdverLoadTask(this, true).execute(0);
                }
                break;
            case R.id.img_search:
                CommonHelper.hideKeyboard(context, v);
                EditText edit = (EditText) findViewById(R.id.edittext_search);
                String keywords = edit.getText().toString();
                // An empty search box starts no search.
                if (keywords.length() != 0) {
                    // Clear adver list from memory
                    adverAdapter.adverList.clear();
                    new AdverLoadTask(this, true).execute(0);
                }
                break;
            case R.id.img_add_adver:
                startActivity(new Intent(context, AddAdverActivity.class));
                break;
            case R.id.lin_home:
                // Opens a new home screen only when this one is not already the plain home feed
                // with no sub-list.
                if (!action.equals("default") || sublistIndex != 0) {
                    startActivity(new Intent(context, HomeActivity.class));
                }
                break;
            case R.id.lin_sublist:
                startActivity(new Intent(context, SublistActivity.class));
                break;
            case R.id.lin_search:
                Intent intent = new Intent(context, HomeActivity.class);
                // Search opens as a new instance of this activity in "show_search" mode.
                intent.putExtra("action", "show_search");
                startActivity(intent);
                break;
            case R.id.lin_settings:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.lin_can_connection:
                // The retry view stays until the network is back; the reload then runs without
                // clearing the current list.
                if (CommonHelper.isNetworkAvailable(context)) {
                    lin = findViewById(R.id.lin_can_connection);
                    lin.setVisibility(View.GONE);
                    new AdverLoadTask(this, true).execute(0);
                }
                break;
        }
    }
}

/**
 * @see Activity#onDestroy()
 */
@Override
public void onDestroy() {
    // Drops the context reference set in onCreate before the activity is torn down.
    context = null;
    super.onDestroy();
}

}
