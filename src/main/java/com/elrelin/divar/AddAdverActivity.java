/*
 * Lets the user create a new advertisement or edit a stored one, depending on whether the
 * "extra_adver_index" extra is 0 or positive. onCreate fills the form from Main defaults or from
 * the stored record, its filters and images, then wires the location, sublist and data list panels
 * to their adapters and builds the filter rows. Images pass through a gallery request and then a
 * crop request before being scaled, saved and shown. onClick validates the form in a fixed order
 * and hands the filled adver to AdverSaveTask. Listener classes are built with this activity and
 * use its fields, so adver, filters and the panel fields are shared state.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AddAdverActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is only usable while the activity is alive.
     */
    Context context;
    Activity activity;

    /**
     * Path of the image currently moving through the pick and crop steps; set to null when a crop
     * is cancelled or saving fails.
     */
    private String tempImagePath;
    /**
     * Request codes that let onActivityResult tell a gallery result from a crop result.
     */
    private final int imageRequestCode = 1, cropRequestCode = 2;
    /**
     * Numbers the temp image files; it only advances after a cropped image is saved and shown, so
     * a failed or cancelled attempt reuses the same file name.
     */
    private int imageCount;

    /**
     * Starts blank in add mode and is replaced by the stored record in edit mode; the form writes
     * into it just before saving.
     */
    Adver adver = new Adver();
    /**
     * AdverData rows of the chosen sublist; entry i is paired with adver.data[i].
     */
    List filters = new ArrayList();
    /**
     * Files of images cropped during this session, in the order they were added.
     */
    List<File> imageFiles = new ArrayList<File>();
    List<AdverImage> removedImages = new ArrayList<AdverImage>();

    ListView locationList = null;
    LocationAdapter locationAdapter = null;

    ListView sublistList = null;
    ListItemAdapter sublistAdapter = null;

    ListView dataList = null;
    FilterAdapter dataAdapter = null;

    /**
     * 0 means adding and a positive value means editing that stored advert's kindex; sublist
     * choice is only allowed while it is 0 or less.
     */
    int adverIndex = 0;
    /**
     * kindex of the entry whose children the location or sublist panel currently shows; 0 is the
     * top level, and back presses climb through it.
     */
    int locationLevel = 0, sublistLevel = 0;

    //filters views
    final void rebuildFilterViews() {
        ((LinearLayout) findViewById(R.id.lin_sublist_data)).removeAllViews();
        // The container is emptied first, then one row is added per filter; index i ties each row
        // and its listener to adver.data[i], so filters and adver.data must stay aligned and
        // adver.data needs at least filters.size() entries.
        for (int i = 0; i < filters.size(); i++) {
            AdverData adverData = (AdverData) filters.get(i);
            //input
            if (adverData.type == 0) {
                // Type 0 is a free text field, prefilled from adver.data[i], whose watcher is
                // given the same index i.
                View v = getLayoutInflater().inflate(R.layout.filter_input, null);
                CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(v), CommonHelper.loadTypeface(context));

                ((TextView) v.findViewById(R.id.txt_title)).setText(adverData.title);
                ((EditText) v.findViewById(R.id.edittext_input)).setText(adver.data[i]);
                ((EditText) v.findViewById(R.id.edittext_input)).addTextChangedListener(new AdverDataTextWatcher(this, i));
                ((LinearLayout) findViewById(R.id.lin_sublist_data)).addView(v);
            }
            //checkbox
            else if (adverData.type == 1) {

                // Options are split on "::": exactly two parts, as in "A::B", give a two-choice
                // checkbox row, more than two give a pick list, and fewer than two add no row at
                // all.
                String[] variants = adverData.options.split("::");
                if (variants.length == 2) {
                    View v = getLayoutInflater().inflate(R.layout.filter_checkbox, null);
                    CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(v), CommonHelper.loadTypeface(context));
                    ((TextView) v.findViewById(R.id.txt_title)).setText(adverData.title);
                    ((TextView) v.findViewById(R.id.txt_item_top)).setText(variants[0]);
                    ((TextView) v.findViewById(R.id.txt_item_bottom)).setText(variants[1]);
                    // Stored "0" highlights the top choice and "1" the bottom one; any other
                    // value, including "", leaves both images at the layout default.
                    if (adver.data[i].equals("0"))
                        ((ImageView) v.findViewById(R.id.img_item_top)).setImageResource(R.drawable.checbox_light);
                    else if (adver.data[i].equals("1"))
                        ((ImageView) v.findViewById(R.id.img_item_bottom)).setImageResource(R.drawable.checbox_light);

                    // The top row gets the "No" listener and the bottom row the "Yes" listener,
                    // each given i and the row view.
                    v.findViewById(R.id.lin_item_top).setOnClickListener(new CheckboxNoClickListener(this, i, v));
                    v.findViewById(R.id.lin_item_bottom).setOnClickListener(new CheckboxYesClickListener(this, i, v));
                    ((LinearLayout) findViewById(R.id.lin_sublist_data)).addView(v);
                } else if (variants.length > 2) {
                    View v = getLayoutInflater().inflate(R.layout.filter_select, null);
                    CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(v), CommonHelper.loadTypeface(context));
                    ((TextView) v.findViewById(R.id.txt_title)).setText(adverData.title);
                    TextView selectTxt = (((TextView) v.findViewById(R.id.txt_select)));
                    // A non-empty value is an index into variants, so "2" shows variants[2]; an
                    // empty value keeps the layout's placeholder text.
                    if (adver.data[i].length() > 0) {

                        selectTxt.setText(variants[Integer.valueOf(adver.data[i])]);
                    }
                    // The listener receives i and selectTxt, the text view that shows the current
                    // choice.
                    v.findViewById(R.id.lin_select).setOnClickListener(new SubCategoryClickListener(this, i, selectTxt));
                    ((LinearLayout) findViewById(R.id.lin_sublist_data)).addView(v);
                }
            }
        }
    }
//onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result: the picked image must end up at the temp path for the current
        // imageCount before cropping, e.g. imageCount 3 gives mediaDir/temp/3.jpg.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {

            tempImagePath = Main.mediaDir + "/temp/" + imageCount + ".jpg";
            final File imageFile = new File(tempImagePath);
            // If the picker already wrote to the path passed in onClick, the copy is skipped;
            // otherwise the returned URI is resolved to a file path through the MediaStore DATA
            // column and copied there.
            if (imageFile.exists() == false) {
                final String[] projection = {MediaStore.Images.Media.DATA};
                Uri imageUri = data.getData();
                Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex(projection[0]);
                final String pickedPath = cursor.getString(columnIndex);
                cursor.close();
                File pickedFile = new File(pickedPath);
                // A picked path that does not exist on disk ends the flow here, so no crop is
                // started.
                if (pickedFile.exists() == false)
                    return;
                CommonHelper.copyFile(pickedFile.getAbsolutePath(), imageFile.getAbsolutePath());
            }
            // Requests a square 1:1 crop at 500x500 that writes back over the same temp file; the
            // crop only starts if some activity can handle it, otherwise the copied file stays and
            // nothing more happens.
            final Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(Uri.fromFile(imageFile), "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 500);
            cropIntent.putExtra("outputY", 500);
            cropIntent.putExtra("output", Uri.fromFile(imageFile));

            if (cropIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(cropIntent, cropRequestCode);
            }
        }

        // The crop result reads the temp path again from the unchanged imageCount, so it names the
        // file the gallery step prepared.
        if (requestCode == cropRequestCode) {
            if (resultCode == RESULT_OK) {
                tempImagePath = Main.mediaDir + "/temp/" + imageCount + ".jpg";
                File imageFile = new File(tempImagePath);
                if (imageFile.exists() == false)
                    return;

                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                // Images 500 pixels wide or wider are scaled to width 500 with the height kept in
                // ratio by integer division, e.g. 1000x800 becomes 500x400; narrower images keep
                // their size.
                if (imageWidth >= 500)
                    bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500 * imageHeight / imageWidth, true);

                //save on new path
                try {
                    // The possibly scaled bitmap overwrites the temp file as JPEG at quality 100.
                    FileOutputStream out = new FileOutputStream(tempImagePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                    imageFile = new File(tempImagePath);
                    imageFiles.add(imageFile);

                    View v = getLayoutInflater().inflate(R.layout.adver_image, null);
                    CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(v), CommonHelper.loadTypeface(context));
                    ((ImageView) v.findViewById(R.id.img_adver)).setImageBitmap(bitmap);
                    // The delete button gets this row's view and file.
                    v.findViewById(R.id.img_delete).setOnClickListener(new RemoveImageClickListener(this, v, imageFile));
                    ((LinearLayout) findViewById(R.id.lin_images)).addView(v);
                    findViewById(R.id.lin_images).setVisibility(View.VISIBLE);

                    // Advancing only after the image is saved and shown means the next pick writes
                    // a new file; on an exception the count stays and the path is cleared.
                    imageCount++;
                } catch (Exception ex) {
                    Log.e("message", "error", ex);
                    tempImagePath = null;
                }
            } else
                tempImagePath = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the topmost panel first, in the order data, location, sublist; the location and
        // sublist panels first climb one level and only hide once at level 0.
        if (findViewById(R.id.lin_listview_data).getVisibility() == View.VISIBLE) {
            findViewById(R.id.lin_listview_data).setVisibility(View.GONE);
        } else if (findViewById(R.id.lin_listview_location).getVisibility() == View.VISIBLE) {
            if (locationLevel != 0) {
                // Looks up the current level's row to get its parent, then reloads that parent's
                // children, e.g. level 12 with parent 3 shows the children of 3; ordering matches
                // the queries in onClick.
                locationLevel = Main.database.getLocations("where (kindex='" + locationLevel + "')").get(0).parentLocation;
                locationAdapter.items = Main.database.getLocations("where (parent_location='" + locationLevel + "') order by title asc");
                ((BaseAdapter) locationList.getAdapter()).notifyDataSetChanged();
            } else
                findViewById(R.id.lin_listview_location).setVisibility(View.GONE);
        } else if (findViewById(R.id.lin_listview_sublist).getVisibility() == View.VISIBLE) {
            if (sublistLevel != 0) {
                sublistLevel = Main.database.getSublists("where (kindex='" + sublistLevel + "')").get(0).parentSublist;
                sublistAdapter.items = Main.database.getSublists("where (parent_sublist='" + sublistLevel + "') order by kindex asc");
                ((BaseAdapter) sublistList.getAdapter()).notifyDataSetChanged();
            } else
                findViewById(R.id.lin_listview_sublist).setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * The keyboard is hidden before any click is handled.
     */
    public void onClick(View view) {
        CommonHelper.hideKeyboard(context, view);
        //back
        if (view.getId() == R.id.img_back) {
            onBackPressed();
        }
        //ok
        else if (view.getId() == R.id.img_ok) {
            // Checks run in a fixed order (location set, visible price at least 2 characters,
            // title and description at least 5, mobile non-empty, every filter value non-empty);
            // the first failure shows its toast and nothing is saved.
            if (adver.locationIndex == 0)
                Main.showToast(activity, getString(R.string.select_location));
            //price
            else if (findViewById(R.id.edittext_price).getVisibility() == View.VISIBLE && ((EditText) findViewById(R.id.edittext_price)).getText().toString().length() < 2)
                Main.showToast(activity, getString(R.string.enter_price_alert));
            else {
                adver.title = ((EditText) findViewById(R.id.edittext_title)).getText().toString();
                if (adver.title.length() < 5)
                    Main.showToast(activity, getString(R.string.enter_title_alert));
                else {
                    adver.description = ((EditText) findViewById(R.id.edittext_description)).getText().toString();
                    if (adver.description.length() < 5)
                        Main.showToast(activity, getString(R.string.enter_description_alert));
                    else {
                        adver.mobile = ((EditText) findViewById(R.id.edittext_mobile)).getText().toString();
                        if (adver.mobile.length() == 0)
                            Main.showToast(activity, getString(R.string.enter_mobile_alert));
                        else {
                            adver.email = ((EditText) findViewById(R.id.edittext_email)).getText().toString();

                            //data
                            for (int i = 0; i < filters.size(); i++) {
                                // Every filter needs a value; one empty entry shows the toast and
                                // stops the save.
                                if (adver.data[i].length() == 0) {
                                    Main.showToast(activity, getString(R.string.enter_data_alert));
                                    return;
                                }
                            }

                            // Newlines are stored as "::"; onCreate reverses this when editing.
                            adver.description = adver.description.replace("\n", "::");

                            // An email that does not match the pattern, including an empty one, is
                            // saved as "" instead of blocking the save.
                            if (Patterns.EMAIL_ADDRESS.matcher(adver.email).matches() == false)
                                adver.email = "";
                            // The price is only parsed when its field is visible; otherwise
                            // adver.price keeps the value from the price type choice or the loaded
                            // record.
                            if (findViewById(R.id.edittext_price).getVisibility() == View.VISIBLE)
                                adver.price = Integer.valueOf(((EditText) findViewById(R.id.edittext_price)).getText().toString());

                            (new AdverSaveTask(this)).execute(0);
                        }
                    }
                }
            }
        }
        //select sublist
        else if (view.getId() == R.id.txt_select_sublist) {
            // The sublist can only be chosen while adding; an edited advert keeps its stored
            // sublist.
            if (adverIndex <= 0) {
                sublistAdapter.items = Main.database.getSublists("where (parent_sublist='0') order by kindex asc");
                ((BaseAdapter) sublistList.getAdapter()).notifyDataSetChanged();
                findViewById(R.id.lin_listview_sublist).setVisibility(View.VISIBLE);
            }
        }
        //select image
        else if (view.getId() == R.id.txt_select_image) {

            // Same path that onActivityResult later reads, passed to the picker as its target.
            final File imageFile = new File(Main.mediaDir + "/temp/" + imageCount + ".jpg");
            Intent galleryIntent = CommonHelper.createImagePickerIntent(context, imageFile.getAbsolutePath());

            if (galleryIntent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(galleryIntent, imageRequestCode);
        }
        //select location
        else if (view.getId() == R.id.txt_select_location) {
            // Opening the location panel always starts from the top level, with the search text
            // cleared and the extra views hidden.
            locationAdapter.items = Main.database.getLocations("where (parent_location='0') order by title asc");
            ((BaseAdapter) locationList.getAdapter()).notifyDataSetChanged();
            findViewById(R.id.lin_listview_location).setVisibility(View.VISIBLE);
            findViewById(R.id.lin_select_all_country).setVisibility(View.GONE);
            findViewById(R.id.txt_no_result).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.edittext_search_location)).setText("");
        }
        //email
        else if (view.getId() == R.id.lin_share_email) {
            // Toggles between 0 and 1; here the light image marks 0, matching how onCreate shows a
            // stored 0.
            if (adver.shareEmail == 0)
                adver.shareEmail = 1;
            else
                adver.shareEmail = 0;
            if (adver.shareEmail == 0)
                ((ImageView) findViewById(R.id.img_share_email)).setImageResource(R.drawable.checbox_light);
            else
                ((ImageView) findViewById(R.id.img_share_email)).setImageResource(R.drawable.checbox);
        }
        //chat
        else if (view.getId() == R.id.lin_enable_chat) {
            // For chat the light image marks 1, the reverse of share email, matching how onCreate
            // shows a stored 1.
            if (adver.enableChat == 1)
                adver.enableChat = 0;
            else
                adver.enableChat = 1;
            if (adver.enableChat == 1)
                ((ImageView) findViewById(R.id.img_enable_chat)).setImageResource(R.drawable.checbox_light);
            else
                ((ImageView) findViewById(R.id.img_enable_chat)).setImageResource(R.drawable.checbox);
        }
        //price
        else if (view.getId() == R.id.txt_select_price) {
            // Four price types in a fixed order; onCreate shows stored prices as greater than 0
            // for fixed, 0 for free, -1 for agree and -2 for change.
            List items = new ArrayList(0);
            items.add(new TextHolder(getString(R.string.price_fix)));
            items.add(new TextHolder(getString(R.string.price_free)));
            items.add(new TextHolder(getString(R.string.price_agree)));
            items.add(new TextHolder(getString(R.string.price_change)));
            dataAdapter.items = items;
            ((BaseAdapter) dataList.getAdapter()).notifyDataSetChanged();
            dataList.setOnItemClickListener(new PriceTypeItemClickListener(this));
            findViewById(R.id.lin_listview_data).setVisibility(View.VISIBLE);
        }
    }
//onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        // Without a password code the user is sent to sign in and this activity finishes with no
        // layout or panels set up.
        if (Main.passwordCode.length() == 0) {
            startActivity(new Intent(this, SigninActivity.class));
            finish();
        } else {
            // The extra decides the mode: 0 adds, a positive value edits that advert's kindex.
            adverIndex = getIntent().getIntExtra("extra_adver_index", 0);

            setContentView(R.layout.add_adver_activity);

            //location header
            LinearLayout listHeader = (LinearLayout) (findViewById(R.id.lin_listview_location));
            // The location search header is added on top of the location panel.
            View locationHeader = getLayoutInflater().inflate(R.layout.select_location, null);
            listHeader.addView(locationHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // All overlay panels and the progress view start hidden.
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.lin_listview_sublist).setVisibility(View.GONE);
            findViewById(R.id.lin_listview_location).setVisibility(View.GONE);
            findViewById(R.id.lin_listview_data).setVisibility(View.GONE);

            String localText = "";

            //adding
            if (adverIndex == 0) {
                ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.add_adver));
                findViewById(R.id.lin_adver).setVisibility(View.GONE);
                findViewById(R.id.img_ok).setVisibility(View.GONE);

                // Contact fields are prefilled from Main's current values.
                localText = Main.email;
                ((EditText) findViewById(R.id.edittext_email)).setText(localText);

                localText = Main.mobile;
                ((EditText) findViewById(R.id.edittext_mobile)).setText(localText);

                // A non-zero default location from Main is shown as the initial choice.
                if (Main.locationIndex != 0) {
                    SubItem lItem = Main.database.getLocations("where (kindex='" + Main.locationIndex + "')").get(0);
                    localText = lItem.name;
                    ((TextView) findViewById(R.id.txt_select_location)).setText(localText);
                }

                // New adverts start as free, sharing email, chat 0 and status 0, with every data
                // entry "" so the filter check rejects unfilled values; filters stays empty until
                // a sublist is picked.
                adver.price = 0;
                adver.shareEmail = 1;
                adver.enableChat = 0;
                adver.status = 0;
                adver.locationIndex = Main.locationIndex;
                for (int i = 0; i < adver.data.length; i++)
                    adver.data[i] = "";

            }
            //editing
            else if (adverIndex > 0) {
                ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.edit_adver));

                // Replaces adver with the stored record, including its data, and loads the
                // filters of its sublist.
                adver = Main.database.queryAdvers("where (kindex='" + adverIndex + "')").get(0);
                // The filters follow the stored sublist, so rebuildFilterViews below shows the
                // stored data in order.
                filters = Main.database.getAdverData("where (sublist_index='" + adver.sublistIndex + "')");

                findViewById(R.id.txt_please_select_sublist).setVisibility(View.GONE);
                localText = Main.database.getSublists("where (kindex='" + adver.sublistIndex + "')").get(0).title;
                ((TextView) findViewById(R.id.txt_select_sublist)).setText(localText);

                //price
                findViewById(R.id.edittext_price).setVisibility(View.GONE);
                // Stored price codes: -2, -1 and 0 pick a text label and keep the price field
                // hidden; only a positive price shows the field with its number.
                if (adver.price == -2)
                    ((TextView) findViewById(R.id.txt_select_price)).setText(getString(R.string.price_change));
                else if (adver.price == -1)
                    ((TextView) findViewById(R.id.txt_select_price)).setText(getString(R.string.price_agree));
                else if (adver.price == 0)
                    ((TextView) findViewById(R.id.txt_select_price)).setText(getString(R.string.price_free));
                else if (adver.price > 0) {
                    findViewById(R.id.edittext_price).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txt_select_price)).setText(getString(R.string.price_fix));
                    ((EditText) findViewById(R.id.edittext_price)).setText(String.valueOf(adver.price));

                }
                //email
                ((EditText) findViewById(R.id.edittext_email)).setText(adver.email);
                //mobile
                ((EditText) findViewById(R.id.edittext_mobile)).setText(adver.mobile);
                //email checkbox
                if (adver.shareEmail == 0)
                    ((ImageView) findViewById(R.id.img_share_email)).setImageResource(R.drawable.checbox_light);
                //chat checkbox
                if (adver.enableChat == 1)
                    ((ImageView) findViewById(R.id.img_enable_chat)).setImageResource(R.drawable.checbox_light);
                //location
                SubItem lItem = Main.database.getLocations("where (kindex='" + adver.locationIndex + "')").get(0);
                localText = lItem.name;
                ((TextView) findViewById(R.id.txt_select_location)).setText(localText);
                //title
                ((EditText) findViewById(R.id.edittext_title)).setText(adver.title);
                //description
                ((EditText) findViewById(R.id.edittext_description)).setText(adver.description.replace("::", "\n"));

                //images
                List images = Main.database.getAdverImages("where (adver_index='" + adverIndex + "')");
                // Stored images are shown from mediaDir/adver/<imageIndex>_resize.jpg when that
                // file exists; a missing file still adds a row with a delete button.
                for (int i = 0; i < images.size(); i++) {
                    View v = getLayoutInflater().inflate(R.layout.adver_image, null);
                    CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(v), CommonHelper.loadTypeface(context));
                    AdverImage aImage = (AdverImage) images.get(i);
                    File file = new File(Main.mediaDir + "/adver/" + aImage.imageIndex + "_resize.jpg");
                    if (file.exists())
                        ((ImageView) v.findViewById(R.id.img_adver)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    // Removing a stored image goes through a listener given the AdverImage record
                    // rather than a file.
                    v.findViewById(R.id.img_delete).setOnClickListener(new AddedImageRemover(this, v, aImage));
                    ((LinearLayout) findViewById(R.id.lin_images)).addView(v);
                    findViewById(R.id.lin_images).setVisibility(View.VISIBLE);
                }
            }

            //location init
            locationList = (ListView) findViewById(R.id.listview_location);
            // Panels are wired after the mode setup, so their listeners see the final adver and
            // filters.
            locationAdapter = new LocationAdapter(this);
            locationList.setAdapter(locationAdapter);
            locationList.setOnItemClickListener(new AdverLocationItemClickListener(this));

            //search
            ((EditText) findViewById(R.id.edittext_search_location)).addTextChangedListener(new LocationSearchTextWatcher(this));

            //sublist init
            sublistList = (ListView) findViewById(R.id.listview_sublist);
            sublistAdapter = new ListItemAdapter(context);
            sublistList.setAdapter(sublistAdapter);
            sublistList.setOnItemClickListener(new AdverSublistItemClickListener(this));

            //data init
            dataList = (ListView) findViewById(R.id.listview_data);
            dataAdapter = new FilterAdapter(context);
            dataList.setAdapter(dataAdapter);

            // In add mode filters is still empty here, so no rows are added yet.
            rebuildFilterViews();

            // The typeface is applied to the whole root view found from the back button.
            View rootView = findViewById(R.id.img_back);
            CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(rootView), CommonHelper.loadTypeface(context));

        }
    }

    @Override
    public void onDestroy() {
        // Clears context so it is no longer used after the activity is destroyed.
        context = null;
        super.onDestroy();
    }

}
