/*
 * Shows one advert from the local database and lets the user act on it. onCreate reads the advert
 * index and an optional action extra, then fills the header, the image pager with its page dots,
 * the price and field rows and the contact texts, and registers this activity as the scroll view's
 * listener. onComplete then ties the scroll position to the image parallax, the dot row's
 * visibility and the header gradient. onClick dispatches taps by view id: it opens and closes
 * overlay panels, which onBackPressed also closes one at a time. It also keeps the three upgrade
 * flags and their total, and starts the delete, chat, bookmark, share and contact actions.
 */
package com.elrelin.divar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewAdverActivity extends Activity implements Callback {
    Context context;
    Activity activity;
    Adver adver;
    /**
     * One indicator per image, created in onCreate only when the advert has two or more images;
     * otherwise it stays null.
     */
    ImageView[] dotImages;
    private ImagePagerAdapter imageAdapter;
    private ViewPager pager;
    private int adverIndex;
    private View imageContainer;
    private ObservableScrollView scrollView;
    private LinearLayout headLayout;
    private LinearLayout arrowLayout;
    int currentPage = 0;
    /**
     * Upgrade choices made in the upgrade panel: 1 means chosen and 0 means not. The txt_upgrade
     * branch resets all three to 0, and each toggle branch flips one of them.
     */
    int labelChecked = 0;
    int ladderChecked = 0;
    int costStatusChecked = 0;

    @Override
    public final void onComplete() {
        // Registered in onCreate through setOnScrollChangedListener. The offset is clamped to
        // 0..212, so every colour and alpha derived below stays within 0..255.
        int scrollY = scrollView.getScrollY();
        final int headerHeight = 212;
        scrollY = scrollY > headerHeight ? headerHeight : scrollY;
        scrollY = scrollY < 0 ? 0 : scrollY;

        // The page dots hide once the content has scrolled more than 30 px and come back near the
        // top.
        if (scrollY > 30) {
            arrowLayout.setVisibility(View.INVISIBLE);
        } else {
            arrowLayout.setVisibility(View.VISIBLE);
        }

        // The image moves at half the scroll speed, which gives a parallax effect; for example,
        // scrollY 100 shifts it by 100 * 0.5 = 50 px.
        imageContainer.setTranslationY(scrollY * 0.5f);
        //converting scroll to header colour and alpha
        int red = (scrollY * 192) / headerHeight;
        // Each value grows linearly from 0 at the top to its full value at 212, using integer
        // division. For example, scrollY 106 gives red 96, green 6, blue 13, a top alpha of 187 +
        // 34 = 221 and a bottom alpha of 127. At scrollY 0 this reproduces the black-to-clear
        // gradient set in onCreate.
        int green = (scrollY * 12) / headerHeight;
        int blue = (scrollY * 26) / headerHeight;
        int alphaScroll = (scrollY * 68) / headerHeight;
        final int topAlpha = 187 + alphaScroll;
        final int bottomAlpha = (scrollY * 255) / headerHeight;
        final GradientDrawable gradient =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.argb(topAlpha, red, green, blue),
                                Color.argb(bottomAlpha, red, green, blue)});
        gradient.setCornerRadius(0f);
        // A new drawable is built on every call from the current offset, so the header colour
        // depends only on where the view is now.
        headLayout.setBackgroundDrawable(gradient);
    }

    @Override
    public void onBackPressed() {
        // Back closes the first visible overlay in this order: upgrade, payment web view, contact,
        // delete, chat. It leaves the activity only when none of them is showing.
        if (findViewById(R.id.lin_upgrade).getVisibility() == View.VISIBLE) {
            findViewById(R.id.lin_upgrade).setVisibility(View.GONE);
        } else if (findViewById(R.id.webview).getVisibility() == View.VISIBLE) {
            findViewById(R.id.webview).setVisibility(View.GONE);
        } else if (findViewById(R.id.lin_contact).getVisibility() == View.VISIBLE) {
            findViewById(R.id.lin_contact).setVisibility(View.GONE);
        } else if (findViewById(R.id.lin_delete).getVisibility() == View.VISIBLE) {
            findViewById(R.id.lin_delete).setVisibility(View.GONE);
        } else if (findViewById(R.id.lin_chat).getVisibility() == View.VISIBLE) {
            findViewById(R.id.lin_chat).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.txt_cancel_upgrade) {
            findViewById(R.id.lin_upgrade).setVisibility(View.GONE);
        } else if (v.getId() == R.id.txt_add_upgrade) {
//            labelChecked is 1 means user checked yes
            if (labelChecked != 0 || ladderChecked != 0 || costStatusChecked != 0) {
                // Nothing happens unless at least one upgrade is chosen. Otherwise the panel
                // closes and payment continues in the web view.
                findViewById(R.id.lin_upgrade).setVisibility(View.GONE);
//                Reset cookies
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                // All cookies and session cookies are removed, so the payment page opens without
                // any earlier web session. The sync manager is started, then stopped and synced so
                // the removal is flushed.
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();

                WebView wv = (WebView) findViewById(R.id.webview);
                // The query carries each flag as 0 or 1 plus the advert's kindex. For example,
                // choosing only the ladder on advert 42 sends
                // ladder=1&label=0&cost_status=0&kindex=42.
                wv.loadUrl(Main.server + "/server.php?ladder=" + ladderChecked + "&label=" + labelChecked + "&cost_status=" + costStatusChecked + "&kindex=" + adver.kindex);
                // The web view is shown over the page and gets DOM storage, JavaScript and a
                // PaymentWebViewClient built with this activity. Back hides it again.
                findViewById(R.id.webview).setVisibility(View.VISIBLE);
                ((WebView) findViewById(R.id.webview)).getSettings().setDomStorageEnabled(true);
                ((WebView) findViewById(R.id.webview)).getSettings().setJavaScriptEnabled(true);
                ((WebView) findViewById(R.id.webview)).setWebViewClient(new PaymentWebViewClient(this));
            }

        } else if (v.getId() == R.id.lin_add_label) {
            // A feature the advert already has (value 1) cannot be toggled, so the tap is ignored.
            if (adver.label != 1) {
                if (labelChecked == 0) {
                    labelChecked = 1;
                } else {
                    labelChecked = 0;
                }
                // The checkbox image follows the new flag: light when chosen, plain when not.
                if (labelChecked == 0) {
                    ((ImageView) findViewById(R.id.img_add_label)).setImageResource(R.drawable.checbox);
                } else if (labelChecked == 1) {
                    ((ImageView) findViewById(R.id.img_add_label)).setImageResource(R.drawable.checbox_light);
                }

                // The total is rebuilt from all three flags on every toggle: label adds 1000,
                // ladder adds 2000 and cost status adds the advert's own costStatusPrice. For
                // example, label plus ladder shows 3000 followed by the currency string, and a
                // total of zero clears the text.
                int amount = 0;
                if (labelChecked == 1) {
                    amount += 1000;
                }
                if (ladderChecked == 1) {
                    amount += 2000;
                }
                if (costStatusChecked == 1) {
                    amount += adver.costStatusPrice;
                }
                if (amount > 0) {
                    ((TextView) findViewById(R.id.txt_amount)).setText(amount + " " + getString(R.string.tuman));
                } else {
                    ((TextView) findViewById(R.id.txt_amount)).setText("");
                }
            }
        } else if (v.getId() == R.id.lin_add_ladder) {
            // Same toggle, checkbox and total as the label branch, applied to the ladder flag.
            if (adver.ladder != 1) {
                if (ladderChecked == 0) {
                    ladderChecked = 1;
                } else {
                    ladderChecked = 0;
                }
                if (ladderChecked == 0) {
                    ((ImageView) findViewById(R.id.img_add_ladder)).setImageResource(R.drawable.checbox);
                } else if (ladderChecked == 1) {
                    ((ImageView) findViewById(R.id.img_add_ladder)).setImageResource(R.drawable.checbox_light);
                }

                int amount = 0;
                if (labelChecked == 1) {
                    amount += 1000;
                }
                if (ladderChecked == 1) {
                    amount += 2000;
                }
                if (costStatusChecked == 1) {
                    amount += adver.costStatusPrice;
                }
                if (amount > 0) {
                    ((TextView) findViewById(R.id.txt_amount)).setText(amount + " " + getString(R.string.tuman));
                } else {
                    ((TextView) findViewById(R.id.txt_amount)).setText("");
                }
            }
        } else if (v.getId() == R.id.lin_add_cost_status) {
            // Same as the label branch for cost status, whose price comes from the advert rather
            // than a fixed amount.
            if (adver.costStatus != 1) {
                if (costStatusChecked == 0) {
                    costStatusChecked = 1;
                } else {
                    costStatusChecked = 0;
                }
                if (costStatusChecked == 0) {
                    ((ImageView) findViewById(R.id.img_add_cost_status)).setImageResource(R.drawable.checbox);
                } else if (costStatusChecked == 1) {
                    ((ImageView) findViewById(R.id.img_add_cost_status)).setImageResource(R.drawable.checbox_light);
                }

                int amount = 0;
                if (labelChecked == 1) {
                    amount += 1000;
                }
                if (ladderChecked == 1) {
                    amount += 2000;
                }
                if (costStatusChecked == 1) {
                    amount += adver.costStatusPrice;
                }
                if (amount > 0) {
                    ((TextView) findViewById(R.id.txt_amount)).setText(amount + " " + getString(R.string.tuman));
                } else {
                    ((TextView) findViewById(R.id.txt_amount)).setText("");
                }
            }
        } else if (v.getId() == R.id.txt_upgrade) {
            // Opening the panel always starts with no new choices. The cost-status row is made
            // visible only when the advert has a positive price for it.
            labelChecked = 0;
            ladderChecked = 0;
            costStatusChecked = 0;
            if (adver.costStatusPrice > 0) {
                findViewById(R.id.lin_show_add_cost_status).setVisibility(View.VISIBLE);
            }
            // Features already owned are drawn checked, but their flags stay 0, so they add
            // nothing to the total or to the payment query.
            if (adver.label == 1) {
                ((ImageView) findViewById(R.id.img_add_label)).setImageResource(R.drawable.checbox_light);
            } else {
                ((ImageView) findViewById(R.id.img_add_label)).setImageResource(R.drawable.checbox);
            }
            if (adver.ladder == 1) {
                ((ImageView) findViewById(R.id.img_add_ladder)).setImageResource(R.drawable.checbox_light);
            } else {
                ((ImageView) findViewById(R.id.img_add_ladder)).setImageResource(R.drawable.checbox);
            }
            if (adver.costStatus == 1) {
                ((ImageView) findViewById(R.id.img_add_cost_status)).setImageResource(R.drawable.checbox_light);
            } else {
                ((ImageView) findViewById(R.id.img_add_cost_status)).setImageResource(R.drawable.checbox);
            }
            ((TextView) findViewById(R.id.txt_add_cost_status)).setText(adver.costStatusPrice + "");
            ((TextView) findViewById(R.id.txt_amount)).setText("");
            findViewById(R.id.lin_upgrade).setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.txt_edit) {
            // Editing passes the advert index to AddAdverActivity and finishes this screen, so
            // going back from the editor does not return here.
            Intent intent = new Intent(context, AddAdverActivity.class);
            intent.putExtra("extra_adver_index", adver.kindex);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.txt_delete) {
            // Deletion needs a second tap, on txt_confirm_delete inside this panel.
            findViewById(R.id.lin_delete).setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.lin_send_chat) {
            // The chat panel opens with the soft keyboard forced up and focus on the message
            // field.
            findViewById(R.id.lin_chat).setVisibility(View.VISIBLE);
//            Show the soft keyboard for the chat input
            if (findViewById(R.id.edittext_chat) != null) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            findViewById(R.id.edittext_chat).requestFocus();
        } else if (v.getId() == R.id.txt_confirm_delete) {
            findViewById(R.id.lin_delete).setVisibility(View.GONE);
            CommonHelper.hideKeyboard(context, v);
            // The panel and keyboard are dismissed before DeleteAdverTask, built with this
            // activity, is executed with 0.
            new DeleteAdverTask(this).execute(0);
        } else if (v.getId() == R.id.txt_confirm_chat) {
            findViewById(R.id.lin_chat).setVisibility(View.GONE);
            CommonHelper.hideKeyboard(context, v);
            // The panel closes either way, but an empty message starts no AdverChatSendTask.
            if (((EditText) findViewById(R.id.edittext_chat)).getText().toString().length() != 0) {
                new AdverChatSendTask(this).execute(0);
            }
        } else if (v.getId() == R.id.img_share) {
            CommonHelper.shareInvitation(context, adver);
        } else if (v.getId() == R.id.img_bookmark) {
            // The bookmark toggles on whether any row for this advert exists. With none, one row
            // is inserted and the filled icon is shown; with one or more, all are deleted and the
            // outline icon is shown.
            int count = Main.database.count("bookmark", "where (adver_index='" + adver.kindex + "')");
            if (count == 0) {
                Bookmark bookmark = new Bookmark();
                bookmark.adverIndex = adver.kindex;

                Main.database.insertBookmark(bookmark);
                ((ImageView) findViewById(R.id.img_bookmark)).setImageResource(R.drawable.bookmark_white);
            } else if (count > 0) {
                Main.database.execute("delete from bookmark where (adver_index='" + adver.kindex + "')");
                ((ImageView) findViewById(R.id.img_bookmark)).setImageResource(R.drawable.bookmark_border);
            }
        } else if (v.getId() == R.id.lin_phone) {
            findViewById(R.id.lin_contact).setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.txt_close) {
            findViewById(R.id.lin_contact).setVisibility(View.GONE);
        } else if (v.getId() == R.id.lin_call) {
            // ACTION_DIAL only prefills the number in a dialer. Like the SMS and email intents, it
            // starts only if some installed activity resolves it, so a device without a handler
            // ignores the tap.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + adver.mobile));
            if (callIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(callIntent);
            }
        } else if (v.getId() == R.id.lin_sms) {
            // The SMS is addressed to the advert's mobile, with the advert title prefilled as its
            // body.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse("smsto:" + adver.mobile));
            smsIntent.putExtra("sms_body", adver.title);
            if (smsIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(smsIntent);
            }
        } else if (v.getId() == R.id.lin_email) {
            // The message/rfc822 type targets mail handlers; the subject is the advert title and
            // the body its description.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{adver.email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, adver.title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, adver.description);
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        setContentView(R.layout.view_adver_activity);
//        Check intent action
        Intent receivedIntent = getIntent();
        // A missing action extra falls back to "default", the public view, and "manage" selects
        // the owner's view. Any other value skips both the recent-visit record and the header
        // branches below.
        String action = receivedIntent.getStringExtra("action");
        if (action == null) {
            action = "default";
        }

//        Check intent
        adverIndex = receivedIntent.getIntExtra("extra_adver_index", 0);
        if (action.equals("default")) {
            // In the public view a visit is recorded. The existing row for this advert is deleted
            // before inserting, so repeat visits leave a single row.
            Main.database.execute("delete from recent_visit where (adver_index='" + adverIndex + "')");
            IntPair pair = new IntPair();
            pair.adverIndex = adverIndex;
            Main.database.insertRecentVisit(pair);
        }
//        Receive data and fill instance variables
        adver = Main.database.queryAdvers("where (kindex='" + adverIndex + "')").get(0);
        // The advert is the first row matching adverIndex, and an index with no row makes get(0)
        // throw. Its images are read in kindex order, which fixes the order of the pager pages.
        List<AdverImage> adverImages = Main.database.getAdverImages("where (adver_index='" + adver.kindex + "') order by kindex asc");
        adver.imageIndexes = new int[adverImages.size()];
        for (int i = 0; i < adverImages.size(); i++) {
            adver.imageIndexes[i] = adverImages.get(i).imageIndex;
        }
        // With no images a single index 0 is used, so the pager always has one page and the dot
        // logic below sees a length of 1.
        if (adver.imageIndexes.length == 0) {
            adver.imageIndexes = new int[1];
            adver.imageIndexes[0] = 0;
        }
//        Init images
        imageAdapter = new ImagePagerAdapter(this, adver.imageIndexes);

//        Initialize ViewPager
        pager = (ViewPager) findViewById(R.id.viewpager_image);
        pager.setAdapter(imageAdapter);
        pager.setOnPageChangeListener(new AdverPageChangeListener(this));

//        Check bookmarked
        if (Main.database.count("bookmark", "where (adver_index='" + adver.kindex + "')") == 0) {
            ((ImageView) findViewById(R.id.img_bookmark)).setImageResource(R.drawable.bookmark_border);
        } else {
            ((ImageView) findViewById(R.id.img_bookmark)).setImageResource(R.drawable.bookmark_white);
        }

        // The public view puts the sublist title in the header and hides the confirmation and
        // management rows. In "manage", the bookmark icon is hidden, and status 1 or 2 picks the
        // confirmed or suspended texts; other statuses keep the layout's own texts.
        if (action.equals("default")) {
            ((TextView) findViewById(R.id.txt_header_title)).setText(Main.database.getSublists("where (kindex='" + adver.sublistIndex + "')").get(0).title);
            findViewById(R.id.lin_confirm).setVisibility(View.GONE);
            findViewById(R.id.lin_manage_adver).setVisibility(View.GONE);
        } else if (action.equals("manage")) {
            ((TextView) findViewById(R.id.txt_header_title)).setText(getString(R.string.manage_adver));
            if (adver.status == 1) {
                ((TextView) findViewById(R.id.txt_confirm)).setText(getString(R.string.adver_confirmed));
                ((TextView) findViewById(R.id.txt_confirm_alert)).setText(getString(R.string.adver_confirmed_alert));
            } else if (adver.status == 2) {
                ((TextView) findViewById(R.id.txt_confirm)).setText(getString(R.string.adver_suspended));
                ((TextView) findViewById(R.id.txt_confirm_alert)).setText(getString(R.string.adver_suspended_alert));
            }
            findViewById(R.id.img_bookmark).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.txt_title)).setText(adver.title);
        ((TextView) findViewById(R.id.txt_desc)).setText(adver.description.replace("::", "\n") + "\n\n");
        // cdate must look like "a/b/c-h:m:s", every part numeric; other shapes throw on parse
        // or indexing.
        String[] dateAndTime = adver.cdate.split("-");
        String[] dateParts = dateAndTime[0].split("/");
        int[] postedDate = {Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2])};
        String[] timeParts = dateAndTime[1].split(":");
        int[] postedTime = {Integer.valueOf(timeParts[0]), Integer.valueOf(timeParts[1]), Integer.valueOf(timeParts[2])};
        ((TextView) findViewById(R.id.txt_cdate)).setText(CommonHelper.formatRelativeTime(postedDate, postedTime, context));

        arrowLayout = (LinearLayout) findViewById(R.id.lin_arrow);
        // Dots are built only for two or more images; for example, 3 images give 3 dots with the
        // first one lit. All dots share one 15 dp square LayoutParams with 5 dp margins.
        if (adver.imageIndexes.length > 1) {
            arrowLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(CommonHelper.dpToPx(context, 15.0f), CommonHelper.dpToPx(context, 15.0f));
            dotParams.setMargins(CommonHelper.dpToPx(context, 5.0f), CommonHelper.dpToPx(context, 5.0f), CommonHelper.dpToPx(context, 5.0f), CommonHelper.dpToPx(context, 5.0f));
            dotImages = new ImageView[adver.imageIndexes.length];
            for (int i = 0; i < adver.imageIndexes.length; i++) {
                dotImages[i] = new ImageView(this);
                if (i == 0) {
                    dotImages[i].setImageResource(R.drawable.circle_arrow_light);
                } else {
                    dotImages[i].setImageResource(R.drawable.circle_arrow);
                }
                dotImages[i].setLayoutParams(dotParams);
                arrowLayout.addView(dotImages[i]);
            }
        } else {
            arrowLayout.setVisibility(View.GONE);
        }

