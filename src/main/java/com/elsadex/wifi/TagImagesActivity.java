/*
 * Shows the images listed in the local SQLite table "taggedImages" as a grid of square cells,
 * loaded through a CursorLoader and bound by TagImageAdapter. In picker mode (the isUpload or
 * fromSdkAddPhotos extras) the user checks up to a cap of images, and the chosen paths go back to
 * the caller in the result Intent. In management mode the user adds images through
 * MediaAccessActivity, previews one full screen, untags the selected ones or clears them all, with
 * DeleteTask and ClearTask doing the database work off the UI thread. The adapter's selected list,
 * extImageCount, maxImageCount and validImageCount drive the counter, the done button and the
 * select-all item. onCreate must build the adapter before the layout. onResume starts or restarts
 * the loader, and onLoadFinished swaps in the cursor and refreshes every count.
 */
package com.elsadex.wifi;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.wifi.fragments.StoragePermissionFragment;
import com.elsadex.wifi.models.FileCollection;
import com.elsadex.wifi.utils.Analytics;
import com.elsadex.wifi.utils.ErrorLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class TagImagesActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Extra key used in both directions: onCreate reads a FileCollection from it as the starting
     * selection, and onBackPressed and doneClicked write the current selection back under it.
     */
    public static final String EXTRA_SELECTED_IMAGES = "ImagesToUpload";
    /**
     * Paths in this extra go to setUsedImages. A tap never toggles them, deselectAll keeps them
     * selected, and selectAll starts from them.
     */
    public static final String EXTRA_USED_IMAGES = "ImagesToDisallowChangeOfState";
    /**
     * Read with a default of Integer.MAX_VALUE, so an absent extra means no cap. A value of 1
     * switches the grid to single-selection mode and hides select-all.
     */
    public static final String EXTRA_MAX_IMAGE_COUNT = "MAX_IMAGE_COUNT";
    /**
     * Images already chosen elsewhere. Every cap check adds this count to the adapter's selection
     * size, and a non-zero value alone is enough to enable the done button.
     */
    public static final String EXTRA_EXTERNAL_IMAGE_COUNT = "EXTRA_EXTERNAL_IMAGE_COUNT";
    /**
     * Flag passed in by the caller and returned unchanged, except that a single-mode tap that
     * replaces the selection sets it to false.
     */
    public static final String EXTRA_GLOBAL_SELECTED_IMAGES = "EXTRA_GLOBAL_SELECTED_IMAGES";

    /**
     * When true, setImageCount keeps the done button enabled even if nothing is selected.
     */
    public static final String EXTRA_ALWAYS_ENABLE_DONE_BUTTON = "EXTRA_ALWAYS_ENABLE_DONE_BUTTON";

    /**
     * Request code for MediaAccessActivity. onActivityResult handles a result only when the code
     * matches and the result is RESULT_OK.
     */
    private int mediaAccessRequestCode = 1;

    private static final String PREFS_NAME = "FujifilmQA";
    /**
     * Bundle key under which onSaveInstanceState stores the selected paths and
     * onRestoreInstanceState reads them back.
     */
    private static final String SELECTED = "SELECTED";

    /**
     * Evaluated once, when the class is initialised, from the application object. onCreate applies
     * it to the grid and stores it back as the current column setting.
     */
    public static final int DEFAULT_NO_COLUMNS = FujifilmApplication.getInstance().getDefaultNumColumns();

    // 60 MB
    public static final long MIN_STORAGE = 62914560L;
    public static final long MIN_IMAGE_FILESIZE = 0;

    /**
     * Request code for the legacy write permission. onRequestPermissionsResult uses it to retry
     * clearAllImages after the permission is granted.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    /**
     * Fragment tag that lets onResume find an existing StoragePermissionFragment, so repeated
     * resumes without permission add it only once.
     */
    private static final String STORAGE_PERMISSION_FRAGMENT_TAG = "storagePermissionFragment";

    /**
     * Shown or hidden against mNoImagesView by updateMenu, depending on whether the cursor has
     * rows.
     */
    public GridView mImageGridView;

    public View mNoImagesView;

    /**
     * Loader id shared by initLoader and restartLoader, so a restart replaces the same loader and
     * its results reach onLoadFinished again.
     */
    private static final int LOADER = 1;

    /**
     * Database handle taken from the application object. The loader and validateDB skip their
     * queries when it is null.
     */
    private SQLiteDatabase db;

    private SharedPreferences mSettings;

    private ActionBar mActionbar;
    private Button mDoneBtn;

    private static final String TAG = "TAG_IMAGES_ACTIVITY";
    private static final String TAG_TRANSFER = "TAG_IMAGES_ACTIVITY_TRANSFER";
    private static final String TAG_SDK = "TAG_IMAGES_ACTIVITY_SDK";

    /**
     * Picker mode for uploads. It also makes paths containing any of the characters ? | < > *
     * unsupported.
     */
    private boolean isUpload;

    /**
     * Picker mode for adding photos. It excludes .bmp files and additionally requires the file to
     * report a positive width and height.
     */
    private boolean fromSdkAddPhotos;
    private int maxImageCount;

    private int extImageCount;

    private boolean alwaysEnableDoneButton;

    /**
     * Path of the image last tapped outside the selection modes. showImage decodes it, and the
     * preview's remove button untags it.
     */
    private String focusedImagePath;
    /**
     * Non-cancelable indeterminate progress dialog, shown while DeleteTask, ClearTask and the
     * preview decode run.
     */
    private MaterialDialog pleaseWaitDialog;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setImageCount checks it before
     * touching the select-all item.
     */
    private Menu menu;
    private TagImageAdapter tagImageAdapter;
    private TagImagesDialogs dialogs;

    /**
     * Returned to the caller alongside the selection in both onBackPressed and doneClicked.
     */
    private boolean globalNonUsedImages;

    private Button clearButton;
    private Button addButton;
    private Button removeButton;
    private Button addPhotosNoImagesButton;

    /**
     * Recomputed by loadValidImageCount on each load. A selection at or above this count makes the
     * menu item read clear-all instead of select-all.
     */
    private int validImageCount = 0;

    /**
     * Binds each row of the taggedImages cursor to a square cell and owns the selection state.
     * imageCursor is kept equal to the adapter's cursor by onLoadFinished and onLoaderReset, so
     * counts and selectAll read the same rows the grid shows.
     */
    public class TagImageAdapter extends CursorAdapter {

        /**
         * Switched on by setImageCount when the selection becomes non-empty and off when it
         * empties. While on, taps in management mode toggle selection instead of opening the
         * preview.
         */
        public boolean isDeleteMode = false;
        private LayoutInflater cursorInflater;
        private Cursor imageCursor;
        private int iDisplayWidth;
        private int numColumns;
        private ArrayList<String> usedImages;
        private ArrayList<String> selected;
        private long totalSize = 0;

        public void setTotalSize(long size) {
            this.totalSize = size;
        }

        /**
         * The cell side is computed from the screen width in pixels and the column count read
         * here, so both stay fixed for the adapter's lifetime.
         */
        public TagImageAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            numColumns = FujifilmApplication.getInstance().getColumns();
            iDisplayWidth = context.getResources().getDisplayMetrics().widthPixels;
            selected = new ArrayList<String>();
            usedImages = new ArrayList<String>();
            this.imageCursor = c;
            this.totalSize = 0;
        }

        /**
         * Binds right after inflating, so a new cell is filled the same way as a recycled one.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View result = cursorInflater.inflate(R.layout.image_grid_cell_tag, parent, false);
            bindView(result, context, cursor);
            return result;
        }

        /**
         * Runs for new and recycled cells alike, so every visible state (checkbox, overlay, badge,
         * size) is set again from the selected list and the row. The cell side is the screen width
         * divided by the column count; for example 1080 px over 3 columns gives 360 px cells and
         * 90 px checkbox and source icons.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) {
                return;
            }

            // The uri and source columns are looked up by name, and getColumnIndexOrThrow throws
            // if the query did not select them.
            final String imageData = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            final String source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
            int lImageSize = iDisplayWidth / numColumns;

            // A fresh holder is built on every bind and not stored on the view, so it only groups
            // the lookups for this call and for the click listener below.
            final ViewHolder holder = new ViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.tag_inside_imageview);
            holder.checkBox = (CheckBox) view.findViewById(R.id.outside_imageview);
            holder.checkBoxImage = view.findViewById(R.id.image_selected_overlay);
            holder.source = (ImageView) view.findViewById(R.id.tag_outside_imageview_source);

            holder.unsupportedImage = (ImageView) view.findViewById(R.id.unsupported_image);

            final boolean validType = isValidImageType(imageData);

            view.setOnClickListener(new View.OnClickListener() {

                // The image is validated first, and a failure shows the unsupported dialog or a
                // toast. Selection happens only in delete or picker mode; otherwise the tap opens
                // the preview.
                @Override
                public void onClick(View v) {
                    if (!validateImage(imageData, false)) {
                        return;
                    }

                    if (isDeleteMode || isUpload || fromSdkAddPhotos) {

                        // Counts images chosen elsewhere toward the cap. For example, with a cap
                        // of 5, 2 external and 3 selected, 5 >= 5 blocks a new check, but an
                        // already checked cell can still be unchecked.
                        boolean maxReached = selected.size() + extImageCount >= maxImageCount;
                        if (maxReached && !holder.checkBox.isChecked()) {
                            // A cap above 1 only shows the limit dialog. A cap of exactly 1
                            // instead drops the current pick, keeping used images, so the tapped
                            // image can replace it below.
                            if (maxImageCount != 1) {
                                dialogs.show("maxImageSelectionDialog");
                                return;
                            } else {
                                deselectAll();
                                globalNonUsedImages = false;
                            }
                        }

                        // Used images are never toggled by a tap, so they stay in whatever state
                        // the caller set.
                        if (!usedImages.contains(imageData)) {
                            // In single mode, select this image if it is not checked yet
                            if (maxImageCount == 1 && !holder.checkBox.isChecked()) {
                                holder.checkBox.toggle();
                                holder.checkBoxImage.setVisibility(View.VISIBLE);
                                selected.add(imageData);
                            } else if (maxImageCount != 1) {
                                // Multi mode: flips the checkbox and keeps the overlay and the
                                // selected list in step with the new state.
                                holder.checkBox.toggle();
                                if (holder.checkBox.isChecked()) {
                                    holder.checkBoxImage.setVisibility(View.VISIBLE);
                                    selected.add(imageData);
                                } else {
                                    holder.checkBoxImage.setVisibility(View.INVISIBLE);
                                    selected.remove(imageData);
                                }
                            }
                        }
                    } else {
                        // Outside the selection modes a tap remembers the path and opens the
                        // full-screen preview.
                        focusedImagePath = imageData;
                        dialogs.showImage();
                    }
                    // Recomputes the counter, the done button and delete mode after every tap,
                    // including taps rejected by the used-images check.
                    setImageCount();
                }
            });

            holder.checkBox.getLayoutParams().height = lImageSize / 4;
            holder.checkBox.getLayoutParams().width = lImageSize / 4;

            // Recycled views carry the previous row's state, so the checked state is always
            // re-derived from the selected list.
            holder.checkBox.setChecked(selected.contains(imageData));

            if (holder.checkBox.isChecked()) {
                holder.checkBoxImage.setVisibility(View.VISIBLE);
            }

            view.getLayoutParams().height = lImageSize;
            view.getLayoutParams().width = lImageSize;
            holder.image.getLayoutParams().height = lImageSize;
            holder.image.getLayoutParams().width = lImageSize;
            holder.checkBox.getLayoutParams().height = lImageSize / 4;
            holder.checkBox.getLayoutParams().width = lImageSize / 4;
            holder.source.getLayoutParams().height = lImageSize / 4;
            holder.source.getLayoutParams().width = lImageSize / 4;

            // The overlay shows only in a selection mode and only for checked cells. Otherwise it
            // is removed from layout with GONE.
            if (!(isDeleteMode || isUpload || fromSdkAddPhotos)) {
                holder.checkBoxImage.setVisibility(View.GONE);
            } else if (!holder.checkBox.isChecked()) {
                holder.checkBoxImage.setVisibility(View.GONE);
            }

            // Source names are matched case-insensitively against a fixed set of icons, and any
            // unknown name gets the album icon. Both the icon and the thumbnail are set only when
            // the row's source is non-null.
            if (source != null) {
                switch (source.toLowerCase()) {
                    case "usb":
                        holder.source.setImageResource(R.drawable.usb);
                        break;
                    case "facebook":
                        holder.source.setImageResource(R.drawable.fb);
                        break;
                    case "flickr":
                        holder.source.setImageResource(R.drawable.flickr);
                        break;
                    case "google":
                    case "picasa":
                    case "google photos":
                        holder.source.setImageResource(R.drawable.google);
                        break;
                    case "instagram":
                        holder.source.setImageResource(R.drawable.instagram);
                        break;
                    case "dropbox":
                        holder.source.setImageResource(R.drawable.dropbox);
                        break;
                    case "amazonclouddrive":
                        holder.source.setImageResource(R.drawable.amazonclouddrive);
                        break;
                    default:
                        holder.source.setImageResource(R.drawable.album);
                }

                if (isDeleteMode || isUpload) {
                    holder.checkBox.setChecked(selected.contains(imageData));
                    if (holder.checkBox.isChecked()) {
                        holder.checkBoxImage.setVisibility(View.VISIBLE);
                    }
                }

                ImageLoader.getInstance().displayImage("file://" + imageData,
                        (ImageView) view.findViewById(R.id.tag_inside_imageview));
            }

            // Uses the same type and character tests as validateImage, without the dimension
            // check, to badge cells that cannot be selected and to hide their checked overlay.
            if ((Pattern.matches(".*[?|<>*].*", imageData) && isUpload) || !validType) {
                holder.unsupportedImage.setVisibility(View.VISIBLE);
                holder.checkBoxImage.setVisibility(View.GONE);
            } else {
                holder.unsupportedImage.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the adapter's own list object, so onSaveInstanceState, doneClicked and
         * untagSelectedImages all read the live selection.
         */
        public ArrayList<String> getSelected() {
            return selected;
        }

        /**
         * Every data refresh also refreshes the management buttons through updateMenu.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateMenu();
        }

        /**
         * Does nothing in picker mode, where the button tray is hidden. With rows, delete mode
         * shows only Remove and normal mode shows Clear and Add. Without rows, only Add is shown
         * and the no-images view replaces the grid.
         */
        public void updateMenu() {
            if (!isUpload && !fromSdkAddPhotos) {
                if (imageCursor != null && imageCursor.getCount() > 0) {
                    if (!isDeleteMode) {
                        clearButton.setVisibility(View.VISIBLE);
                        removeButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                        removeButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.GONE);
                    }

                    mNoImagesView.setVisibility(View.GONE);
                    mImageGridView.setVisibility(View.VISIBLE);
                } else {
                    mNoImagesView.setVisibility(View.VISIBLE);
                    mImageGridView.setVisibility(View.GONE);
                    removeButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
                // updateMenu can make the add and clear buttons visible again, so they are
                // re-hidden while the preview dialog is open.
                hideToolbarButtonsIfNecessary();
            }
        }

        /**
         * Drops paths whose file no longer exists. Walking from the end means removing index x
         * never shifts an index still to be visited. The list passed in is changed in place and
         * then kept as the selection.
         */
        public void setSelected(ArrayList<String> newSelected) {
            for (int x = newSelected.size() - 1; x >= 0; x--) {
                File f = new File(newSelected.get(x));
                if (!f.exists()) {
                    newSelected.remove(x);
                }
            }

            this.selected = newSelected;
        }

        /**
         * Same pruning as setSelected, applied to the used-images list that taps and deselectAll
         * preserve.
         */
        public void setUsedImages(ArrayList<String> newUsedImages) {
            for (int x = newUsedImages.size() - 1; x >= 0; x--) {
                File f = new File(newUsedImages.get(x));
                if (!f.exists()) {
                    newUsedImages.remove(x);
                }
            }
            this.usedImages = newUsedImages;
        }

        public int getSelectedCount() {
            return selected.size();
        }

        public int getTotalCount() {
            return imageCursor == null ? 0 : imageCursor.getCount();
        }

        public long getTotalSize() {
            return totalSize;
        }

        /**
         * Clears the selection except for used images, which retainAll keeps, then refreshes the
         * counter.
         */
        public void deselectAll() {
            selected.retainAll(usedImages);
            totalSize = selected.size();
            setImageCount();
        }

        /**
         * Rebuilds the selection from the used images plus every valid row that fits under the
         * cap. On an empty or missing cursor the selection is cleared outright, used images
         * included.
         */
        public void selectAll() {
            if (imageCursor == null || imageCursor.getCount() <= 0) {
                selected.clear();
                totalSize = 0;
                return;
            }

            ArrayList<String> toSelect = (ArrayList<String>) usedImages.clone();
            // The do-while reads the current row before advancing, so the cursor must first be
            // placed on row zero.
            imageCursor.moveToFirst();
            // This becomes false as soon as any image is refused because of the
            // cap. That triggers the max-selection dialog below, which takes priority over the
            // unsupported-image dialog.
            boolean allWithinMaxCount = true;
            boolean hasUnsupportedImages = false;
            do {
                String uri = imageCursor.getString(imageCursor.getColumnIndexOrThrow("uri"));
                // Validation is quiet here so a grid full of unsupported files produces one dialog
                // instead of one per file.
                boolean validImage = validateImage(uri, true);
                // Checked before each addition. With a cap of 10 and 3 external images, a list of
                // 6 gives 3+1+6 = 10 and the addition is allowed, making 7; at 7 the check gives
                // 11 and fails, so the selection stops at 7 = 10 - 3.
                boolean fitsWithinMaxCount = extImageCount + 1 + toSelect.size() <= maxImageCount;
                if (!toSelect.contains(uri) && validImage && fitsWithinMaxCount) {
                    toSelect.add(uri);
                }

                if (!fitsWithinMaxCount) {
                    allWithinMaxCount = false;
                }

                if (!validImage) {
                    hasUnsupportedImages = true;
                }

            } while (imageCursor.moveToNext());

            // Only one dialog is shown, and the cap message takes precedence. show() also ignores
            // the request if another dialog is already open.
            if (!allWithinMaxCount) {
                dialogs.show("maxImageSelectionDialog");
            } else if (hasUnsupportedImages) {
                dialogs.show("unsupportedImageDialog");
            }

            this.selected = toSelect;
            this.totalSize = 0;
            setImageCount();
        }

        /**
         * Rejects files with an unsupported extension, and in upload mode paths containing ? | < >
         * *. In add-photos mode a file that passes must also yield an FFImage whose height and
         * width are above zero. quiet suppresses the dialog or toast so bulk checks can reuse this
         * method.
         */
        public boolean validateImage(final String imagePath, boolean quiet) {
            boolean isSupported = !((isUpload && Pattern.matches(".*[?|<>*].*", imagePath)) || !isValidImageType(imagePath));

            if (!isSupported && !quiet) {
                dialogs.show("unsupportedImageDialog");
            } else if (isSupported && fromSdkAddPhotos) {
                FFImage image = new FFImage(imagePath);
                isSupported = image.getImageHeight() > 0 && image.getImageWidth() > 0;
                if (!isSupported && !quiet) {
                    Toast.makeText(TagImagesActivity.this, R.string.bad_image_toast, Toast.LENGTH_SHORT).show();
                }
            }

            return isSupported;
        }

        /**
         * Per-bind bundle of the cell's child views. It is never cached on the cell.
         */
        public class ViewHolder {
            ImageView image;
            CheckBox checkBox;
            View checkBoxImage;
            ImageView source;
            ImageView unsupportedImage;

        }
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created before the layout so the intent's preselection and used images
        // can be loaded into it. Its cursor stays null until the loader delivers.
        tagImageAdapter = new TagImageAdapter(this, null, 0);
        Intent intent = getIntent();
        isUpload = intent.getBooleanExtra("isUpload", false);
        fromSdkAddPhotos = intent.getBooleanExtra("fromSdkAddPhotos", false);

        maxImageCount = intent.getIntExtra(EXTRA_MAX_IMAGE_COUNT, Integer.MAX_VALUE);
        extImageCount = intent.getIntExtra(EXTRA_EXTERNAL_IMAGE_COUNT, 0);

        alwaysEnableDoneButton = intent.getBooleanExtra(EXTRA_ALWAYS_ENABLE_DONE_BUTTON, false);

        FileCollection intent_selected = (FileCollection) intent.getSerializableExtra(EXTRA_SELECTED_IMAGES);
        ArrayList<String> allowedUsedImages = intent.getStringArrayListExtra(EXTRA_USED_IMAGES);
        globalNonUsedImages = intent.getBooleanExtra(EXTRA_GLOBAL_SELECTED_IMAGES, false);

        // Both the FileCollection and its inner collection must be non-null before the paths are
        // read. setSelected then drops paths whose files are gone.
        if (intent_selected != null) {
            if (intent_selected.GetFileCollection() != null) {
                ArrayList<String> selected = intent_selected.GetFileCollectionPaths();
                tagImageAdapter.setSelected(selected);
            }
        }

        if (allowedUsedImages != null) {
            tagImageAdapter.setUsedImages(allowedUsedImages);
        }
        // From here on findViewById works, so every view lookup below depends on this order.
        setContentView(R.layout.activity_tag_images);

        TextView noWifi = (TextView) findViewById(R.id.recomend_wifi_txt);
        noWifi.setText(Html.fromHtml(getString(R.string.tag_warning)));

        // Picker mode hides the wifi warning, the button tray, the no-images view and the
        // separators, and shows the done button instead. It expects a "displayname" string extra,
        // which becomes the upper-cased title.
        if (isUpload || fromSdkAddPhotos) {

            getIntent().getExtras().getString("displayname");

            findViewById(R.id.recomend_wifi_txt).setVisibility(View.GONE);
            findViewById(R.id.button_tray).setVisibility(View.GONE);
            findViewById(R.id.noimagesview).setVisibility(View.GONE);

            findViewById(R.id.top_line_separator).setVisibility(View.GONE);
            findViewById(R.id.bottom_line_separator).setVisibility(View.GONE);

            mActionbar = getActionBar();
            ViewGroup customButton = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.btn_custom_layout, null);
            mActionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            mDoneBtn = (Button) findViewById(R.id.transfer_btn);
            mDoneBtn.setVisibility(View.VISIBLE);
            // Only the add-photos mode relabels the button as done; upload mode keeps the layout's
            // text.
            if (!isUpload) {
                mDoneBtn.setText(R.string.menu_item_done_txt);
            }

            mDoneBtn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.fuji_text_color_square_buttom, null));

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDoneBtn.getLayoutParams();
            // Converts 10 dp to pixels using the display density; at density 3.0 that is 30 px on
            // every side.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getApplicationContext().getResources().getDisplayMetrics());
            params.setMargins(margin, margin, margin, margin);
            mDoneBtn.setBackgroundResource(R.drawable.fujifilm_button);
            mDoneBtn.setTypeface(mDoneBtn.getTypeface(), Typeface.BOLD);

            setTitle(getIntent().getExtras().getString("displayname").toUpperCase());
        } else {
            // Management mode shows the logo and the up arrow in the action bar, and keeps the
            // button tray visible.
            mActionbar = getActionBar();
            mActionbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // Built after the layout and after maxImageCount is read, because the constructor formats
        // the cap into the max-selection message and looks up the add and clear buttons through
        // its listeners.
        dialogs = new TagImagesDialogs(this);

        clearButton = (Button) findViewById(R.id.ClearButton);
        removeButton = (Button) findViewById(R.id.RemoveButton);
        addButton = (Button) findViewById(R.id.AddPhotosButton);
        addPhotosNoImagesButton = (Button) findViewById(R.id.tag_add_photos_btn);

        // no images add photos button
        {
            // Gives the empty-state add button the same 10 dp margins, background and bold face as
            // the done button.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) addPhotosNoImagesButton.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getApplicationContext().getResources().getDisplayMetrics());
            params.setMargins(margin, margin, margin, margin);
            addPhotosNoImagesButton.setBackgroundResource(R.drawable.fujifilm_button);
            addPhotosNoImagesButton.setTypeface(addPhotosNoImagesButton.getTypeface(), Typeface.BOLD);
        }

        LayoutInflater layInflator = getLayoutInflater();
        layInflator.inflate(R.layout.alert_working_layout, (ViewGroup) getCurrentFocus(), false);
        // Indeterminate and non-cancelable, so the user waits for the background task that
        // dismisses it.
        MaterialDialog.Builder pleaseWaitBuilder = new MaterialDialog.Builder(this).content(R.string.wait_msg).progress(true, 0)
                .progressIndeterminateStyle(true).widgetColorRes(R.color.primary_color);
        pleaseWaitDialog = pleaseWaitBuilder.build();
        pleaseWaitDialog.setCancelable(false);

        mNoImagesView = findViewById(R.id.noimagesview);
        mImageGridView = (GridView) findViewById(R.id.imagegridview);

        mImageGridView.setNumColumns(DEFAULT_NO_COLUMNS);
        FujifilmApplication.getInstance().setColumns(DEFAULT_NO_COLUMNS);

        // Suspends image loading while the grid scrolls or flings, and resumes it when scrolling
        // stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mImageGridView.setOnScrollListener(listener);
        db = FujifilmApplication.getInstance().getDatabase();

        // Holds the firstrunPretag flag that controls the help overlay.
        mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Records that the help overlay was seen, so onActivityResult stops showing it after later
     * imports. commit writes synchronously.
     */
    public void onHelpOverLayClick(View v) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("firstrunPretag", false);
        editor.commit();
        v.setVisibility(View.GONE);
    }

    /**
     * Select-all starts hidden; onPrepareOptionsMenu and setImageCount decide its title and
     * visibility once counts are known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_grid, menu);
        this.menu = menu;
        menu.findItem(R.id.menu_select_all).setVisible(false);
        return true;
    }

    /**
     * The item reads clear-all in single mode, when the selection covers every valid image, or
     * when the cap is reached with a non-empty selection. For example, cap 4, 1 external and 3
     * selected gives 4 < 4 false, so it reads clear-all. The item is hidden when there are no
     * valid images or the cap is 1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean isExternalImageCountLessThanMax = (extImageCount + tagImageAdapter.getSelectedCount()) < maxImageCount;
        boolean isSelectionEmpty = (tagImageAdapter.getSelectedCount() == 0);

        if (maxImageCount == 1
                || (tagImageAdapter.getSelectedCount() >= validImageCount || (!isExternalImageCountLessThanMax && !isSelectionEmpty))) {
            menu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_clear_all_txt);
        } else {
            menu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_select_all_txt);
        }

        if (validImageCount <= 0 || maxImageCount == 1) {
            menu.findItem(R.id.menu_select_all).setVisible(false);
        } else {
            menu.findItem(R.id.menu_select_all).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Uses the same test as the title logic, minus the single-mode case (the item is
            // hidden then), so the action always matches the label shown.
            case R.id.menu_select_all:
                boolean isExternalImageCountLessThanMax = (extImageCount + tagImageAdapter.getSelectedCount()) < maxImageCount;
                boolean isSelectionEmpty = (tagImageAdapter.getSelectedCount() == 0);

                if (tagImageAdapter.getSelectedCount() >= validImageCount
                        || (!isExternalImageCountLessThanMax && !isSelectionEmpty)) {
                    deselectAll();
                } else {
                    selectAllClicked();
                }

                return true;
            // The up arrow behaves like back, returning the current selection with
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * notifyDataSetChanged after the adapter change redraws the checkboxes and refreshes the
     * management buttons.
     */
    public void selectAllClicked() {
        tagImageAdapter.selectAll();
        tagImageAdapter.notifyDataSetChanged();
    }

    public void deselectAll() {
        tagImageAdapter.deselectAll();
        tagImageAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the loader with this activity as callbacks and attaches the adapter; rows arrive
     * later in onLoadFinished.
     */
    private void initAdapter() {
        getLoaderManager().initLoader(LOADER, null, this);
        mImageGridView.setAdapter(tagImageAdapter);
    }

    /**
     * Tags the screen for analytics by mode, then checks read access, which is READ_MEDIA_IMAGES
     * from API 33 and READ_EXTERNAL_STORAGE below. With access, the first resume starts the
     * loader. Later resumes prune rows for deleted files and restart it, which also picks up rows
     * written by onActivityResult, since onResume follows it. Without access, the buttons are
     * refreshed and a StoragePermissionFragment is overlaid.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isUpload) {
            Analytics.tagScreen(TAG_TRANSFER);
        } else if (fromSdkAddPhotos) {
            Analytics.tagScreen(TAG_SDK);
        } else {
            Analytics.tagScreen(TAG);
        }

        String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        int result = ContextCompat.checkSelfPermission(this, storagePermission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (tagImageAdapter.getCursor() == null) {
                initAdapter();
            } else {
                validateDB();
                getLoaderManager().restartLoader(LOADER, null, this);
            }
        } else {
            invalidateOptionsMenu();
            tagImageAdapter.updateMenu();

            if (getFragmentManager().findFragmentByTag(STORAGE_PERMISSION_FRAGMENT_TAG) == null) {
                StoragePermissionFragment fragment = new StoragePermissionFragment();
                getFragmentManager().beginTransaction().add(R.id.no_access, fragment, STORAGE_PERMISSION_FRAGMENT_TAG).commit();
                // Runs the pending add right away so the fragment is in place before its container
                // is brought to the front.
                getFragmentManager().executePendingTransactions();
            }

            findViewById(R.id.no_access).bringToFront();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is saved as paths; the restore path runs them through setSelected, which
        // drops files deleted in the meantime.
        outState.putStringArrayList(SELECTED, tagImageAdapter.getSelected());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        int result = ContextCompat.checkSelfPermission(this, storagePermission);
        // The add-photos mode cannot run without read access, so the activity finishes. finish
        // does not return early, and the selection below is still restored.
        if (fromSdkAddPhotos && result != PackageManager.PERMISSION_GRANTED) {
            finish();
        }

        if (tagImageAdapter != null) {
            ArrayList<String> selected = savedInstanceState.getStringArrayList(SELECTED);
            tagImageAdapter.setSelected(selected);
        }

    }

    /**
     * Returns RESULT_CANCELED, but still carries the current selection and the global flag so the
     * caller can read them either way.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra(EXTRA_SELECTED_IMAGES, new FileCollection(tagImageAdapter.getSelected()));
        i.putExtra(EXTRA_GLOBAL_SELECTED_IMAGES, globalNonUsedImages);
        setResult(Activity.RESULT_CANCELED, i);
        super.onBackPressed();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void setImageCount() {

        // Builds the selected/total subtitle, for example "3/12". The total is the cursor's row
        // count, not validImageCount.
        String message = String.format("%d/%d", tagImageAdapter.getSelectedCount(), tagImageAdapter.getTotalCount());

        if (isUpload || fromSdkAddPhotos) {
            mActionbar.setSubtitle(message);

            // The done button is enabled by the caller's override, by any selection, or by images
            // already chosen elsewhere.
            if (alwaysEnableDoneButton || tagImageAdapter.getSelectedCount() > 0 || extImageCount > 0) {
                mDoneBtn.setEnabled(true);
            } else {
                mDoneBtn.setEnabled(false);
            }

        }

        // A non-empty selection forces delete mode, so later taps in management mode toggle
        // selection instead of opening the preview. An empty selection leaves delete mode again,
        // and notifyDataSetChanged swaps the buttons back through updateMenu.
        if (tagImageAdapter.getSelectedCount() > 0) {
            clearButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
            if (!tagImageAdapter.isDeleteMode) {
                tagImageAdapter.isDeleteMode = !tagImageAdapter.isDeleteMode;
                tagImageAdapter.updateMenu();
            }

            tagImageAdapter.notifyDataSetChanged();
        } else {
            removeButton.setVisibility(View.GONE);
            if (!tagImageAdapter.isEmpty()) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }

            if (tagImageAdapter.isDeleteMode) {
                tagImageAdapter.isDeleteMode = !tagImageAdapter.isDeleteMode;
                tagImageAdapter.notifyDataSetChanged();
            }
        }

        if (menu != null) {
            // Select-all is offered only with rows present and a cap other than 1; the title rule
            // repeats onPrepareOptionsMenu so the item matches without waiting for a menu rebuild.
            if (!tagImageAdapter.isEmpty() && maxImageCount != 1) {
                menu.findItem(R.id.menu_select_all).setVisible(true);
            } else {
                menu.findItem(R.id.menu_select_all).setVisible(false);
            }

            boolean isExternalImageCountLessThanMax = (extImageCount + tagImageAdapter.getSelectedCount()) < maxImageCount;
            boolean isSelectionEmpty = (tagImageAdapter.getSelectedCount() == 0);

            if (maxImageCount == 1
                    || (tagImageAdapter.getSelectedCount() >= validImageCount || (!isExternalImageCountLessThanMax && !isSelectionEmpty))) {
                menu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_clear_all_txt);
            } else {
                menu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_select_all_txt);
            }
        }

        hideToolbarButtonsIfNecessary();
    }

    /**
     * Scans every tagged row and deletes those whose file is gone, unless the database is
     * read-only. It runs on the caller's thread: the UI thread from onResume, a worker thread from
     * DeleteTask and ClearTask.
     */
    public void validateDB() {

        if (db != null) {
            String[] toSelect = { "entryid", "uri", "source" };
            Cursor cursor = db.query("taggedImages", toSelect, null, null, null, null, "source, _id");
            if (cursor.moveToFirst()) {
                do {
                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
                    File imageFile = new File(fileName);
                    if (!imageFile.exists() && !db.isReadOnly()) {
                        String whereClause = "uri = ?";
                        String[] whereArgs = { fileName };
                        db.delete("taggedImages", whereClause, whereArgs);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    /**
     * Logs an analytics event with the source and the item count, then inserts one row per path
     * with a single compiled statement. Bindings are cleared and reused for each row, and every
     * row gets the same fixed entryid. All inserts share one transaction, so an exception skips
     * setTransactionSuccessful and endTransaction rolls the whole batch back.
     */
    public static void writeImagesToDB(ArrayList<String> items, String source, SQLiteDatabase db) {

        Map<Integer, String> eventMap = new HashMap<Integer, String>();
        eventMap.put(0, source);
        eventMap.put(1, Integer.toString(items.size()));
        Analytics.tagEvent(2, eventMap);

        String insert = "insert into taggedImages(entryid,uri,source) values (?,?,?);";
        SQLiteStatement statement = db.compileStatement(insert);
        db.beginTransaction();
        try {
            for (String fileName : items) {

                statement.bindString(1, "232");
                statement.bindString(2, fileName);
                statement.bindString(3, source);
                statement.executeInsert();
                statement.clearBindings();
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(e);
        }
        db.endTransaction();

    }

    /**
     * On a successful return from MediaAccessActivity, shows the help overlay until it has been
     * dismissed once, then stores the returned paths under the returned source name. The grid
     * picks the new rows up when onResume restarts the loader.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        if (requestCode == mediaAccessRequestCode && resultCode == Activity.RESULT_OK) {
            Boolean first = mSettings.getBoolean("firstrunPretag", true);
            if (first) {
                findViewById(R.id.helpOverlayPreTag).setVisibility(View.VISIBLE);
            }
            FileCollection files = (FileCollection) dataIntent.getSerializableExtra(MediaAccessActivity.ExtraUris);
            ArrayList<String> uris = files.GetFileCollectionPaths();
            String source = dataIntent.getStringExtra(MediaAccessActivity.ExtraSource);
            writeImagesToDB(uris, source, db);
        }

    }

    /**
     * Refuses to start an import when free memory is at or below MIN_STORAGE. It also does nothing
     * while another dialog is open, so the picker cannot open behind one.
     */
    public void addPhotosClicked(View view) {
        if (FujifilmApplication.getInstance().freeMemory() <= MIN_STORAGE) {
            dialogs.show("outOfSpaceDialog");
        } else if (!dialogs.isAnyDialogShowing) {
            Intent i = new Intent(this, MediaAccessActivity.class);
            startActivityForResult(i, mediaAccessRequestCode);
        }

    }

    /**
     * With a selection the button asks to untag just those images; otherwise it asks to clear
     * everything.
     */
    public void clearAllClicked(View view) {
        if (tagImageAdapter.getSelectedCount() > 0) {
            dialogs.show("untagSelectedDialog");
        } else {
            dialogs.show("clearAllDialog");
        }

    }

    /**
     * Passes a snapshot array of the selection, so DeleteTask works on the paths as they were when
     * it started.
     */
    private void untagSelectedImages() {
        new DeleteTask().execute(tagImageAdapter.getSelected().toArray(new String[] {}));
    }

    /**
     * Proceeds with a selection, with external images, or always in add-photos mode. Paths found
     * in the application's previously uploaded set are left out of the returned collection, and
     * the result is RESULT_OK.
     */
    public void doneClicked(View view) {
        if (tagImageAdapter.getSelectedCount() > 0 || extImageCount > 0 || fromSdkAddPhotos) {

            ArrayList<String> selectedImages = new ArrayList<String>();

            for (String fileName : tagImageAdapter.getSelected()) {
                if (!(FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.contains(fileName))) {
                    selectedImages.add(fileName);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_SELECTED_IMAGES, new FileCollection(selectedImages));
            bundle.putBoolean(EXTRA_GLOBAL_SELECTED_IMAGES, globalNonUsedImages);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Shows the full wifi warning text behind the short notice in the layout.
     */
    public void onMoreClicked(View v) {
        dialogs.show("wifiWarningDialog");
    }

    /**
     * Builds every dialog once and stores it under a string key. isAnyDialogShowing lets only one
     * dialog open at a time and is reset by the dismiss listeners. oldPath and bitmap cache the
     * last previewed image, so reopening the same path shows it without decoding again.
     */
    private class TagImagesDialogs {
        boolean isAnyDialogShowing = false;
        HashMap<String, Dialog> dialogs;
        String oldPath;
        Bitmap bitmap;

        public TagImagesDialogs(final Activity activity) {

            oldPath = "";

            dialogs = new HashMap<String, Dialog>();
            // The confirm button closes the dialog and starts clearAllImages; cancel only closes
            // it.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.dismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    isAnyDialogShowing = false;
                }
            }).positiveColorRes(R.color.primary_color).positiveText(R.string.clear_image_confirm).negativeColorRes(R.color.primary_color)
                    .negativeText(R.string.clear_image_cancel);

            builder.onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    clearAllImages();
                }
            });

            builder.content(R.string.clear_image_warning_text);
            dialogs.put("clearAllDialog", builder.build());

            // Same layout as the clear-all dialog, but confirming untags only the selected images.
            MaterialDialog.Builder unTagBuilder = new MaterialDialog.Builder(activity);
            unTagBuilder.dismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    isAnyDialogShowing = false;
                }
            }).positiveColorRes(R.color.primary_color).positiveText(R.string.clear_image_confirm).negativeColorRes(R.color.primary_color)
                    .negativeText(R.string.clear_image_cancel);

            unTagBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });

            unTagBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    untagSelectedImages();
                }
            });
            unTagBuilder.content(R.string.untag_image_warning_text);
            dialogs.put("untagSelectedDialog", unTagBuilder.build());

            // One builder is reused for several plain OK dialogs: each build() takes the content
            // set just before it, so every content call must stay paired with its put.
            MaterialDialog.Builder okBuilder = new MaterialDialog.Builder(activity);
            okBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();

                }
            });
            okBuilder.positiveText(R.string.ok_txt);
            okBuilder.dismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    isAnyDialogShowing = false;

                }
            });
            okBuilder.positiveColorRes(R.color.primary_color);

            // Non-cancelable; its OK button asks for the legacy write permission, and a grant
            // retries clearAllImages through onRequestPermissionsResult.
            MaterialDialog.Builder storageBuilder = new MaterialDialog.Builder(activity);

            storageBuilder.positiveColorRes(R.color.primary_color);
            storageBuilder.positiveText(R.string.ok_txt);
            storageBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();

                    ActivityCompat.requestPermissions(TagImagesActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);

                }
            });
            storageBuilder.cancelable(false);

            okBuilder.content(R.string.wifi_switched_message);
            dialogs.put("wifiChangedDialog", okBuilder.build());

            okBuilder.content(R.string.txt_unsupported_image_type);
            dialogs.put("unsupportedImageDialog", okBuilder.build());

            okBuilder.content(R.string.tag_warning_full);
            dialogs.put("wifiWarningDialog", okBuilder.build());

            okBuilder.content(R.string.no_internet_message);
            dialogs.put("noInternetDialog", okBuilder.build());

            okBuilder.content(R.string.out_of_space_message);
            dialogs.put("outOfSpaceDialog", okBuilder.build());

            // The cap is formatted into the text here, using the value onCreate read from the
            // intent.
            okBuilder.content(R.string.max_image_selection, maxImageCount);
            dialogs.put("maxImageSelectionDialog", okBuilder.build());

            storageBuilder.content(R.string.request_storage_txt);
            dialogs.put("requestStorageDialog", storageBuilder.build());

            LayoutInflater layoutInflator = getLayoutInflater();
            ViewGroup contentView = (ViewGroup) getCurrentFocus();
            layoutInflator.inflate(R.layout.alert_image_examine, contentView);

            // Full-screen preview dialog sized to the display in pixels.
            final Dialog examineDialog = new Dialog(activity, R.style.full_screen_dialog);
            examineDialog.setContentView(R.layout.alert_image_examine);
            WindowManager lWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            lWindowManager.getDefaultDisplay().getSize(size);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(examineDialog.getWindow().getAttributes());
            params.width = size.x;
            params.height = size.y;
            examineDialog.getWindow().setAttributes(params);
            examineDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // Marks this path as cached, so the next showImage for it skips decoding.
                    oldPath = focusedImagePath;

                    ((ImageView) examineDialog.findViewById(R.id.examine_image)).setImageBitmap(bitmap);

                    examineDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            examineDialog.dismiss();
                        }
                    });

                    // Clears the cache marker before untagging, so a later preview of a new row at
                    // this path decodes again.
                    examineDialog.findViewById(R.id.RemoveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            examineDialog.dismiss();
                            oldPath = "";
                            new DeleteTask().execute(focusedImagePath);
                        }
                    });

                }
            });
            // Restores the add and clear buttons that hideToolbarButtons made invisible while the
            // preview was open.
            examineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isAnyDialogShowing = false;

                    addButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            });

            dialogs.put("examineDialog", examineDialog);
        }

        /**
         * Silently ignored while another dialog is open. The key must be one registered in the
         * constructor, since an unknown key gives null from the map.
         */
        public void show(String key) {

            if (!isAnyDialogShowing) {
                dialogs.get(key).show();
                isAnyDialogShowing = true;
            }
        }

        /**
         * Shows the cached bitmap when the focused path equals oldPath; otherwise it decodes the
         * file in the background behind the wait dialog first.
         */
        public void showImage() {
            if (!isAnyDialogShowing) {
                final String path = focusedImagePath;
                if (path.equals(oldPath)) {
                    dialogs.get("examineDialog").show();
                    isAnyDialogShowing = true;
                    hideToolbarButtons();
                } else {
                    new AsyncTask<String, Void, Bitmap>() {
                        Bitmap bit;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            pleaseWaitDialog.show();
                        }

                        // Reads the image bounds first without decoding pixels, picks a
                        // power-of-two sample size that fits 75% of the screen, decodes at that
                        // size, then rotates or flips the result according to the EXIF
                        // orientation.
                        @Override
                        protected Bitmap doInBackground(String... input) {
                            BitmapFactory.Options bfo = new BitmapFactory.Options();
                            bfo.inJustDecodeBounds = true;
                            bit = BitmapFactory.decodeFile(input[0], bfo);

                            float rotatedWidth, rotatedHeight;
                            rotatedWidth = bfo.outWidth;
                            rotatedHeight = bfo.outHeight;

                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            // 75% of the screen in pixels; on a 1080 x 1920 display that is 810 x
                            // 1440.
                            int width = (int) (size.x * 0.75);
                            int height = (int) (size.y * 0.75);
                            // Starting at 0.5 means an image that already fits gets (int) 0.5 = 0,
                            // which BitmapFactory treats as no subsampling. Each halving doubles
                            // the factor: a 4000 x 3000 file against 810 x 1440 is halved three
                            // times to 500 x 375, giving 4.
                            float sampleSize = 0.5f;

                            // Halve the dimensions until the image fits into 75% of the screen
                            if (rotatedHeight > height || rotatedWidth > width) {
                                while ((rotatedHeight > height || rotatedWidth > width)) {
                                    sampleSize *= 2.0f;
                                    rotatedHeight /= 2.0f;
                                    rotatedWidth /= 2.0f;
                                }

                            }

                            bfo.inSampleSize = (int) sampleSize;
                            bfo.inJustDecodeBounds = false;
                            bit = BitmapFactory.decodeFile(input[0], bfo);
                            File image = new File(input[0]);
                            ExifInterface exif;
                            try {
                                exif = new ExifInterface(image.getAbsolutePath());
                                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                Matrix matrix = new Matrix();
                                // Each EXIF orientation maps to a matrix. Flips and transposes
                                // combine a rotation with a horizontal mirror, and
                                // ORIENTATION_NORMAL leaves the identity.
                                switch (rotation) {
                                    case ExifInterface.ORIENTATION_NORMAL:
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        matrix.postRotate(90);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        matrix.postRotate(180);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        matrix.postRotate(270);
                                        break;
                                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                                        matrix.setScale(-1, 1);
                                        break;
                                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                        matrix.setRotate(180);
                                        matrix.postScale(-1, 1);
                                        break;
                                    case ExifInterface.ORIENTATION_TRANSPOSE:
                                        matrix.setRotate(90);
                                        matrix.postScale(-1, 1);
                                        break;
                                    case ExifInterface.ORIENTATION_TRANSVERSE:
                                        matrix.setRotate(-90);
                                        matrix.postScale(-1, 1);
                                        break;
                                }
                                // Applies the matrix with filtering; the identity still produces a
                                // bitmap of the same size.
                                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorLogger.logError(e);
                                return null;
                            }

                            return bit;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            if (bitmap != null) {
                                if (pleaseWaitDialog.isShowing()) {
                                    pleaseWaitDialog.dismiss();
                                }

                                TagImagesDialogs.this.bitmap = bit;
                                dialogs.get("examineDialog").show();
                                isAnyDialogShowing = true;
                                hideToolbarButtons();
                            } else {
                                new DeleteTask().execute(focusedImagePath);
                                if (isUpload) {
                                    Toast.makeText(TagImagesActivity.this, R.string.bad_image_toast_kiosk, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(TagImagesActivity.this, R.string.bad_image_toast, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }.execute(path);
                }

            }

        }
    }

    /**
     * Below API 30 the legacy write permission is required first: the rationale dialog shows if
     * the platform asks for one, otherwise the permission is requested directly. From API 30 on,
     * or once granted, ClearTask runs.
     */
    private void clearAllImages() {
        String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        int result = ContextCompat.checkSelfPermission(this, storagePermission);
        // From API 30 (R) on the legacy write permission is never granted and is not needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && result != PackageManager.PERMISSION_GRANTED) {
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)) {
                    dialogs.show("requestStorageDialog");
                } else {
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                }
            }
        } else {
            new ClearTask().execute();
        }

    }

    /**
     * Only the write-permission request code is handled, and only a grant in the first slot
     * retries clearAllImages; a denial leaves everything unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clearAllImages();
                }
            }
        }
    }

    /**
     * Returns a loader whose background query reads the table directly instead of a content URI.
     * Gallery rows sort first and USB rows second; every other source follows, grouped by source
     * name. Within a group rows keep insertion order by _id. The CASE match is case-sensitive.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return new CursorLoader(this, null, null, null, null, null) {

            @Override
            public Cursor loadInBackground() {
                Cursor cursor = null;
                if (db != null) {
                    final String columns[] = { "_id", "entryid", "uri", "source" };
                    cursor = db.query("taggedImages", columns, null, null, null, null,
                            "CASE source WHEN 'Gallery' THEN 0 WHEN 'USB' THEN 1 ELSE 3 END ASC, source, _id");

                }

                return cursor;
            }
        };
    }

    /**
     * swapCursor replaces the adapter's cursor without closing the old one. The imageCursor field
     * is updated to match, so counts and selectAll see the new rows before the counters are
     * recomputed.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        tagImageAdapter.swapCursor(cursor);
        tagImageAdapter.imageCursor = cursor;
        this.loadValidImageCount(cursor);
        setImageCount();
        tagImageAdapter.notifyDataSetChanged();
    }

    /**
     * Drops both references to the cursor so neither outlives the loader.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        tagImageAdapter.swapCursor(null);
        tagImageAdapter.imageCursor = null;
    }

    /**
     * Shows the wait dialog, untags each given path on a worker thread and prunes rows for missing
     * files. On completion it clears the selection except for used images and restarts the loader
     * so the grid reloads.
     */
    private class DeleteTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            pleaseWaitDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... input) {
            for (String fileName : input) {
                untagImage(fileName);
            }
            validateDB();
            return true;
        }

        private void untagImage(String file) {
            if (!db.isReadOnly()) {
                String whereClause = "uri = ?";
                String[] whereArgs = { file };
                db.delete("taggedImages", whereClause, whereArgs);
                // Only files inside the application's images directory also lose their MediaStore
                // entry; other files are just untagged. Doubling single quotes keeps the path
                // valid inside the SQL literal, for example O'Neil.jpg becomes O''Neil.jpg.
                if (file.contains(FujifilmApplication.getInstance().getImagesDir().getPath())) {
                    try {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "='"
                                + file.replaceAll("'", "''") + "'", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logError(e);
                    }

                }
            } else {
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Could not delete image because database is read-only", Toast.LENGTH_LONG).show());
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            tagImageAdapter.deselectAll();

            getLoaderManager().restartLoader(LOADER, null, TagImagesActivity.this);
            tagImageAdapter.notifyDataSetChanged();

            if (pleaseWaitDialog.isShowing()) {
                pleaseWaitDialog.dismiss();
            }
            super.onPreExecute();
        }
    }

    /**
     * Deletes every tagged row and the MediaStore entries for all files under the application's
     * images directory, then prunes again. It returns false without changes when the database is
     * read-only. Completion reloads the grid and resets the selection.
     */
    private class ClearTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pleaseWaitDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!db.isReadOnly()) {
                db.delete("taggedImages", null, null);
                deleteDirs(FujifilmApplication.getInstance().getImagesDir(), false);
                validateDB();
                return true;
            }
            return false;

        }

        /**
         * Walks the tree depth first. Each file gets its MediaStore entry deleted by path, and
         * each subdirectory is deleted after its children, while includeSelf false keeps the top
         * images directory itself.
         */
        private void deleteDirs(File dir, boolean includeSelf) {
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (File child : children) {
                    deleteDirs(child, true);
                }
                if (includeSelf) {
                    dir.delete();
                }
            } else {
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "='" + dir.getPath().replaceAll("'", "''") + "'", null);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            getLoaderManager().restartLoader(LOADER, null, TagImagesActivity.this);
            tagImageAdapter.deselectAll();
            tagImageAdapter.notifyDataSetChanged();
            setImageCount();
            if (pleaseWaitDialog.isShowing()) {
                pleaseWaitDialog.dismiss();
                super.onPreExecute();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the tray layout does not shift while
     * the preview is open.
     */
    private void hideToolbarButtons() {
        addButton.setVisibility(View.INVISIBLE);
        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Called after code that may re-show the add and clear buttons. The null checks cover calls
     * made before the dialogs object or its map exists.
     */
    private void hideToolbarButtonsIfNecessary() {
        boolean isPreviewShowing = dialogs != null && dialogs.dialogs != null && dialogs.dialogs.containsKey("examineDialog")
                && dialogs.dialogs.get("examineDialog").isShowing();
        if (isPreviewShowing) {
            hideToolbarButtons();
        }
    }

    /**
     * Compares only the end of the lower-cased path, so "photo.JPG" passes and "photo.webp" fails.
     * The bmp suffix is accepted everywhere except add-photos mode.
     */
    private boolean isValidImageType(final String imagePath) {
        String lowerCasePath = imagePath.toLowerCase();
        return lowerCasePath.endsWith("jpeg") || lowerCasePath.endsWith("jpg") || lowerCasePath.endsWith("png")
                || (!fromSdkAddPhotos && lowerCasePath.endsWith("bmp"));
    }

    /**
     * In add-photos mode only rows with an accepted extension are counted, since only those can be
     * selected. In other modes every row counts. The count starts at 0, so a null or empty cursor
     * in add-photos mode leaves it at 0.
     */
    private void loadValidImageCount(Cursor cursor) {

        validImageCount = 0;
        if (fromSdkAddPhotos) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    if (isValidImageType(cursor.getString(cursor.getColumnIndex("uri")))) {
                        validImageCount++;
                    }
                } while (cursor.moveToNext());
            }
        } else {
            validImageCount = cursor.getCount();
        }

    }
}
