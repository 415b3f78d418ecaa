/*
 * Shows the photos and videos stored directly in one media folder as a multi-select grid and
 * returns the chosen file paths to the activity that started it. A CursorLoader queries the
 * MediaStore for the folder named by the bucket extra. onLoadFinished hands the cursor to the
 * inner ImageAdapter and counts how many rows are selectable, and setImageCount then refreshes the
 * subtitle, done button and select-all item from that count and the adapter's selection. The
 * adapter holds the selected path list and its byte total; the intent, cell taps, selectAll,
 * deselectAll and instance-state restore rewrite them. Kiosk transfer, the default mode, accepts
 * videos and skips the 20 MB and 10800x8192 limits but rejects paths containing ? | < > * and
 * zero-length videos, while the tagged-image and SDK modes enforce those limits.
 */
package com.elsadex.wifi;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.elsadex.wifi.models.FileCollection;
import com.elsadex.wifi.models.ImagesModel;
import com.elsadex.wifi.utils.Analytics;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Implements the loader callbacks itself, so onCreateLoader, onLoadFinished and onLoaderReset
 * below drive the grid's cursor.
 */
public class ImageGridActivity extends FujifilmActivityBase implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Carries a FileCollection both into this screen and back out; the done and back paths both
	 * return it alongside the bucket name and the global flag.
	 */
	public static final String        EXTRA_SELECTED_IMAGES                 = "ImagesToUpload";
	/**
	 * Bundle key for the selection's byte total in saved state; onRestoreInstanceState restores
	 * the selection only when this value is above zero.
	 */
	private static final String        SIZE                                  = "SIZE";
	public static final String        EXTRA_TOTAL_SIZE                      = "totalSize";
	public static final String        EXTRA_MAX_IMAGE_COUNT                 = "MAX_IMAGE_COUNT";
	public static final String        EXTRA_GLOBAL_SELECTED_IMAGES          = "EXTRA_GLOBAL_SELECTED_IMAGES";
	public static final String        EXTRA_EXTERNAL_IMAGE_COUNT            = "EXTRA_EXTERNAL_IMAGE_COUNT";
	/**
	 * When true, setImageCount keeps the done button enabled even with nothing selected.
	 */
	public static final String        EXTRA_ALWAYS_ENABLE_DONE_BUTTON       = "EXTRA_ALWAYS_ENABLE_DONE_BUTTON";
	public static final String        EXTRA_BUCKET_NAME                     = "bucketname";
	/**
	 * Bundle key for the selected path list in saved state, paired with SIZE.
	 */
	private static final String        SELECTED                              = "SELECTED";
	/**
	 * Paths under this key get no tap handler in bindView, so their cells cannot be toggled, and
	 * deselectAll keeps them in the selection.
	 */
	public static final String        EXTRA_USED_IMAGES                     = "ImagesToDisallowChangeOfState";
	/**
	 * Kiosk transfer is derived in onCreate as neither of the other two flags being set, and it
	 * changes which media bindView, selectAll and onLoadFinished treat as selectable.
	 */
	private boolean                   fromKioskTransfer;
	private boolean                   fromSdkAddPhotos;
	private boolean                   fromTaggedImageActivity;
	private boolean                   alwaysEnableDoneButton;
	/**
	 * Returned unchanged to the caller, except that the single-image replacement in the cell tap
	 * handler sets it to false.
	 */
	private boolean                   globalNonUsedImages;
	/**
	 * Matches rows whose path lies directly inside a folder named after the bucket and whose file
	 * name has a dot, restricted to the two media types bound in onCreateLoader and to rows with a
	 * MIME type. Example: for bucket Camera, /x/Camera/a.jpg passes the LIKE pattern, while
	 * /x/Camera/sub/b.jpg passes it too but is excluded by the NOT LIKE pattern.
	 */
	private static final String        SELECTION_CLAUSE                      = MediaStore.Files.FileColumns.DATA + " LIKE ? "
			                                                                  + " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? "
			                                                                  + "AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + " =? " + " OR "
			                                                                  + MediaStore.Files.FileColumns.MEDIA_TYPE + " =?) "
			                                                                  + " AND " + MediaStore.MediaColumns.MIME_TYPE + " IS NOT NULL";
	/**
	 * Newest first, by MediaStore date added.
	 */
	private static final String        ORDER_BY                              = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
	/**
	 * Applied to the shared AHTTP_CLIENT in onCreate: 3 seconds.
	 */
	public static final int CONNECTION_TIMEOUT_MILLIS = 3000;
	private static final String        TAG                                   = "IMAGE_GRID_ACITIVITY";
	private static final String        TAG_TRANSFER                          = "IMAGE_GRID_ACITIVITY_TRANSFER";
	private static final String        TAG_SDK                               = "IMAGE_GRID_ACITIVITY_SDK";
	/**
	 * Read once when the class is loaded, so every instance starts from the same default column
	 * count.
	 */
	public static final int DEFAULT_NO_COLUMNS = FujifilmApplication.getInstance().getDefaultNumColumns();
	/**
	 * 20 * 1024 * 1024 = 20971520 bytes; isImageSizeLessThanMaximumFilesize accepts sizes up to
	 * and including this value.
	 */
	public static final long MAX_IMAGE_FILESIZE = 20 * 1024 * 1024;
	public static final long MIN_IMAGE_FILESIZE = 0;
	private ArrayList<ImagesModel> mImagesDataSource = new ArrayList<ImagesModel>();
	private Button                     mDoneBtn;
	private SeekBar                    mSeekbar;
	private GridView                   mImageGridView;
	private int                        maxImageCount;
	private int                        extImageCount;
	private ActionBar                  mActionbar;
	private Menu                       menu;
	/**
	 * Total rows in the current cursor, set in onLoadFinished and shown as the denominator of the
	 * subtitle.
	 */
	private int                        mImagecount;
	private String                     mBucketName;
	/**
	 * Set while a select-all or clear-all menu action runs and reset by selectAllClicked or
	 * clearAllClicked.
	 */
	private boolean                    mOptionSelected                       = false;
	private Dialog                     mImageDimensionTooLargeDialog;
	private Dialog                     mMaxImageSelectionDialog;
	private Dialog                     mUnSupportedImageTypeDialog;
	private Dialog                     mUnsupportedVideoTypeDialog;
	private Dialog                     mCorruptImageDialog;
	private MaterialDialog             mPleaseWaitDialog;
	/**
	 * Non-cancelable dialog whose accept button dismisses it and requests the media-read
	 * permission.
	 */
	private AlertDialog               requestStorge;
	/**
	 * Number of cursor rows that pass the mode's selectability checks, recounted on each load; it
	 * decides whether select-all is visible and whether it reads select or clear.
	 */
	private int                        validImageCount                       = 0;
	private ConnectivityManager connectivityManager;
	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * Loader id; onCreateLoader returns a loader only for this id.
	 */
	private static final int IMAGE_GRID_LOADER = 0x0;
	private ImageAdapter               imageAdapter;
	private static final String[]      ALBUMS_PROJECTION                     = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
			MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.WIDTH,
			MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DURATION };
	/**
	 * The Files URI on the external volume covers both images and videos, which is why the
	 * selection clause filters on media type.
	 */
	private static final Uri           IMAGE_MEDIA_STORE                     = MediaStore.Files.getContentUri("external");
	/**
	 * Static, so one client is shared by every instance; each onCreate sets its timeout and SSL
	 * factory again.
	 */
	private static final AsyncHttpClient AHTTP_CLIENT = new AsyncHttpClient();
	private static final SSLSocketFactory SSL_SOCKET_FACTORY = FujifilmApplication.getSSLFactory();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mImagecount = 0;
		// Built with no cursor; the cursor arrives in onLoadFinished, while the selections passed
		// in the intent are loaded into it just below.
		imageAdapter = new ImageAdapter(this, null, 0);

		Intent i = getIntent();
		fromTaggedImageActivity = i.getBooleanExtra("fromTaggedImageActivity", false);
		fromSdkAddPhotos = i.getBooleanExtra("fromSdkAddPhotos", false);
		// Kiosk transfer is the fallback mode when neither the tagged-image nor the SDK flag is in
		// the intent.
		fromKioskTransfer = !fromSdkAddPhotos && !fromTaggedImageActivity;
		// Integer.MAX_VALUE when the extra is absent, so the selection then has no practical
		// limit.
		maxImageCount = i.getIntExtra(EXTRA_MAX_IMAGE_COUNT, Integer.MAX_VALUE);
		// Count of images the caller already holds; it is added to the selection size in every
		// limit check and on its own enables the done button.
		extImageCount = i.getIntExtra(EXTRA_EXTERNAL_IMAGE_COUNT, 0);
		alwaysEnableDoneButton = i.getBooleanExtra(EXTRA_ALWAYS_ENABLE_DONE_BUTTON, false);

		// setSelected below drops paths whose files no longer exist and sums the remaining file
		// sizes into the adapter's total.
		FileCollection fc = (FileCollection) i.getSerializableExtra(EXTRA_SELECTED_IMAGES);
		ArrayList<String> selectedlst = null;

		if (fc != null) {
			selectedlst = fc.GetFileCollectionPaths();
		}
		ArrayList<String> nonClickableList = i.getStringArrayListExtra(EXTRA_USED_IMAGES);
		globalNonUsedImages = i.getBooleanExtra(EXTRA_GLOBAL_SELECTED_IMAGES, false);

		if (selectedlst != null) {
			imageAdapter.setSelected(selectedlst);
		}
		if (nonClickableList != null) {

			// Paths whose files no longer exist are removed before the list is stored.
			imageAdapter.setUsedImages(nonClickableList);
		}

		setContentView(R.layout.activity_image_grid);

		// Actionbar display options
		mActionbar = getActionBar();
		// Home-as-up is handled in onOptionsItemSelected as a back press, which returns the
		// selection with RESULT_CANCELED.
		mActionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM);

		// Shows the done button
		mDoneBtn = (Button) findViewById(R.id.transfer_btn);
		mDoneBtn.setVisibility(View.VISIBLE);
		// In kiosk mode the button keeps the layout's label; the other two modes relabel it as
		// done.
		if(fromSdkAddPhotos || fromTaggedImageActivity){
			mDoneBtn.setText(R.string.menu_item_done_txt);
		}
		//  Change text color of button
		mDoneBtn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.fuji_text_color_square_buttom, null));

		// 10 dp converted to pixels for the current density, for example 30 px at a density of
		// 3.0.
		int px_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getApplicationContext()
				.getResources().getDisplayMetrics());
		// Add margins to the left, right, top, bottom of button
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) mDoneBtn.getLayoutParams();
		margins.setMargins(px_10, px_10, px_10, px_10);

		// Style fuji primary buttons
		mDoneBtn.setBackgroundResource(R.drawable.fujifilm_button);
		mDoneBtn.setTypeface(mDoneBtn.getTypeface(), Typeface.BOLD);
		// Get bucketname from intent
		mBucketName = getIntent().getExtras().getString("bucketname");
		// set actionbar title to the display name
		setTitle(getIntent().getExtras().getString("displayname").toUpperCase());
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.alert_working_layout, (ViewGroup) getCurrentFocus(), false);

		mPleaseWaitDialog = new MaterialDialog.Builder(this).content(R.string.wait_msg).progress(true, 0)
				.progressIndeterminateStyle(true).widgetColorRes(R.color.primary_color).build();

		// Inflated without attaching it to a parent, then wrapped in a non-cancelable AlertDialog
		// so only its accept button closes it.
		View view = inflater.inflate(R.layout.alert_wifi_switched, (ViewGroup) getCurrentFocus(), false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		requestStorge = builder.create();
		requestStorge.setCancelable(false);

		// The accept button and text view are found only once the dialog's view exists, so they
		// are wired in the show listener rather than at build time.
		requestStorge.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				View accept = requestStorge.findViewById(R.id.wifi_switched_accept_btn);

				accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						requestStorge.dismiss();

						// Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES, older releases
						// READ_EXTERNAL_STORAGE; onStart, onResume and onRestoreInstanceState
						// repeat the same choice. The request uses request code 2.
						String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
								Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.READ_EXTERNAL_STORAGE;
						ActivityCompat.requestPermissions(ImageGridActivity.this, new String[]{permission}, 2);

					}
				});
				final TextView noText = (TextView) requestStorge.findViewById(R.id.wifi_switched_text);
				noText.setText(R.string.request_storage_txt);
			}
		});

		mImageGridView = (GridView) findViewById(R.id.imagegridview);
		// The selection itself lives in the adapter's path list, not in the grid's checked-item
		// state.
		mImageGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

		mImageGridView.setNumColumns(DEFAULT_NO_COLUMNS);
		// Stored in the application, which is where the ImageAdapter constructor reads its column
		// count.
		FujifilmApplication.getInstance().setColumns(DEFAULT_NO_COLUMNS);

		// Universal Image Loader pauses image loading while the grid scrolls and while it flings,
		// and resumes when scrolling stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		mImageGridView.setOnScrollListener(listener);

		// Because the client is static, these settings apply to every user of it.
		AHTTP_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
		AHTTP_CLIENT.setSSLSocketFactory(SSL_SOCKET_FACTORY);

		findViewById(R.id.no_access).findViewById(R.id.go_to_settings_button).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Opens this app's system details page, where the user can grant the
						// storage permission after having denied it.
						Intent goToSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
								getPackageName(), null));
						// The start is skipped unless ActivityExists reports a handler for the
						// intent.
						if (FujifilmApplication.ActivityExists(ImageGridActivity.this, goToSettings))
						{
							startActivity(goToSettings);
						}
					}
				});
		setupDialog();
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Network callbacks run off the main thread, which is why showHideConnectToWifiText posts
		// its view change through runOnUiThread.
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				// The notice is hidden only when the new default network has Wi-Fi transport; for
				// example, a cellular default network shows it.
				boolean hasWifi = connectivityManager.getNetworkCapabilities(network)
						.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
				showHideConnectToWifiText(!hasWifi);
			}

			@Override
			public void onLost(Network network) {
				// Losing the default network shows the notice.
				showHideConnectToWifiText(true);
			}
		};
		// Tracks only the system default network; the matching unregister is in onDestroy so the
		// callback does not outlive the activity.
		connectivityManager.registerDefaultNetworkCallback(networkCallback);
	}

	@Override
	public void onDestroy()
	{
		// Must pair with the registration made in onCreate.
		connectivityManager.unregisterNetworkCallback(networkCallback);
		super.onDestroy();
	}

	private void showHideConnectToWifiText(boolean show)
	{
		// GONE rather than INVISIBLE, so the hidden notice takes no layout space.
		int visibility = show ? View.VISIBLE: View.GONE;
		runOnUiThread(() -> findViewById(R.id.image_grid_connect_to_wifi_text).setVisibility(visibility));
	}

	private void initAdapter() {
		// Called only while the adapter has no cursor; later refreshes in onResume use
		// restartLoader instead.
		getLoaderManager().initLoader(IMAGE_GRID_LOADER, null, this);
		mImageGridView.setAdapter(imageAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();

		final View imagesGrid = findViewById(R.id.imagegridview);
		final View transferBtn = findViewById(R.id.transfer_btn);
		final View noAccess = findViewById(R.id.no_access);

		// The allow-access string has a format placeholder that is filled with the app name.
		String allowAccess =
				String.format(getResources().getString(R.string.allow_access),
						getResources().getString(R.string.app_name));
		((TextView) noAccess.findViewById(R.id.allow_access_text)).setText(allowAccess);

		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
				Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.READ_EXTERNAL_STORAGE;
		// Without the permission, the grid and button are hidden and the no-access panel with its
		// settings button is shown instead.
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			imagesGrid.setVisibility(View.GONE);
			transferBtn.setVisibility(View.GONE);
			noAccess.setVisibility(View.VISIBLE);
		} else {
			imagesGrid.setVisibility(View.VISIBLE);
			transferBtn.setVisibility(View.VISIBLE);
			noAccess.setVisibility(View.GONE);
		}

		//called to ensure that the menu is redrawn to reflect any changes to the menu items that the system defined callback onPrepareOptionsMenu method made
        invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		final String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
				Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.READ_EXTERNAL_STORAGE;

		// Checked on every resume because the permission can be revoked in system settings while
		// the activity is in the background.
		if (ContextCompat.checkSelfPermission(this,
				permission)
				!= PackageManager.PERMISSION_GRANTED) {
			// Storage permission is not granted
			gotoStartScreen();
		} else {
			// A null cursor means no load has completed yet, so the loader is created; otherwise
			// it is restarted to pick up media added or removed since the last query.
			if (imageAdapter.getCursor() == null)
				initAdapter();
			else
				getLoaderManager().restartLoader(IMAGE_GRID_LOADER, null, this);
		}
		super.onResume();
		// The screen name follows the launch mode, with kiosk transfer as the fallback.
		if (fromTaggedImageActivity)
			Analytics.tagScreen(TAG);
		else if (fromSdkAddPhotos)
			Analytics.tagScreen(TAG_SDK);
		else
			Analytics.tagScreen(TAG_TRANSFER);

		// Paired with stopKeepAlive in onPause, so the keep-alive runs only while this screen is
		// in the foreground.
		FujifilmApplication.getInstance().startkeepAlive();
	}

	// Handle back button
	@Override
	public void onBackPressed()
	{
		// The back path still returns the current selection, bucket name and flag, but with
		// RESULT_CANCELED, so the caller can tell it apart from doneClicked's RESULT_OK.
		Intent returnintent = new Intent();
		returnintent.putExtra(ImageGridActivity.EXTRA_SELECTED_IMAGES, new FileCollection(imageAdapter
				.getSelected()));
		returnintent.putExtra(ImageGridActivity.EXTRA_BUCKET_NAME, mBucketName);
		returnintent.putExtra(ImageGridActivity.EXTRA_GLOBAL_SELECTED_IMAGES, globalNonUsedImages);
		setResult(Activity.RESULT_CANCELED, returnintent);
		super.onBackPressed();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		FujifilmApplication.getInstance().stopKeepAlive();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{

		// Skipped while finishing, since a finishing activity is not recreated from this bundle.
		if (!this.isFinishing()) {

			savedInstanceState.putStringArrayList(SELECTED, imageAdapter.getSelected());
			savedInstanceState.putLong(SIZE, imageAdapter.getTotalSize());
		}
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
				Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.READ_EXTERNAL_STORAGE;

		// In SDK mode, a permission revoked while the activity was away ends it.
		if (fromSdkAddPhotos &&
				ContextCompat.checkSelfPermission(this,
						permission)
						!= PackageManager.PERMISSION_GRANTED) {
			finish();
		}

		// A saved total of 0 bytes leaves the selection set from the intent in onCreate untouched.
		if (savedInstanceState.getLong(SIZE) > 0)	{

			imageAdapter.setSelected(savedInstanceState.getStringArrayList(SELECTED));
			imageAdapter.setTotalSize(savedInstanceState.getLong(SIZE));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.image_grid, menu);

		// Keeping the menu lets setImageCount update the select-all item later; until this runs,
		// setImageCount does nothing.
		this.menu = menu;
		setImageCount();

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Select-all is offered only when at least one row is selectable and more than one image
		// may be chosen.
		if (validImageCount  > 0 && maxImageCount != 1)
		{
			menu.findItem(R.id.menu_select_all).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.menu_select_all).setVisible(false);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.menu_select_all:
				// The select-versus-clear test here matches the one setImageCount uses to label
				// the item. Example: max 10, 2 external, 3 selected, 20 valid gives 5 < 10, so
				// select-all runs; with 8 selected, 10 is not below 10 and the selection is not
				// empty, so clear-all runs.
				if (!mOptionSelected)
				{
					mOptionSelected = true;
					Boolean clear = false;
					Boolean selectall = false;

					if ((extImageCount + imageAdapter.getSelectedCount()) < maxImageCount)
					{
						selectall = true;
					}

					if (imageAdapter.getSelectedCount() == 0)
					{
						clear = true;
					}

					if (imageAdapter.getSelectedCount() < validImageCount
								&& (selectall || clear))
					{
						selectAllClicked();
					}
					else
					{
						clearAllClicked();
					}
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void selectAllClicked()
	{
		// The adapter edits only its lists; notifyDataSetChanged makes the grid rebind the visible
		// cells so their checkmarks match.
		imageAdapter.selectAll();
		imageAdapter.notifyDataSetChanged();
		mOptionSelected = false;
	}

	public void clearAllClicked()
	{
		imageAdapter.deselectAll();
		imageAdapter.notifyDataSetChanged();
		mOptionSelected = false;
	}

	/**
	 * Cursor adapter that holds the selection state: the selected file paths, the byte total of
	 * those files, and the used paths whose cells cannot be toggled.
	 */
	public class ImageAdapter extends CursorAdapter
	{
		private LayoutInflater cursorInflater;
		private ArrayList<String> selected, usedImages;
		/**
		 * Screen width in pixels; each cell is this width divided by the column count.
		 */
		private int iDisplayWidth;
		/**
		 * A second reference to the loaded cursor, assigned by onLoadFinished and walked by
		 * selectAll and getTotalCount.
		 */
		private Cursor imageCursor;
		private int numColumns;
		/**
		 * Sum of the selected files' sizes in bytes, updated alongside the selected list by the
		 * tap handler and each selection method.
		 */
		private long totalSize = 0;

		// Constructor
		public ImageAdapter(Context c, Cursor cur, int flags)
		{
			super(c, cur, flags);
			cursorInflater =(LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Read once from the application here, so a later change to the application's column
			// count does not reach this adapter.
			numColumns = FujifilmApplication.getInstance().getColumns();
			iDisplayWidth = c.getResources().getDisplayMetrics().widthPixels;
			selected = new ArrayList<String>();
			usedImages = new ArrayList<String>();
			this.imageCursor = cur;
			totalSize = 0;

		}

		public void setTotalSize(long value)
		{
			totalSize = value;
		}

		 @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // A fresh cell layout per new view; bindView sets its size and contents on each bind,
	        // including reuse.
	        return cursorInflater.inflate(R.layout.image_grid_cell, parent, false);
	    }

		/**
		 * Binds one row: sizes the cell, marks videos with an icon and duration, decides whether
		 * the file is too large, corrupt, unsupported or selectable, attaches the matching tap
		 * handler, and starts loading the thumbnail.
		 */
		@Override
		public void bindView(final View view, Context context, Cursor cursor) {

			if (cursor==null){
				return;
			}

			final  long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
			final String imageData = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			final  String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
			int imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
			int imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
			// For example, a 1080 px wide screen with 3 columns gives 360 px cells and a 90 px
			// checkbox.
			final int cellSize = iDisplayWidth / numColumns;
			final long videoDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

			// If height and width are not available then decode the image to see if it is corrupt
			if (imageHeight == 0 || imageWidth == 0) {
				// inJustDecodeBounds reads only the header, so no pixel memory is allocated; if
				// decoding fails, the dimensions stay 0 and the row is treated as corrupt unless
				// it is a video.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageData, options);

				if (options.outWidth > 0 && options.outHeight > 0) {
					imageHeight = options.outHeight;
					imageWidth = options.outWidth;
				}

			}

			// A new holder is built on every bind rather than cached on the view.
			final  ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.inside_imageview);
			holder.unsupportedImage = (ImageView) view.findViewById(R.id.unsupported_image);
			holder.checkBox = (CheckBox) view.findViewById(R.id.outside_imageview);
			holder.checkBoxImage = view.findViewById(R.id.image_selected_overlay);

			holder.videoCamIcon = (ImageView) view.findViewById(R.id.image_grid_cell_video_cam_icon);
			holder.videoTimeTextView = (TextView) view.findViewById(R.id.image_grid_cell_video_time);

			// If it is a video then show the video icon and the duration of the video.
			if (isVideoMimeType(mimeType)) {
				holder.videoCamIcon.setVisibility(View.VISIBLE);
				holder.videoTimeTextView.setVisibility(View.VISIBLE);
				holder.videoTimeTextView.setText(getVideoTimeFromDuration(videoDuration));
			} else {
				holder.videoCamIcon.setVisibility(View.INVISIBLE);
				holder.videoTimeTextView.setVisibility(View.INVISIBLE);
			}

			// Set height and width of View
			holder.checkBox.getLayoutParams().height = cellSize/4;
			holder.checkBox.getLayoutParams().width = cellSize/4;
			// The checked state comes from the selection list, because a recycled view may have
			// shown another path before.
			holder.checkBox.setChecked(selected.contains(imageData));

			if(holder.checkBox.isChecked()){
				holder.checkBoxImage.setVisibility(View.VISIBLE);
			}

			// Set height and width of View
			view.getLayoutParams().height = cellSize;
			view.getLayoutParams().width = cellSize;
			holder.image.getLayoutParams().height = cellSize;
			holder.image.getLayoutParams().width = cellSize;

			// Clears any handler left from the path this recycled view showed before. The checks
			// then run in order: limits (non-kiosk only), corruption, then type; the first failing
			// check decides the cell's marker and dialog.
			view.setOnClickListener(null);

			// If not from kiosk transfer, check that the media is at most 20MB and its dimensions are within 10800x8192 pixels.
			if(!((fromTaggedImageActivity || fromSdkAddPhotos) && !(isImageDimensionsWithinPixelLimits(imageWidth, imageHeight))) &&
					!((fromTaggedImageActivity || fromSdkAddPhotos) && !(isImageSizeLessThanMaximumFilesize(fileSize)))) {

				// Media without dimensions, with a disallowed file name on kiosk transfer, or a video of 0 seconds is considered corrupt
				if ((!isImageDimensionsPositive(imageWidth, imageHeight) && !isVideoMimeType(mimeType)) || (Pattern.matches(".*[?|<>*].*", imageData) && fromKioskTransfer) ||
						(isVideoMimeType(mimeType) && videoDuration == 0)) {
					// A corrupt cell shows the unsupported marker and opens the corrupt-image
					// dialog on tap; it gets no selection handler.
					holder.checkBoxImage.setVisibility(View.GONE);
					holder.unsupportedImage.setVisibility(View.VISIBLE);
					view.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick (View view){
							mCorruptImageDialog.show();
						}
					});
				}
				// Check if filetype is supported
				else if (fromKioskTransfer || !isVideoFile(imageData)) {
					// Reached for every name in kiosk mode, and in the other modes only for names
					// without a video suffix; video names in those modes go to the
					// unsupported-video branch below.
					if (isValidImageType(imageData)) {
						holder.unsupportedImage.setVisibility(View.GONE);
						// If image is already checked - gray/white checker, else visibilty must be set to invisible.
						if(holder.checkBox.isChecked()){
							holder.checkBoxImage.setVisibility(View.VISIBLE);
						}else{
							holder.checkBoxImage.setVisibility(View.INVISIBLE);
						}

						// Used paths get no tap handler, so their cells cannot be toggled here
						// even if they show as checked.
						if (!usedImages.contains(imageData)) {
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									// At the limit, tapping an unchecked cell either opens the
									// max-selection dialog or, with a one-image limit, clears the
									// earlier choice so the tap replaces it. Example: max 1 with
									// one path selected gives 1 + 0 >= 1, so clearAllClicked
									// empties the selection except used images and this cell is
									// then selected.
									if ((selected.size() + extImageCount) >= maxImageCount && !holder.checkBox.isChecked()) {
										if (maxImageCount != 1) {
											mMaxImageSelectionDialog.show();
											return;
										} else {
											clearAllClicked();
											globalNonUsedImages = false;
										}
									}

									// With a one-image limit a tap only selects; tapping the
									// checked cell changes nothing, since the branch below toggles
									// only when the limit is not 1.
									if (maxImageCount == 1 && !holder.checkBox.isChecked()) {

										holder.checkBox.toggle();
										holder.checkBoxImage.setVisibility(View.VISIBLE);
										selected.add(imageData);
										totalSize += fileSize;

									} else {

										if (maxImageCount != 1) {
											holder.checkBox.toggle();

											if (holder.checkBox.isChecked()) {
												holder.checkBoxImage.setVisibility(View.VISIBLE);
												selected.add(imageData);
												totalSize += fileSize;
											} else {
												holder.checkBoxImage.setVisibility(View.INVISIBLE);
												selected.remove(imageData);
												totalSize -= fileSize;
											}
										}

									}
									// Refreshes the subtitle, done button and menu label after
									// each tap that gets past the limit check.
									setImageCount();
								}
							});
						}
					}
					else {
						// Unsupported image type
						OnClickListener unsupportedImageTypeListener =  new OnClickListener()
						{
							@Override
							public void onClick (View view){
								mUnSupportedImageTypeDialog.show();
							}
						};
						view.setOnClickListener(unsupportedImageTypeListener);
						holder.checkBoxImage.setVisibility(View.GONE);
						holder.unsupportedImage.setVisibility(View.VISIBLE);
					}
				}
				else {
					// Unsupported video type
					OnClickListener unsupportedVideoTypeListener =  new OnClickListener()
					{
						@Override
						public void onClick (View view){
							mUnsupportedVideoTypeDialog.show();
						}
					};
					view.setOnClickListener(unsupportedVideoTypeListener);
					holder.checkBoxImage.setVisibility(View.GONE);
					holder.unsupportedImage.setVisibility(View.VISIBLE);
				}
			}
			else{
				// Image/video larger than 20MB or larger than 10800x8192 pixels
				OnClickListener fileSizeListener =  new OnClickListener()
				{
					@Override
					public void onClick (View view){
						mImageDimensionTooLargeDialog.show();
					}
				};
				view.setOnClickListener(fileSizeListener);
				holder.checkBoxImage.setVisibility(View.GONE);
				holder.unsupportedImage.setVisibility(View.VISIBLE);
			}

			ImageLoader.getInstance().displayImage("file://" + imageData, (ImageView) view.findViewById(R.id.inside_imageview));
		}

		/**
		 * Formats milliseconds as h:mm:ss for an hour or more, else mm:ss. Example: 3725000 ms
		 * gives hours 1, minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, so 1:02:05; 65000 ms gives
		 * 01:05.
		 */
		private String getVideoTimeFromDuration(long duration){
			return TimeUnit.MILLISECONDS.toHours(duration) > 0
					? String.format(Locale.US,
					"%d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(duration),
					TimeUnit.MILLISECONDS.toMinutes(duration) -
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
					TimeUnit.MILLISECONDS.toSeconds(duration) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))
					: String.format(Locale.US, "%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
					TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
		}

		/**
		 * Returns the list itself, so callers that keep it see later edits.
		 */
		public ArrayList<String> getSelected()
		{
			return selected;
		}

		/**
		 * The loop runs backwards so removing index i does not shift entries not yet visited. The
		 * caller's list is pruned in place and kept as the selection itself, and totalSize becomes
		 * the byte sum of the files kept.
		 */
		public void setSelected(ArrayList<String> lst)
		{
			totalSize = 0;
			for (int i = lst.size() - 1; i >= 0; i--)
			{
				File f = new File(lst.get(i));

				if (!f.exists())
					lst.remove(i);
				else
					totalSize += f.length();
			}

			selected = lst;
		}

		/**
		 * Pruned in place like setSelected, but no sizes are summed, since used images only block
		 * toggling.
		 */
		public void setUsedImages(ArrayList<String> lst)
		{
			for (int i = lst.size() - 1; i >= 0; i--)
			{
				File f = new File(lst.get(i));
				if (!f.exists())
					lst.remove(i);
			}

			usedImages = lst;
		}

		public int getSelectedCount()
		{
			return selected.size();
		}

		/**
		 * Depends on imageCursor, which stays null until onLoadFinished assigns it.
		 */
		public int getTotalCount()
		{
			return imageCursor.getCount();
		}

		public long getTotalSize()
		{
			return totalSize;
		}

		/**
		 * Keeps only the selected paths that are also used images, then recomputes the total from
		 * the files' lengths on disk. Example: selected {a, b, u} with used {u} leaves {u} and a
		 * total equal to the length of u.
		 */
		public void deselectAll()
		{
			selected.retainAll(usedImages);
			totalSize = 0;
			for (String path : selected)
				totalSize += new File(path).length();
			setImageCount();
		}

		/**
		 * Plain holder for the cell's child views; bindView fills a new one on each bind.
		 */
		public class ViewHolder {
			ImageView image;
			CheckBox checkBox;
			View checkBoxImage;
			ImageView unsupportedImage;
			ImageView videoCamIcon;
			TextView videoTimeTextView;
		}

		/**
		 * Builds the new selection on a copy, so the list and the total are replaced together only
		 * after the walk ends. Already selected paths are kept, and each other row is added only
		 * if it passes the mode's checks and still fits under the limit counted with external
		 * images.
		 */
		public void selectAll()
		{

			if (imageCursor!= null && imageCursor.getCount() > 0) {

				ArrayList<String> newSelected = new ArrayList<String>(selected);

				long newSize = totalSize;

				// Rewinds the cursor so the walk starts at the first row.
				imageCursor.moveToFirst();

				boolean filesizes	 	= false;
				boolean maxSelection 	= false;
				boolean filenames = false;
				boolean unsupportedType	 	= false;

				// Loop through all images
				do {
					String fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					int imageHeight = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
					int imageWidth = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
					long fileSize   	= imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
					boolean isCorruptVideo = isCorruptVideo(imageCursor);

					// If height and width are not available then decode the image to see if it is corrupt
					if (imageHeight == 0 || imageWidth == 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(fullPath, options);
						// A failed decode reports -1 here, which the positive-dimension check
						// below rejects.
						imageHeight = options.outHeight;
						imageWidth = options.outWidth;
					}

					boolean skipNegative 			= !isImageDimensionsPositive(imageWidth, imageHeight);
					boolean skipUnsupported			= !isValidImageType(fullPath);
					boolean skipTooLarge 			= !isImageSizeLessThanMaximumFilesize(fileSize)  || !isImageDimensionsWithinPixelLimits(imageWidth, imageHeight);
					boolean hasInvalidFileName			= Pattern.matches(".*[?|<>*].*",fullPath);
					// Counts the external images plus this row. Example: max 5, 2 external and 3
					// already in newSelected gives 3 + 1 + 2 = 6 > 5, so this row is skipped.
					boolean skipMax  				= ((newSelected.size()+1+extImageCount)>maxImageCount);

					if (skipUnsupported) {
						unsupportedType = true;
					}

					if (skipTooLarge) {
						filesizes = true;
					}

					if(hasInvalidFileName){
						filenames = true;
					}

					// Overwritten on each row, so after the loop it holds the result for the last
					// row.
					maxSelection = skipMax;

					// Check that a file was not already selected or Max selection has been passed to not add it
					if (!newSelected.contains(fullPath)) {

						// Kiosk mode ignores size and pixel limits but rejects invalid names and
						// zero-length videos; the other modes apply the limits instead.
						if (fromKioskTransfer) {

							if (!skipNegative && !skipUnsupported && !skipMax && !hasInvalidFileName && !isCorruptVideo) {
								newSelected.add(fullPath);
								newSize += fileSize;
							}

						} else {

							if (!skipNegative && !skipUnsupported && !skipTooLarge && !skipMax) {
								newSelected.add(fullPath);
								newSize += fileSize;
							}
						}
					}
				} while (imageCursor.moveToNext());

				// At most one dialog is shown, chosen in this order of priority, and the rows that
				// passed are added whether or not a dialog appears.
				if (maxSelection) {
					mMaxImageSelectionDialog.show();
				} else if (unsupportedType) {
					mUnSupportedImageTypeDialog.show();
				} else if (fromKioskTransfer && filenames){
					mCorruptImageDialog.show();

				} else if (!fromKioskTransfer && filesizes) {
					mImageDimensionTooLargeDialog.show();
				}



				// setImageCount then refreshes the count and the label; checkmarks redraw only
				// when the caller notifies the adapter, as selectAllClicked does.
				totalSize = newSize;
				selected = newSelected;
				setImageCount();
			}
			else {
				// With no rows, the selection is emptied and the total reset, and setImageCount is
				// not called on this path.
				totalSize = 0;
				selected.clear();
			}


		}

	}

	/**
	 * Returns the selection with RESULT_OK only when something is selected, external images exist,
	 * or the screen serves the SDK; otherwise the tap leaves the activity open.
	 */
	public void doneClicked(View view)
	{
		// Return images to activity that created gallery.
		Intent returnIntent;

		ArrayList<String> imagesSelected = imageAdapter.getSelected();
		if (imagesSelected.size() > 0 || extImageCount > 0 || fromSdkAddPhotos) {

			FileCollection fc = new FileCollection(imagesSelected);

			Bundle conData = new Bundle();
			conData.putSerializable(EXTRA_SELECTED_IMAGES, fc);
			conData.putBoolean(EXTRA_GLOBAL_SELECTED_IMAGES, globalNonUsedImages);
			conData.putString(EXTRA_BUCKET_NAME, mBucketName);

			returnIntent = new Intent();
			returnIntent.putExtras(conData);
			setResult(RESULT_OK, returnIntent);

			finish();
		}
	}

	// Zooming function
	public void zoomInClicked(View view)
	{
		// Get seekbar progress
		int sp = mSeekbar.getProgress();

		if (sp >= 0 || sp < 3)
		{
			// increment progression seekbar
			mSeekbar.setProgress(++sp);
		}
	}

	// Zooming function
	public void zoomOutClicked(View view)
	{
		// Get seekbar progress
		int sp = mSeekbar.getProgress();

		if (sp >= 1)
		{
			// Decrement progression seekbar
			mSeekbar.setProgress(--sp);
		}
	}

	// Set actionbar image count
	public void setImageCount()
	{
		// Does nothing until onCreateOptionsMenu has stored the menu, since the select-all item
		// lives there.
		if (menu != null)
		{
			// For example 3/42 for 3 selected paths and 42 rows in the cursor.
			String subTitle = String.format("%d/%d", imageAdapter.getSelectedCount(), mImagecount);
			mActionbar.setSubtitle(subTitle);

			// Disable Transfer button if no images selected - Enable
			if (alwaysEnableDoneButton || imageAdapter.getSelectedCount() > 0 || extImageCount > 0)
			{
				mDoneBtn.setEnabled(true);

			}
			// Disable Transfer button if no images selected - Disable
			else
			{
				mDoneBtn.setEnabled(false);

			}

			// Same visibility rule as onPrepareOptionsMenu, applied here so it also updates on
			// each selection change.
			if (validImageCount != 0
					&& maxImageCount != 1)
			{
				menu.findItem(R.id.menu_select_all).setVisible(true);
			}
			else
			{
				menu.findItem(R.id.menu_select_all).setVisible(false);
			}

			boolean clear = false;
			boolean selectall = false;

			if ((extImageCount + imageAdapter.getSelectedCount()) < maxImageCount)
			{
				selectall = true;
			}

			if (imageAdapter.getSelectedCount() == 0)
			{
				clear = true;
			}

			// The label follows the same test onOptionsItemSelected uses to pick its action, so
			// the title names what a tap on the item will do.
			if (maxImageCount != 1
					&& imageAdapter.getSelectedCount() < validImageCount
					&& (selectall || clear))
			{
				menu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_select_all_txt);
			}
			else
			{
				menu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_clear_all_txt);
			}
		}
	}

	/**
	 * Builds the five message dialogs once; each has only an OK button that dismisses it.
	 */
	private void setupDialog() {

		mImageDimensionTooLargeDialog = new MaterialDialog.Builder(this).content(R.string.txt_unsupported_image_dimension)

				.positiveColorRes(R.color.primary_color).positiveText(R.string.ok_txt)

				.widgetColorRes(R.color.primary_color).onPositive(new SingleButtonCallback()
				{

					@Override
					public void onClick(@NonNull
										MaterialDialog dialog, @NonNull
										DialogAction which)
					{
						dialog.dismiss();
					}

				}).build();

		mUnSupportedImageTypeDialog = new MaterialDialog.Builder(this).content(R.string.txt_unsupported_image_type)

				.positiveColorRes(R.color.primary_color).positiveText(R.string.ok_txt)

				.widgetColorRes(R.color.primary_color).onPositive(new SingleButtonCallback()
				{

					@Override
					public void onClick(@NonNull
										MaterialDialog dialog, @NonNull
										DialogAction which)
					{
						dialog.dismiss();
					}

				}).build();

		mUnsupportedVideoTypeDialog = new MaterialDialog.Builder(this).content(R.string.txt_unsupported_video_type)

				.positiveColorRes(R.color.primary_color).positiveText(R.string.ok_txt)

				.widgetColorRes(R.color.primary_color).onPositive(new SingleButtonCallback()
				{

					@Override
					public void onClick(@NonNull
										MaterialDialog dialog, @NonNull
										DialogAction which)
					{
						dialog.dismiss();
					}

				}).build();

		mCorruptImageDialog = new MaterialDialog.Builder(this).content(R.string.corrupt_image_txt)

				.positiveColorRes(R.color.primary_color).positiveText(R.string.ok_txt)

				.widgetColorRes(R.color.primary_color).onPositive(new SingleButtonCallback()
				{

					@Override
					public void onClick(@NonNull
										MaterialDialog dialog, @NonNull
										DialogAction which)
					{
						dialog.dismiss();
					}

				}).build();

		// The message is formatted with maxImageCount, so this must run after onCreate has read
		// that extra.
		mMaxImageSelectionDialog = new MaterialDialog.Builder(this).content(R.string.max_image_selection, maxImageCount)

				.positiveColorRes(R.color.primary_color).positiveText(R.string.ok_txt)

				.widgetColorRes(R.color.primary_color).onPositive(new SingleButtonCallback()
				{

					@Override
					public void onClick(@NonNull
										MaterialDialog dialog, @NonNull
										DialogAction which)
					{
						dialog.dismiss();
					}

				}).build();
	}

	/**
	 * Matches by name suffix after lowercasing: jpeg, jpg and png in every mode, bmp except in SDK
	 * mode, and the video suffixes only in kiosk mode.
	 */
	private boolean isValidImageType(String fileName)
	{
		fileName = fileName.toLowerCase();
		return fileName.endsWith("jpeg") ||
				fileName.endsWith("jpg") ||
				fileName.endsWith("png") ||
				(!fromSdkAddPhotos && fileName.endsWith("bmp")) ||
				(!fromTaggedImageActivity && !fromSdkAddPhotos && isVideoFile(fileName));
	}

	/**
	 * Suffix test after lowercasing, so for example CLIP.MP4 matches.
	 */
	private static boolean isVideoFile(String fileName) {
		fileName = fileName.toLowerCase();
		// Video files are recognised by their extension
		return fileName.endsWith("avi") || fileName.endsWith("mpg") || fileName.endsWith("mpeg") || fileName.endsWith("mov") || fileName.endsWith("wmv") || fileName.endsWith("mp4");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		if (id == IMAGE_GRID_LOADER)
		{

			String bucket = mBucketName;
			// The first two arguments bind the LIKE and NOT LIKE patterns of SELECTION_CLAUSE, the
			// last two the image and video media type codes.
			String selectionArgs[] = new String[]{"%/" + bucket + "/%.%",
					"%/" + bucket + "/%/%",
					Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
					Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
			};

			return new CursorLoader(this, IMAGE_MEDIA_STORE,
					ALBUMS_PROJECTION, SELECTION_CLAUSE, selectionArgs,
					ORDER_BY);

		}
		// Any other id yields no loader.
		return null;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if(cursor != null){

			// swapCursor leaves the old cursor open; the CursorLoader closes the cursors it has
			// delivered.
			imageAdapter.swapCursor(cursor);
			// Also stored in imageCursor, because selectAll and getTotalCount read that field
			// rather than the adapter's own cursor.
			imageAdapter.imageCursor = cursor;
			mImagecount = cursor.getCount();
			// Reset before counting, since each restartLoader delivers a fresh cursor.
			validImageCount = 0;
			// Loop through all images
			if(cursor.getCount() > 0){

				// Same row walk and decode fallback as selectAll, so the select-all label and the
				// counts follow the same checks.
				cursor.moveToFirst();
			do {
				String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				int imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
				int imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
				long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));

				// If height and width are not available then decode the image to see if it is corrupt
				if (imageHeight == 0 || imageWidth == 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fullPath, options);
					imageHeight = options.outHeight;
					imageWidth = options.outWidth;
				}

				// Count the media that can be selected. If not from kiosk transfer, the media must also be at most 20MB and within 10800x8192 pixels.
				if (fromKioskTransfer) {
					// Selectable means: positive dimensions, a valid type, no ? | < > * in the
					// path, and not a video of 0 seconds.
					if (isImageDimensionsPositive(imageWidth, imageHeight) &&
							isValidImageType(fullPath) &&
							!(Pattern.matches(".*[?|<>*].*", fullPath)) &&
							!isCorruptVideo(cursor)) {

						validImageCount++;
					}
				} else {
					// The non-kiosk count checks limits, dimensions, type and size, but not file
					// name characters or video duration.
					if (isImageDimensionsWithinPixelLimits(imageWidth, imageHeight) && isImageDimensionsPositive(imageWidth, imageHeight) && isValidImageType(fullPath) && isImageSizeLessThanMaximumFilesize(fileSize)) {
						validImageCount++;
					}
				}
			} while(cursor.moveToNext());
			}
			// Set actionbar image count
			setImageCount();
		}
	}

	/**
	 * Tests the MIME prefix and treats null as not a video; video/mp4 matches, image/jpeg does
	 * not.
	 */
	private boolean isVideoMimeType(String mimeType){
		return mimeType != null && mimeType.startsWith("video");
	}

	// A video of 0 seconds is corrupt, as the grid shows it.
	private boolean isCorruptVideo(Cursor cursor){
		// Reads the cursor's current row, so callers position the cursor first.
		return isVideoMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)))
				&& cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)) == 0;
	}

	/**
	 * A failed decode's 0 or -1 fails this test.
	 */
	private boolean isImageDimensionsPositive(long width, long height){
		return width > 0 && height > 0;
	}

	/**
	 * Inclusive limits: 10800 x 8192 passes, while 10801 pixels wide fails.
	 */
	private boolean isImageDimensionsWithinPixelLimits(long width, long height) {
		return width <=  10800 && height <=  8192;
	}

	/**
	 * Inclusive: a file of exactly 20971520 bytes passes.
	 */
	private boolean isImageSizeLessThanMaximumFilesize(long filesize) {
		return filesize <=  MAX_IMAGE_FILESIZE;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor from the adapter so the grid stops reading it once the loader
		// resets.
		imageAdapter.swapCursor(null);

	}

}