//        Fill title/value rows
        List<String> titleList = new ArrayList<String>(0);
        List<String> valueList = new ArrayList<String>(0);
//        Price item
        titleList.add(getString(R.string.price));
        String cpriceString = "";
        // Price codes -2, -1 and 0 map to fixed strings. Positive values get English digit
        // grouping, so 1500000 becomes "1,500,000" followed by the currency string. Any other
        // negative value leaves the text empty, but the price row is still added.
        if (adver.price == -2) {
            cpriceString = context.getResources().getString(R.string.price_change);
        } else if (adver.price == -1) {
            cpriceString = context.getResources().getString(R.string.price_agree);
        } else if (adver.price == 0) {
            cpriceString = context.getResources().getString(R.string.price_free);
        } else if (adver.price > 0) {
            cpriceString = NumberFormat.getInstance(Locale.ENGLISH).format(adver.price) + " " + context.getResources().getString(R.string.tuman);
        }
        valueList.add(cpriceString);
//        Other items
        List<AdverData> adverDatas = Main.database.getAdverData("where (sublist_index='" + adver.sublistIndex + "') order by kindex asc");
        // data[i] belongs to the i-th field of the sublist ordered by kindex; empty values
        // add no row.
        for (int i = 0; i < adverDatas.size(); i++) {
            // Each title added here gets exactly one value, which keeps titleList and valueList
            // the same length for the row loop below.
            if (adver.data[i].length() != 0) {
                titleList.add(adverDatas.get(i).title);
                String tempValue = adver.data[i];
                // A type 1 field stores an option number, so with options "A::B::C" a stored "2"
                // displays as "C".
                if (adverDatas.get(i).type == 1) {
                    tempValue = adverDatas.get(i).options.split("::")[Integer.valueOf(tempValue)];
                }
                // Values made only of digits are regrouped, so "2500000" becomes "2,500,000".
                // BigInteger also handles numbers too long for a long.
                if (tempValue.matches("^[0-9]*$")) {
                    tempValue = NumberFormat.getInstance(Locale.ENGLISH).format(new BigInteger(tempValue));
                }
                valueList.add(tempValue);
            }
        }
        // One title_value_row is inflated for each pair, and the price row always comes first.
        LinearLayout tempLayout = (LinearLayout) findViewById(R.id.lin_sublist_data);
        for (int i = 0; i < titleList.size(); i++) {
            View titleValueRow = getLayoutInflater().inflate(R.layout.title_value_row, null);
            ((TextView) titleValueRow.findViewById(R.id.txt_title)).setText(titleList.get(i));
            ((TextView) titleValueRow.findViewById(R.id.txt_value)).setText(valueList.get(i));
            tempLayout.addView(titleValueRow);
        }
        // The email row shows only when an address exists and shareEmail is 1. The three contact
        // texts replace the placeholder words email, sms and call in their strings with the
        // advert's address or mobile.
        if (adver.email.length() > 0 && adver.shareEmail == 1) {
            findViewById(R.id.lin_email).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lin_email).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.txt_email)).setText(getString(R.string.email_to).replace("email", adver.email));
        ((TextView) findViewById(R.id.txt_sms)).setText(getString(R.string.sms_to).replace("sms", adver.mobile));
        ((TextView) findViewById(R.id.txt_call)).setText(getString(R.string.call_to).replace("call", adver.mobile));

        // Overlays and the progress bar start hidden, so onBackPressed at first falls through to
        // leaving the activity.
        findViewById(R.id.lin_contact).setVisibility(View.GONE);
        findViewById(R.id.lin_delete).setVisibility(View.GONE);
        findViewById(R.id.lin_chat).setVisibility(View.GONE);
        findViewById(R.id.progress_main).setVisibility(View.GONE);
        // The chat entry is hidden when the current user posted the advert, when the advert's chat
        // is disabled, or when Main.mobile is empty.
        if (adver.userIndex == Main.userIndex || adver.enableChat == 0 || Main.mobile.length() == 0) {
            findViewById(R.id.lin_send_chat).setVisibility(View.GONE);
        }

        headLayout = (LinearLayout) findViewById(R.id.lin_head);
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangedListener(this);

        imageContainer = findViewById(R.id.img_container);

        // The starting gradient equals what onComplete computes at scrollY 0, so the first scroll
        // event causes no visible jump.
        final int headerBackgroundColor = Color.argb(187, 0, 0, 0);
        final int parentBackgroundColor = Color.argb(0, 0, 0, 0);
        final GradientDrawable gradient =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{headerBackgroundColor, parentBackgroundColor});
        gradient.setCornerRadius(0f);
        headLayout.setBackgroundDrawable(gradient);

        // The loaded typeface is applied recursively from the root view group found from the
        // pager.
        CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(pager), CommonHelper.loadTypeface(this));

    }

    @Override
    public void onDestroy() {
        // The context reference this activity holds for itself is cleared before the framework
        // teardown.
        context = null;
        super.onDestroy();
    }
}
