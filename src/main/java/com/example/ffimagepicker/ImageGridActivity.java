/*
 * Shows the photos, and outside SDK add-photos mode also the videos, found directly in a folder
 * with the given name, as a four-column grid in which the user picks files, then returns the
 * chosen paths to the caller. onCreate reads the caller's limits and its preselected or locked
 * paths into the inner cursor adapter, and builds the footer, toolbar and dialogs. Once storage
 * permission is granted, onResume starts or restarts the loader, and onLoadFinished hands the
 * cursor to the adapter and counts the rows that pass the validity checks. Cell taps, select-all
 * and clear-all change the adapter's selected list and byte total, and setImageCount then
 * refreshes the subtitle, the Done button and the menu title. Done can finish with RESULT_OK, and
 * back finishes with RESULT_CANCELED; both return the current selection, the folder name and the
 * global-selection flag.
 */
package com.example.ffimagepicker;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.ffimagepicker.models.ImagesModel;
import com.example.ffimagepicker.utils.Constants;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Acts as its own loader callback, so the cursor loader made in onCreateLoader reports back
 * through onLoadFinished and onLoaderReset on this activity.
 */
public class ImageGridActivity extends AppCompatActivity
		implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final long MIN_IMAGE_FILESIZE = 0;
	/**
	 * Equals 20 × 1024 × 1024 bytes; isImageSizeLessThanMaximumFilesize also accepts a file whose
	 * size equals this value exactly.
	 */
	public static final long MAX_IMAGE_FILESIZE = 20971520; //20 MB
	public static final String EXTRA_TOTAL_SIZE = "totalSize";
	/**
	 * Key used both for the paths passed in as the initial selection and for the paths returned on
	 * Done or back.
	 */
	public static final String EXTRA_SELECTED_IMAGES = "ImagesToUpload";
	/**
	 * Paths under this key are locked: a valid cell for one gets no click listener, and clear-all
	 * keeps them selected.
	 */
	public static final String EXTRA_USED_IMAGES = "ImagesToDisallowChangeOfState";
	public static final String EXTRA_BUCKET_NAME = "bucketname";
	public static final String EXTRA_MAX_IMAGE_COUNT = "MAX_IMAGE_COUNT";
	/**
	 * Count of images the caller already holds elsewhere; it is added to the selection size in
	 * every check against the maximum, and a positive value on its own keeps Done enabled.
	 */
	public static final String EXTRA_EXTERNAL_IMAGE_COUNT = "EXTRA_EXTERNAL_IMAGE_COUNT";
	public static final String EXTRA_ALWAYS_ENABLE_DONE_BUTTON = "EXTRA_ALWAYS_ENABLE_DONE_BUTTON";
	public static final String EXTRA_GLOBAL_SELECTED_IMAGES = "EXTRA_GLOBAL_SELECTED_IMAGES";
	public static final String EXTRA_CUSTOM_BRANDING_INFO = "EXTRA_CUSTOM_BRANDING_INFO";

	/**
	 * Used for both the grid's column count and the cell size, which is the display width divided
	 * by this value.
	 */
	public static final int DEFAULT_NO_COLUMNS = 4;
	private static final String SELECTED = "SELECTED";
	private static final String SIZE = "SIZE";
	private static final String TAG = "IMAGE_GRID_ACITIVITY";
	private static final String TAG_TRANSFER = "IMAGE_GRID_ACITIVITY_TRANSFER";
	private static final String TAG_SDK = "IMAGE_GRID_ACITIVITY_SDK";
	private static final String ORDER_BY = MediaStore.Images.ImageColumns.DATE_ADDED;

	/**
	 * Selects rows whose path has a dot after a "/bucket/" segment and whose parent directory ends
	 * in "/bucket/". rtrim strips from the right every character that occurs in the path once its
	 * slashes are removed, so it stops at the last slash and leaves the directory:
	 * "/sdcard/DCIM/Camera/a.jpg" yields "/sdcard/DCIM/Camera/", which matches "%/Camera/", while
	 * a file in "Camera/sub/" does not. The two MEDIA_TYPE placeholders take the image and video
	 * types.
	 */
	private static final String SELECTION_CLAUSE = MediaStore.Files.FileColumns.DATA + " LIKE ? "
			+ " AND rtrim(" + MediaStore.Files.FileColumns.DATA + ", replace("
			+ MediaStore.Files.FileColumns.DATA + ", '/', '')) LIKE ? AND ("
			+ MediaStore.Files.FileColumns.MEDIA_TYPE + " =? "
			+ " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " =?) "
			+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL";
	/**
	 * The files table is queried rather than the images table, so videos can come back in the same
	 * cursor as images.
	 */
	private static final Uri IMAGE_MEDIA_STORE = MediaStore.Files.getContentUri("external");

	/**
	 * Column order does not matter to readers, since every read looks the column up by name
	 * through getColumnIndex; the adapter also reads MIME_TYPE and DURATION from these rows.
	 */
	private static final String[] ALBUMS_PROJECTION = new String[]{
			MediaStore.Files.FileColumns._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE,
			MediaStore.Files.FileColumns.HEIGHT,
			MediaStore.Files.FileColumns.WIDTH,
			MediaStore.Files.FileColumns.MIME_TYPE,
			MediaStore.Files.FileColumns.DURATION,
	};

	public static final int CONNECTION_TIMEOUT_MILLIS = 3000;

	/**
	 * Loader id that onCreateLoader switches on; any other id gets a null loader.
	 */
	private static final int IMAGE_GRID_LOADER = 0;
	private Dialog mImageDimensionTooLargeDialog;
	private Dialog mUnSupportedImageTypeDialog;
	private Dialog mCorruptImageDialog;
	private Dialog mMaxImageSelectionDialog;
	/**
	 * Defaults to Integer.MAX_VALUE when the caller passes none; a value of 1 switches taps and
	 * select-all to single-selection behaviour.
	 */
	private int maxImageCount;
	private int extImageCount;
	private ActionBar mActionbar;
	private GridView mImageGridView;
	private SeekBar mSeekbar;
	/**
	 * Counts every row of the latest cursor, valid or not, and is shown as the denominator of the
	 * subtitle.
	 */
	private int mImagecount;
	private String mBucketName;
	private Button mDoneBtn;
	private ImageAdapter imageAdapter;
	private boolean alwaysEnableDoneButton;
	private boolean globalNonUsedImages;
	private Menu optionsMenu;

	/**
	 * True only when neither the tagged-image flag nor the SDK flag is set; this mode skips the
	 * pixel and file-size limits but rejects paths containing ?, |, <, > or *.
	 */
	private boolean fromKioskTransfer;
	private boolean fromTaggedImageActivity;
	private boolean fromSdkAddPhotos;

	private ArrayList<ImagesModel> mImagesDataSource = new ArrayList<ImagesModel>();
	private FFImagePickerBrandingInfo brandingInfo;

	private AlertDialog requestStorge;
	private AlertDialog mPleaseWaitDialog;

	/**
	 * Number of cursor rows that pass the checks for the current mode, recounted on each load; it
	 * decides whether select-all is visible and whether it selects or clears.
	 */
	private int validImageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagecount = 0;
		// The adapter is built before the layout and without a cursor, so the caller's initial and
		// locked paths can be stored in it before any load begins.
		imageAdapter = new ImageAdapter(this, null, 0);

		Intent intent = getIntent();
		fromTaggedImageActivity = intent.getBooleanExtra("fromTaggedImageActivity", false);
		fromSdkAddPhotos = intent.getBooleanExtra("fromSdkAddPhotos", false);

		fromKioskTransfer = !fromSdkAddPhotos && !fromTaggedImageActivity;
		maxImageCount = intent.getIntExtra(EXTRA_MAX_IMAGE_COUNT, Integer.MAX_VALUE);
		extImageCount = intent.getIntExtra(EXTRA_EXTERNAL_IMAGE_COUNT, 0);
		alwaysEnableDoneButton = intent.getBooleanExtra(EXTRA_ALWAYS_ENABLE_DONE_BUTTON, false);
		ArrayList<String> initialImagesSelected = intent.getStringArrayListExtra(EXTRA_SELECTED_IMAGES);
		ArrayList<String> initialImagesUsed = intent.getStringArrayListExtra(EXTRA_USED_IMAGES);
		globalNonUsedImages = intent.getBooleanExtra(EXTRA_GLOBAL_SELECTED_IMAGES, false);

		// Both setters drop paths whose files no longer exist and keep the passed list object
		// itself.
		if (initialImagesSelected != null) {
			imageAdapter.setSelected(initialImagesSelected);
		}

		if (initialImagesUsed != null) {
			imageAdapter.setUsedImages(initialImagesUsed);
		}

		/* Set up layout */
		setContentView(R.layout.activity_image_grid);

		// Branding
		Bundle extras = getIntent().getExtras();
		// Branding from the caller arrives as a serializable extra; without it the defaults apply.
		if (extras != null && extras.containsKey(EXTRA_CUSTOM_BRANDING_INFO)) {
			brandingInfo = (FFImagePickerBrandingInfo) extras.getSerializable(EXTRA_CUSTOM_BRANDING_INFO);
		} else {
			brandingInfo = FFImagePickerBrandingInfo.getDefault();
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.image_grid);
		// The footer is chosen by the pill-button style and inflated into the grid layout, so
		// transfer_btn can be looked up right after.
		int transferFooterId = brandingInfo.isPillButtons() ? R.layout.transfer_footer_pill : R.layout.transfer_footer_generic;
		layout.addView(LayoutInflater.from(this).inflate(transferFooterId, layout, false));
		mDoneBtn = (Button) findViewById(R.id.transfer_btn);
		mDoneBtn.setVisibility(View.VISIBLE);

		if (fromTaggedImageActivity || fromSdkAddPhotos) {
			mDoneBtn.setText(R.string.menu_item_done_txt);
			mDoneBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		brandingInfo.updateButtonStyling(mDoneBtn, this);
		// Starts enabled; after the first load, setImageCount disables it if nothing is selected,
		// no external images exist and it is not forced on.
		mDoneBtn.setEnabled(true);

		/* Get Extras */
		mBucketName = getIntent().getExtras().getString(EXTRA_BUCKET_NAME);

		/* Set up the action bar */
		ImagePickerToolbarHelper.setupCustomToolbar(
				this,
				(Toolbar) findViewById(R.id.ffimagepicker_toolbar),
				brandingInfo,
				getIntent().getExtras().getString("displayname"),
				true);
		// Read after the custom toolbar is installed, because setImageCount writes the selected
		// count as this bar's subtitle.
		mActionbar = getSupportActionBar();

		// initialize wait please dialog
		LayoutInflater inflater = this.getLayoutInflater();
		ViewGroup focusedView = (ViewGroup) getCurrentFocus();
		View dialogView = inflater.inflate(R.layout.alert_working_layout, focusedView,
				false);

		View progressView = LayoutInflater.from(this).inflate(R.layout.progress_bar_indeterminate, null);
		mPleaseWaitDialog = new MaterialAlertDialogBuilder(this)
				.setMessage(R.string.wait_msg)
				.setView(progressView)
				.create();

		// Initialize request storage dialog
		LayoutInflater dialogInflater = this.getLayoutInflater();
		ViewGroup dialogFocusedView = (ViewGroup) getCurrentFocus();
		View dialogViewRequestStorage = dialogInflater.inflate(R.layout.alert_wifi_switched, dialogFocusedView,
				false);
		// The dialog cannot be cancelled, so its accept button is the way out; the button
		// dismisses it and asks for READ_EXTERNAL_STORAGE with request code 2.
		requestStorge = new AlertDialog.Builder(ImageGridActivity.this)
				.setView(dialogViewRequestStorage).create();
		requestStorge.setCancelable(false);
		// The button and the text are looked up in onShow, each time the dialog appears.
		requestStorge.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				View requestStorageAcceptButton = requestStorge
						.findViewById(R.id.wifi_switched_accept_btn);
				requestStorageAcceptButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						requestStorge.dismiss();
						// Open system permission dialog
						ActivityCompat.requestPermissions(ImageGridActivity.this,  new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
					}

				});
				TextView text = (TextView) requestStorge
						.findViewById(R.id.wifi_switched_text);
				text.setText(R.string.request_storage_txt);
			}
		});


		/* Create the grid */
		//Find the grid by id and set choice mode and number of columns (static)
		mImageGridView = (GridView) findViewById(R.id.imagegridview);
		mImageGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mImageGridView.setNumColumns(DEFAULT_NO_COLUMNS);

		// Pause image loading while scrolling and flinging
		boolean pauseOnScroll = true;
		boolean pauseOnFling = true;
		// The listener pauses the shared ImageLoader while the grid scrolls or flings and resumes
		// it when scrolling stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mImageGridView.setOnScrollListener(listener);

		View noAccess = findViewById(R.id.no_access);
		noAccess.findViewById(R.id.go_to_settings_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the system settings page for this app, where the user can grant the
				// storage permission that onStart found missing.
				startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
			}
		});

		// Must run after maxImageCount is read, because the limit dialog's message embeds that
		// number.
		setupDialog();
	}

	/**
	 * Needs storage permission, since the loader queries the media store; onResume calls it the
	 * first time, while the adapter still has no cursor.
	 */
	private void initAdapter() {
		//Here is where all the images are linked with the image grid
		this.getLoaderManager().initLoader(IMAGE_GRID_LOADER, null, this);
		mImageGridView.setAdapter(imageAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		View grid = findViewById(R.id.imagegridview);
		View transferBtn = findViewById(R.id.transfer_btn);
		View noAccess = findViewById(R.id.no_access);
		String allowAccessText = String.format(getResources().getString(R.string.allow_access), getResources().getString(R.string.app_name));
		TextView text = noAccess.findViewById(R.id.allow_access_text);
		text.setText(allowAccessText);
		// Without permission the grid and Done button are hidden and the settings prompt is shown;
		// this runs on each start, so coming back from the settings page updates it.
		if (!hasStoragePermission()) {
			grid.setVisibility(View.GONE);
			transferBtn.setVisibility(View.GONE);
			noAccess.setVisibility(View.VISIBLE);
		} else {
			grid.setVisibility(View.VISIBLE);
			transferBtn.setVisibility(View.VISIBLE);
			noAccess.setVisibility(View.GONE);
		}
		// Makes onPrepareOptionsMenu run again, so the select-all item matches the latest
		// validImageCount.
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {

		// On later resumes the loader is restarted rather than reused, so files added or removed
		// while the activity was away show up in a new query.
		if (hasStoragePermission()) {
			if (imageAdapter.getCursor() == null) {
				initAdapter();
			} else {
				this.getLoaderManager().restartLoader(IMAGE_GRID_LOADER, null, this);
			}
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back still hands the current selection to the caller, marked RESULT_CANCELED, so the
		// caller can keep picks made in this folder.
		Intent intentSelected = new Intent();
		ArrayList<String> selected = imageAdapter.getSelected();
		intentSelected.putExtra(EXTRA_SELECTED_IMAGES, selected);

		intentSelected.putExtra(EXTRA_BUCKET_NAME, mBucketName);
		intentSelected.putExtra(EXTRA_GLOBAL_SELECTED_IMAGES, globalNonUsedImages);
		this.setResult(RESULT_CANCELED, intentSelected);

		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle instance) {
		// Saves the selection only when the activity is not finishing, as on rotation; SIZE holds
		// the summed bytes of the selection.
		if (!this.isFinishing()) {
				instance.putStringArrayList(SELECTED, imageAdapter
						.getSelected());
				instance.putLong(SIZE, imageAdapter.getTotalSize());
		}
		super.onSaveInstanceState(instance);
	}

	@Override
	public void onRestoreInstanceState(Bundle instance) {
		super.onRestoreInstanceState(instance);
		// Access can be revoked while the activity is in the background, so a restored instance
		// without it closes.
		if (!hasStoragePermission()) {
			finish();
		}
		/* Restore selected images */
		if (instance.getLong(SIZE) > 0) {
			imageAdapter.setSelected(instance.getStringArrayList(SELECTED));
			imageAdapter.setTotalSize(instance.getLong(SIZE));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater()
				.inflate(R.menu.image_grid, menu);
		this.optionsMenu = menu;

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Select-all is hidden when no row is valid and in single-selection mode.
		if (validImageCount <= 0 || maxImageCount == 1) {
			menu.findItem(R.id.menu_select_all).setVisible(false);
		} else {
			menu.findItem(R.id.menu_select_all).setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_select_all) {
			// Selects all when fewer rows are selected than are valid, and either there is room
			// below the limit or nothing is selected; otherwise it clears. Example: with 10 valid
			// rows, a limit of 3, no external images and 3 selected, 3 < 10 holds but 3 < 3 fails,
			// so the item clears all.
			boolean selectsAll = imageAdapter.getSelectedCount() < validImageCount
					&& ((extImageCount + imageAdapter.getSelectedCount() < maxImageCount)
					|| (imageAdapter.getSelectedCount() == 0));

			if (selectsAll) {
				selectAllClicked();
			} else {
				clearAllClicked();
			}
			return true;
		}

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean hasStoragePermission() {
		// Android 13 and later check READ_MEDIA_IMAGES; older versions from Jelly Bean on check
		// READ_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return ContextCompat.checkSelfPermission(this
							, Manifest.permission.READ_MEDIA_IMAGES)
					== PackageManager.PERMISSION_GRANTED;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return ContextCompat.checkSelfPermission(this
							, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED;
		}
		//Everything before JELLY_BEAN. Access is always given
		return true;
	}

	public void selectAllClicked() {
		imageAdapter.selectAll();
		// notifyDataSetChanged rebinds the visible cells, so their checkboxes follow the new list.
		imageAdapter.notifyDataSetChanged();
	}

	public void clearAllClicked() {
		imageAdapter.deselectAll();
		imageAdapter.notifyDataSetChanged();
	}

	public void doneClicked(View v) {
		ArrayList<String> selected = imageAdapter.getSelected();

		// A tap with nothing to return does nothing, except in SDK add-photos mode or with an
		// always-enabled Done button, which may finish with an empty list.
		if (selected.size() > 0 || extImageCount > 0 || this.fromSdkAddPhotos || alwaysEnableDoneButton) {

			// The bundle carries the same three keys that back returns, so the caller can read
			// both results alike.
			Bundle b = new Bundle();
			b.putStringArrayList(EXTRA_SELECTED_IMAGES, selected);
			b.putBoolean(EXTRA_GLOBAL_SELECTED_IMAGES, globalNonUsedImages);
			b.putString(EXTRA_BUCKET_NAME, mBucketName);
			Intent i = new Intent();

			i.putExtras(b);
			this.setResult(RESULT_OK, i);

			this.finish();
		}
	}

	private void gotoStartScreen() {
		finish();
	}

	// Zooms in.
	public void zoomInClicked(View v) {
		int progress = mSeekbar.getProgress();
		if (progress >= 0 && progress < 3) {
			mSeekbar.setProgress(++progress);
		}
	}

	// Zoom out.
	public void zoomOutClicked(View v) {
		int progress = mSeekbar.getProgress();
		if (progress >= 1) {
			mSeekbar.setProgress(--progress);
		}

	}

	public void setImageCount() {
		// The subtitle shows the selected count over all rows in the cursor, such as "2/37", with
		// invalid rows included in the total.
		String selectedImageString = String.format("%d/%d",this.imageAdapter.getSelectedCount(),this.mImagecount);
		mActionbar.setSubtitle(selectedImageString);
		// Done is disabled only when it is not forced on, nothing is selected and no external
		// images exist.
		boolean doneDisabled = !alwaysEnableDoneButton && this.imageAdapter.getSelectedCount() <= 0 && extImageCount <= 0;
		if (doneDisabled) {
			mDoneBtn.setEnabled(false);
		} else {
			mDoneBtn.setEnabled(true);
		}

		if (this.optionsMenu != null) {
			if (validImageCount <= 0 || maxImageCount == 1) {
				centerTitleIfNoOverflowMenu();
				this.optionsMenu.findItem(R.id.menu_select_all).setVisible(false);
			} else {
				this.optionsMenu.findItem(R.id.menu_select_all).setVisible(true);
			}
		}

		if (this.optionsMenu != null) {
			// Uses the same rule as onOptionsItemSelected, so the item's title always names the
			// action a tap will take.
			boolean selectsAll = imageAdapter.getSelectedCount() < validImageCount
					&& ((extImageCount + imageAdapter.getSelectedCount() < maxImageCount)
					|| (imageAdapter.getSelectedCount() == 0));
			if (selectsAll) {
				this.optionsMenu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_select_all_txt);
			} else {
				this.optionsMenu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_clear_all_txt);
			}
		}
	}

	private void centerTitleIfNoOverflowMenu() {
		// Clears the title's padding when branding asks for a centred title; it is called when the
		// select-all item is hidden.
		if (brandingInfo.titleCentered) {
			View title = findViewById(R.id.fujifilm_sdk_toolbar_text_view);
			title.setPadding(0, 0, 0, 0);
		}
	}

	private void setupDialog() {
		/* Set up the dialog */
		mImageDimensionTooLargeDialog = new MaterialAlertDialogBuilder(this)
				.setMessage(R.string.txt_unsupported_image_dimension)
				.setPositiveButton(R.string.ok_txt, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();

		mUnSupportedImageTypeDialog =  new MaterialAlertDialogBuilder(this)
				.setMessage(R.string.txt_unsupported_image_type)
				.setPositiveButton(R.string.ok_txt, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();

		mCorruptImageDialog = new MaterialAlertDialogBuilder(this)
				.setMessage(R.string.corrupt_image_txt)
				.setPositiveButton(R.string.ok_txt, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();

		mMaxImageSelectionDialog = new MaterialAlertDialogBuilder(this)
				.setMessage(getString(R.string.max_image_selection, maxImageCount + ""))
				.setPositiveButton(R.string.ok_txt, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] selectionArgs;
		switch (id) {
			case IMAGE_GRID_LOADER:
				// The first pattern needs a "/bucket/" segment with a dot somewhere after it; the
				// second is matched against the parent directory that SELECTION_CLAUSE builds. For
				// bucket "Camera" they are "%/Camera/%.%" and "%/Camera/".
				String allImageformat = "%/" + mBucketName + "/%.%";
				String subfolder = "%/" + mBucketName + "/";
				int mediaTypeImage = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
				int mediaTypeVideo = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
				if (fromSdkAddPhotos) {
					// No media type has this value, so in SDK add-photos mode the OR clause
					// matches images only.
					mediaTypeVideo = -999;
				}

				selectionArgs = new String[]{
						allImageformat,
						subfolder,
						Integer.toString(mediaTypeImage),
						Integer.toString(mediaTypeVideo)
				};

				// DATE_ADDED is given without a direction, so SQLite sorts ascending and the
				// oldest files come first.
				return new CursorLoader(
						this,                            // activity
						IMAGE_MEDIA_STORE,      // (content)table
						ALBUMS_PROJECTION,                        // columns
						SELECTION_CLAUSE,                  // where clause
						selectionArgs,                     // values WhereClause
						ORDER_BY                    // sort
				);
		}
		return null;
	}

	@SuppressLint("Range")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor, unlike changeCursor, leaves the old cursor open for the loader to close; the
		// adapter also keeps its own reference, which selectAll uses.
		imageAdapter.swapCursor(data);
		imageAdapter.imageCursor = data;
		this.mImagecount = data.getCount();
		validImageCount = 0;
		// Walks the whole cursor once per load and counts rows by the same rules selectAll
		// applies, minus the limit check.
		if (data.getCount() > 0) {
			data.moveToFirst();
			do {
				String loopPath = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
				int loopHeight = data.getInt(data.getColumnIndex(MediaStore.Images.Media.HEIGHT));
				int loopWidth = data.getInt(data.getColumnIndex(MediaStore.Images.Media.WIDTH));
				long loopSize = data.getLong(data.getColumnIndex(MediaStore.Images.Media.SIZE));

				// Missing dimensions are read from the file header only, because
				// inJustDecodeBounds decodes no pixels; on a decode error the outputs are -1,
				// which isImageDimensionsPositive rejects.
				if (loopHeight == 0 || loopWidth == 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(loopPath, options);
					loopHeight = options.outHeight;
					loopWidth = options.outWidth;
				}

				if (this.fromKioskTransfer) {
					if (isImageDimensionsPositive(loopWidth, loopHeight)
							&& isValidImageType(loopPath)
							&& !Pattern.matches(".*[?|<>*].*", loopPath)) {
						this.validImageCount++;
					}
				} else {
					if (isImageDimensionsWithinPixelLimits(loopWidth, loopHeight)
							&& isImageDimensionsPositive(loopWidth, loopHeight)
							&& isValidImageType(loopPath)
							&& isImageSizeLessThanMaximumFilesize(loopSize)) {
						this.validImageCount++;
					}
				}
			} while (data.moveToNext());
		}
		setImageCount();
	}

	/**
	 * Matches by file extension after lowercasing: jpeg, jpg and png always, bmp except in SDK
	 * mode, and video extensions only in kiosk transfer. Example: "clip.MP4" passes in kiosk mode
	 * and fails when opened from the tagged-image screen.
	 */
	private boolean isValidImageType(String imagePath) {
		String lowerPath = imagePath.toLowerCase();
		return lowerPath.endsWith("jpeg") || lowerPath.endsWith("jpg") || lowerPath.endsWith("png") ||
				(!fromSdkAddPhotos && lowerPath.endsWith("bmp")) ||
				(!fromTaggedImageActivity && !fromSdkAddPhotos && isVideoFile(lowerPath));
	}

	private static boolean isVideoFile(String lowerPath) {
		String lowerPath2 = lowerPath.toLowerCase();
		return lowerPath2.endsWith("avi") || lowerPath2.endsWith("mpg") || lowerPath2.endsWith("mpeg") ||
				lowerPath2.endsWith("mov") || lowerPath2.endsWith("wmv") || lowerPath2.endsWith("mp4");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so the grid stops reading from a
		// cursor the loader is releasing.
		imageAdapter.swapCursor(null);
	}

	/**
	 * Drives the video badge and the zero-duration check; it reads the MIME type, while
	 * isValidImageType looks at the extension.
	 */
	private boolean isVideoMimeType(String mimeType)
	{
		return mimeType != null && mimeType.startsWith("video");
	}

	private boolean isImageDimensionsPositive(long width, long height) {
		return width > 0 && height > 0;
	}

	/**
	 * Both bounds are inclusive and come from Constants.
	 */
	private boolean isImageDimensionsWithinPixelLimits(long width, long height) {
		return width <= Constants.MAX_IMAGE_WIDTH && height <= Constants.MAX_IMAGE_HEIGHT;
	}

	private boolean isImageSizeLessThanMaximumFilesize(long filesize)  {
		return filesize <= MAX_IMAGE_FILESIZE;
	}

	/* Adapter for the gridview */
	@SuppressLint("Range")
	private class ImageAdapter extends CursorAdapter {

		LayoutInflater cursorInflater;
		private int numColumns;
		private ArrayList<String> selected;
		private ArrayList<String> changed;
		private ArrayList<String> usedImages;
		private int displayWidth;
		private boolean imagesSet = false;
		private long totalSize = 0;
		private Cursor imageCursor;

		public ImageAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.numColumns = DEFAULT_NO_COLUMNS;
			this.displayWidth = context.getResources().getDisplayMetrics().widthPixels;
			selected = new ArrayList<String>();
			changed = new ArrayList<String>();
			usedImages = new ArrayList<String>();
			imageCursor = c;
			totalSize = 0;
		}

		public void setTotalSize(long size) {
			totalSize = size;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return cursorInflater.inflate(R.layout.image_grid_cell, parent, false);
		}

		@Override
			public void bindView(View view, Context context, Cursor cursor) {
			if (cursor == null) {
				return;
			}


			long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			final String selectedImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
			final int loopHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
			final int loopWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));

			// Cells are square; a display 1080 pixels wide gives 1080 / 4 = 270 pixels per side.
			int dimension = displayWidth / numColumns;

			long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DURATION));

			// The header values replace the cursor's only when both are positive, so an unreadable
			// non-video file keeps 0 and usually lands in the corrupt branch below.
			int width = loopWidth;
			int height = loopHeight;
			if (width == 0 || height == 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedImagePath,options);
				if (options.outWidth > 0 && options.outHeight > 0) {
					height = options.outHeight;
					width = options.outWidth;
				}
			}



			/**
			 * Holds the views of this grid cell and whether its image is selected.
			 */
			final ViewHolder holder = new ViewHolder();
			// A new holder is made on every bind, so its selected flag starts false, and
			// setSelected below counts a selected cell as a change.
			holder.imageContainer = view.findViewById(R.id.image_cell);
			holder.image = (ImageView) view.findViewById(R.id.inside_imageview);
			holder.unsupportedImage = (ImageView) view.findViewById(
					R.id.unsupported_image
			);
			holder.checkBoxImage = view.findViewById(R.id.image_selected_overlay);
			holder.videoCamIcon = (ImageView) view.findViewById(R.id.image_grid_cell_video_cam_icon);
			holder.videoTimeTextView = (TextView) view.findViewById(R.id.image_grid_cell_video_time);

			// Branding tints the check fill and the mark, swaps in a thin mark if asked, and pads
			// all three check layers when selected cells are not shrunk.
			if (brandingInfo != null) {
				ImageView check = (ImageView) view.findViewById(R.id.image_grid_cell_check_fill);
				ImageView checkmark = (ImageView) view.findViewById(R.id.image_grid_view_cell_check_mark);
				ImageView checkmarkborder = (ImageView) view.findViewById(R.id.image_grid_view_cell_check_border);
				if (brandingInfo.isUseThinCheckmark()) {
					checkmark.setImageDrawable(context.getDrawable(R.drawable.rounded_checkbox_check_thin));
				}
				check.setColorFilter(brandingInfo.getPrimaryBackgroundColor(), PorterDuff.Mode.SRC_IN);
				checkmark.setColorFilter(brandingInfo.getPrimaryTextColor(), PorterDuff.Mode.SRC_IN);
				if (!brandingInfo.isCheckmarkBorder()) {
					checkmarkborder.setColorFilter(brandingInfo.getPrimaryBackgroundColor(), PorterDuff.Mode.SRC_IN);
				}
				checkmarkborder.setVisibility(View.VISIBLE);
				if (!brandingInfo.isShrinkSelected()) {
					int five_dp = (int) context.getResources().getDimension(R.dimen.checkmark_padding);
					checkmarkborder.setPadding(five_dp, five_dp, five_dp, five_dp);
					checkmark.setPadding(five_dp, five_dp, five_dp, five_dp);
					check.setPadding(five_dp, five_dp, five_dp, five_dp);
				}
			}
			if ((brandingInfo == null) || brandingInfo.isShrinkSelected()) {
				// Remove dark background
				holder.checkBoxImage.setBackgroundColor(0);
			}

			if (isVideoMimeType(mimeType)) {
				holder.videoCamIcon.setVisibility(View.VISIBLE);
				holder.videoTimeTextView.setVisibility(View.VISIBLE);
				holder.videoTimeTextView.setText(getVideoTimeFromDuration(duration));
			} else {
				holder.videoCamIcon.setVisibility(View.INVISIBLE);
				holder.videoTimeTextView.setVisibility(View.INVISIBLE);
			}

			holder.setSelected(this.selected.contains(selectedImagePath));
			view.getLayoutParams().height = dimension;
			view.getLayoutParams().width = dimension;

			holder.image.getLayoutParams().height = dimension;
			holder.image.getLayoutParams().width = dimension;

			// Views are recycled, so the listener left by an earlier row is cleared first; a valid
			// locked image then stays without one.
			view.setOnClickListener(null);

			// The branches are tried in order, so a cell gets the first reason that matches: too
			// large (tagged or SDK mode only), then corrupt, then unsupported type. Each one shows
			// its dialog on tap and hides the checkbox.
			if ((fromTaggedImageActivity || fromSdkAddPhotos) && (!isImageDimensionsWithinPixelLimits(width, height)
					|| !isImageSizeLessThanMaximumFilesize(fileSize))) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mImageDimensionTooLargeDialog.show();
					}
				});
				holder.hideCheckbox();
				holder.unsupportedImage.setVisibility(View.VISIBLE);
			} else if ((!isImageDimensionsPositive(width, height) && !isVideoMimeType(mimeType))
					|| (Pattern.matches(".*[?|<>*].*", selectedImagePath) && fromKioskTransfer)
					|| (isVideoMimeType(mimeType) && duration == 0)) {
				// Corrupt here means non-positive dimensions on a non-video, a kiosk path
				// containing ?, |, <, > or *, or a video with zero duration.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCorruptImageDialog.show();
					}
				});
				holder.hideCheckbox();
				holder.unsupportedImage.setVisibility(View.VISIBLE);
			} else if (!isValidImageType(selectedImagePath)) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mUnSupportedImageTypeDialog.show();
					}
				});
				holder.hideCheckbox();
				holder.unsupportedImage.setVisibility(View.VISIBLE);
			} else {
				holder.unsupportedImage.setVisibility(View.GONE);
				holder.showCheckbox();
				if (!usedImages.contains(selectedImagePath)) {
					final long imageSize = fileSize;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// sets to true, will show loading next use
							changed.clear();
							imagesSet = true;

							// At the limit, a tap on an unselected cell either shows the limit
							// dialog or, in single-selection mode, replaces the selection. Example
							// with limit 1: A is selected and B is tapped; 1 + 0 >= 1, so changed
							// becomes [A], the selection is cleared, then B is selected, which
							// leaves changed as [A, B].
							if (selected.size() + extImageCount >= maxImageCount && !holder.isSelected()) {
								if (maxImageCount != 1) {
									mMaxImageSelectionDialog.show();
									return;
								}

								changed.addAll(selected);
								clearAllClicked();
								globalNonUsedImages = false;
							}

							// drop used images from the changed list
							ArrayList<String> newChanged = new ArrayList<String>();
							for (String used : changed) {
								if (!usedImages.contains(used)) {
									newChanged.add(used);
								}
							}

							changed = newChanged;
							// In single-selection mode a tap on the selected cell changes nothing;
							// only an unselected cell is toggled on.
							if (maxImageCount == 1 && !holder.isSelected()) {
								holder.toggleSelected();
								changed.add(selectedImagePath);
								selected.add(selectedImagePath);
								totalSize = totalSize + imageSize;
							} else if (maxImageCount != 1) {
								holder.toggleSelected();
								// The running byte total moves by this file's cursor size, in step
								// with the list.
								if (holder.isSelected()) {
									changed.add(selectedImagePath);
									selected.add(selectedImagePath);
									totalSize = totalSize + imageSize;
								} else {
									changed.add(selectedImagePath);
									selected.remove(selectedImagePath);
									totalSize = totalSize - imageSize;
								}

							}

							setImageCount();
						}
					});
				}
			}
			// The image view's tag holds the path last loaded into it, so a recycled cell can tell
			// whether it now shows a different file.
			String viewPath = (String)holder.image.getTag();

			boolean selectedImageDiffersFromCell = viewPath != null && !viewPath.equals(selectedImagePath);
			// A cell that has never been loaded resets the adapter-wide imagesSet flag, so fresh
			// cells always get their image loaded.
			if (viewPath == null) {
				imagesSet = false;
			}

			// Single selection: skip reloading an unchanged cell
			if (!selectedImageDiffersFromCell && !changed.contains(selectedImagePath)
					&& imagesSet && maxImageCount == 1) {
				return;
			}

			// Tagging before the load means the next bind of this view compares against this path.
			holder.image.setTag(selectedImagePath);

			// Displays the image of this cell
			if (imagesSet && !selectedImageDiffersFromCell && maxImageCount == 1) {
				// After a tap in single-selection mode, an unchanged cell only has its padding
				// reset instead of a fresh image load.
				holder.shrinkSelected(false);
			} else {
				ImageLoader.getInstance().displayImage(
						"file://"+selectedImagePath,
						(ImageView) view
								.findViewById(R.id.inside_imageview),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.shrinkSelected(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								holder.shrinkSelected(false);
							}
						}
				);
			}
		}

		/**
		 * Subtracts whole hours and whole minutes to get the remainders. Example: 3,725,000 ms is
		 * 1 hour, 62 total minutes and 3725 total seconds, so minutes is 62 - 60 = 2 and seconds
		 * is 3725 - 3720 = 5, giving "1:02:05"; 65,000 ms gives "01:05".
		 */
		private String getVideoTimeFromDuration(long duration) {
			long hours = TimeUnit.MILLISECONDS.toHours(duration);
			long hoursLeft = TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
			long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - hoursLeft;
			long minutesLeft = TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
			long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - minutesLeft;

			if (hours > 0) {
				return String.format(Locale.US,"%d:%02d:%02d",
						hours, minutes, seconds);
			}

			return String.format(Locale.US,"%02d:%02d",
					minutes, seconds);
		}

		/**
		 * Holds one cell's views plus its selected and checkbox-visible flags; the checkbox
		 * overlay shows only when both flags are true.
		 */
		class ViewHolder {
			View imageContainer;
			ImageView image;
			ImageView unsupportedImage;
			boolean selected;
			View checkBoxImage;
			boolean checkboxVisible;
			TextView videoTimeTextView;
			ImageView videoCamIcon;

			ViewHolder() {
				selected = false;
				checkboxVisible = false;
			}

			/**
			 * Change the padding 12.5% to make it smaller
			 */
			void shrinkSelected(boolean animated) {
				// Shrinking applies when branding is absent or asks for it; otherwise this method
				// leaves the padding unchanged.
				if (brandingInfo != null && !brandingInfo.shrinkSelected) {
					return; // don't shrink
				}

				int paddingPx = 0;
				if (selected) {
					int width = imageContainer.getWidth();
					if (width == 0) {
						width = displayWidth / numColumns;
					}

					// Pads 12.5% of the cell width on every side, rounded to the nearest pixel: a
					// 270-pixel cell gives 270 × 0.125 + 0.5 = 34.25, so 34 pixels. Before layout
					// getWidth returns 0, so the computed cell size is used instead.
					paddingPx = (int)(width * .125 + .5);
				}

				if (animated) {
					// Animates from the current bottom padding to the target over 100 ms, applying
					// each step to all four sides.
					ValueAnimator heightAnim = ValueAnimator.ofInt(
							imageContainer.getPaddingBottom(),
							paddingPx
					);
					heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Integer value = (Integer) animation.getAnimatedValue();
							imageContainer.setPadding(
									value, value, value, value
							);
						}
					});

					heightAnim.setDuration(100);
					heightAnim.start();
				} else {
					imageContainer.setPadding(
							paddingPx, paddingPx, paddingPx, paddingPx
					);
				}

			}

			void setSelected(boolean isSelected) {
				if (checkBoxImage == null) return;
				// Only a real change of state animates; setting the same state again applies the
				// padding directly.
				boolean changed = selected != isSelected;
				selected = isSelected;
				checkBoxImage.setVisibility(
						isSelected && checkboxVisible
								? View.VISIBLE
								: View.GONE
				);

				shrinkSelected(changed);
			}

			void showCheckbox() {
				checkboxVisible = true;
				checkBoxImage.setVisibility(this.selected
						? View.VISIBLE
						: View.GONE
				);

				shrinkSelected(false);
			}

			/**
			 * Clearing checkboxVisible keeps the overlay hidden on this cell through later
			 * setSelected calls.
			 */
			void hideCheckbox() {
				checkboxVisible = false;
				checkBoxImage.setVisibility(View.GONE);
				shrinkSelected(false);
			}

			boolean isSelected() {
				return selected;
			}

			void toggleSelected() {
				setSelected(!isSelected());
			}
		}

		/**
		 * Returns the live list, not a copy, so callers that keep it share it with the adapter.
		 */
		public ArrayList<String> getSelected() {
			return selected;
		}

		/**
		 * Drops paths whose files no longer exist and uses the rest as the selection
		 */
		public void setSelected(ArrayList<String> imagesSelected) {
			// Walks from the end, so removing an entry does not shift the ones still to be
			// checked; the caller's list is changed in place and then kept.
			for (int a = imagesSelected.size() - 1; a >= 0; a--) {
				File image = new File(imagesSelected.get(a));
				if (!image.exists()) {
					imagesSelected.remove(a);
				}
			}

			this.selected = imagesSelected;
		}

		public void setUsedImages(ArrayList<String> usedImages) {
			// Same pruning as setSelected; these paths can't be toggled by tapping, and clear-all
			// keeps them selected.
			for (int a = usedImages.size() - 1; a >= 0; a--) {
				File image = new File(usedImages.get(a));
				if (!image.exists()) {
					usedImages.remove(a);
				}
			}
			this.usedImages = usedImages;
		}

		public int getSelectedCount() {
			return selected.size();
		}

		public int getTotalCount() {
			return imageCursor.getCount();
		}

		public long getTotalSize() {
			return totalSize;
		}

		/**
		 * Removes everything except the used images
		 *
		 */
		public void deselectAll() {
			// Keeps only the locked paths, then recomputes totalSize from the remaining files'
			// lengths on disk rather than from the cursor.
			selected.retainAll(usedImages);
			totalSize = 0;
			for (String path : selected) {
				totalSize = totalSize + new File(path).length();
			}
			setImageCount();
		}


		/**
		 * Selects every valid image of the cursor, up to the maximum image count
		 *
		 */
		public void selectAll() {
			// With no rows, both the selection and the total are emptied, and setImageCount is not
			// called.
			if (imageCursor == null || imageCursor.getCount() <= 0) {
				totalSize = 0;
				selected.clear();
				return;
			}

			// Works on a copy seeded with the current selection, so existing picks count toward
			// the limit and are not added twice; the fields are replaced only after the whole
			// pass.
			ArrayList<String> temp = new ArrayList<String>(selected);
			long tempTotalSize = totalSize;
			imageCursor.moveToFirst();

			boolean unsupportedTypeTooltipShow = false;
			boolean tooLargeImageTooltipShow = false;
			boolean corruptFileTooltipShow = false;
			boolean maxImageCountTooltipShow = false;

			do {
				String loopPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				int loopHeight = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
				int loopWidth = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
				long loopSize = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));

				if (loopHeight == 0 || loopWidth == 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(loopPath, options);
					loopHeight = options.outHeight;
					loopWidth = options.outWidth;
				}

				boolean imageInvalidDimensions = !isImageDimensionsPositive(loopWidth, loopHeight);
				boolean imageNotSupportedType = !isValidImageType(loopPath);
				boolean imageSizeExceedsMaxFilesize = !isImageSizeLessThanMaximumFilesize(loopSize);
				boolean imageExceedsMaxDimensions = !isImageDimensionsWithinPixelLimits(loopWidth, loopHeight);
				// True when the path contains none of ?, |, <, > or *.
				boolean imageSpecialCharacters = !Pattern.matches(".*[?|<>*].*", loopPath);
				if (imageNotSupportedType) {
					unsupportedTypeTooltipShow = true;
				}
				if (imageSizeExceedsMaxFilesize || imageExceedsMaxDimensions) {
					tooLargeImageTooltipShow = true;
				}
				if (!imageSpecialCharacters) {
					corruptFileTooltipShow = true;
				}
				// Example: with a limit of 5, one external image and three already chosen, 3 + 1 +
				// 1 = 5 is not over the limit, so the row is added; the next row gives 6 > 5, so
				// it is refused and the limit dialog is flagged.
				boolean imageLimitExceeded = temp.size() + 1 + extImageCount > maxImageCount;
				if (imageLimitExceeded) {
					maxImageCountTooltipShow = true;
				}

				// Kiosk transfer requires a path without special characters, and the other modes
				// require the size and pixel limits; all modes also require positive dimensions, a
				// supported type, room under the limit and a path not already chosen.
				if (!imageInvalidDimensions && !imageNotSupportedType && !imageLimitExceeded &&
						(fromKioskTransfer ? imageSpecialCharacters // if kiosk transfer, check if image corrupted (special character)
								: !imageSizeExceedsMaxFilesize && !imageExceedsMaxDimensions) // else, check if image size and max image dimensions are met
							&& !temp.contains(loopPath)) {
					temp.add(loopPath);
					tempTotalSize = tempTotalSize + loopSize;
				}
			} while (imageCursor.moveToNext());

			// At most one dialog is shown, in priority order: the limit, an unsupported type, then
			// a special-character path in kiosk mode or an oversized file in the other modes. The
			// flags are set while scanning every row, so a single unsupported row can bring up its
			// dialog even when all the other rows were added.
			if (maxImageCountTooltipShow) {
				mMaxImageSelectionDialog.show();
			} else if (unsupportedTypeTooltipShow) {
				mUnSupportedImageTypeDialog.show();
			} else if (fromKioskTransfer && corruptFileTooltipShow) {
				mCorruptImageDialog.show();
			} else if (!fromKioskTransfer && tooLargeImageTooltipShow) {
				mImageDimensionTooLargeDialog.show();
			}

			totalSize = tempTotalSize;
			selected = temp;
			setImageCount();
		}
	}
}
