/*
 * Lists the device's photo and video albums, plus a pre-tag album read from the app database's
 * taggedImages table, and lets the user open one album at a time to pick images. Each pick starts
 * a grid or tag screen, and the selection that comes back is merged into per-album state.
 * selectedImagesMap (album name to paths) holds that state; in SDK mode imageSourcesMap (path to
 * ImageSource) is the main record and selectedImagesMap is rebuilt from it after each merge.
 * onCreate seeds both from intent extras, and onResume rebuilds the album list whenever read
 * permission is granted and storage is mounted. onActivityResult or doneClicked then hands the
 * selection to the caller, to the upload screen, or to a local broadcast, chosen by the
 * fromTaggedImageActivity and fromSdkAddPhotos flags.
 */
package com.elsadex.wifi;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsadex.wifi.adapters.AlbumsViewAdapter;
import com.elsadex.wifi.models.AlbumsModel;
import com.elsadex.wifi.models.FileCollection;
import com.elsadex.wifi.models.ImageSource;
import com.elsadex.wifi.utils.Analytics;
import com.elsadex.wifi.utils.ErrorLogger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AlbumsViewActivity extends FujifilmActivityBase {

	/**
	 * Extra set to true on the local broadcast sent by goBack, so receivers of
	 * ACTION_PHOTOS_SELECTED can tell a back navigation from a finished selection.
	 */
	public static final String EXTRA_BACK_PRESSED = "EXTRA_BACK_PRESSED";
	/**
	 * Carries the selection both in and out; in SDK mode the value is a HashMap of path to
	 * ImageSource, otherwise a FileCollection of paths.
	 */
	public static final String EXTRA_SELECTED_IMAGES = "ImagesToUpload";
	/**
	 * Paths that arrive under this key are grouped into usedImagesMap and subtracted from the
	 * selection in getGlobals; per album they are also passed on to the child screens.
	 */
	public static final String EXTRA_USED_IMAGES = "ImagesToDisallowChangeOfState";
	/**
	 * Sent to the upload screen next to EXTRA_SELECTED_IMAGES, which carries the same selection
	 * with previously uploaded images removed.
	 */
	public static final String EXTRA_SELECTED_IMAGES_UNFILTERED = "EXTRA_SELECTED_IMAGES_UNFILTERED";
	/**
	 * Holds the byte total computed by getTotalSize for the collection being handed on.
	 */
	public static final String EXTRA_TOTAL_SIZE = "totalSize";
	/**
	 * When absent, maxImageCount becomes Integer.MAX_VALUE; a value of exactly 1 switches
	 * onActivityResult into single-selection handling.
	 */
	public static final String EXTRA_MAX_IMAGE_COUNT = "MAX_IMAGE_COUNT";
	/**
	 * When true, updateDoneButton enables the done button even with nothing selected; the flag is
	 * also forwarded to the child screens.
	 */
	public static final String EXTRA_ALWAYS_ENABLE_DONE_BUTTON = "EXTRA_ALWAYS_ENABLE_DONE_BUTTON";
	
	/**
	 * Key under which pre-tag images are filed in selectedImagesMap and usedImagesMap;
	 * addSelectedImages also maps a null or blank bucket name from a child to this key.
	 */
	private static final String PRETAG_BUCKET_NAME = "pretagphotos";
	
	/**
	 * Keyed by bucket display name, not bucket id. Lists rebuilt from SDK sources can be empty,
	 * which is why hasSelectedImages checks each list's size rather than just the map's size.
	 */
	private Map<String, ArrayList<String>> selectedImagesMap;
	/**
	 * Filled only from EXTRA_USED_IMAGES in onCreate; getGlobals removes these paths from the
	 * matching album's selection.
	 */
	private Map<String, ArrayList<String>> usedImagesMap;
	/**
	 * True when a selection came in through the extras, and afterwards true exactly while
	 * getGlobals is non-empty; sent to each child as EXTRA_GLOBAL_SELECTED_IMAGES.
	 */
	private boolean globalImages;
	private boolean alwaysEnableDoneButton;
	public static final String ACTION_PHOTOS_SELECTED = "ALBUMS_ACTION_PHOTOS_SELECTED";
	/**
	 * The same list instance is handed to the adapter in onCreate; onResume clears and refills it
	 * in place and then notifies the adapter.
	 */
	private ArrayList<AlbumsModel> mAlbumsModel = new ArrayList<AlbumsModel>();
	private ActionBar mActionBar;
	/**
	 * Set in onResume before the album queries and shared by the static query helpers through
	 * their parameters.
	 */
	private static ContentResolver sContentResolver;
	private AlbumsViewAdapter albumsViewAdapter;
	private boolean fromTaggedImageActivity;
	private boolean fromSdkAddPhotos;
	/**
	 * Only used in SDK mode. Keys are image paths, some with a "/pretag" suffix and with
	 * apostrophes written as %QUOT%; the values record which album kind each path was picked from.
	 */
	private HashMap<String, ImageSource> imageSourcesMap;
	/**
	 * Also passed to every child screen, together with an external image count, so the limit spans
	 * all albums.
	 */
	private int maxImageCount;
	private static final String[] PROJECTION_BUCKET_IMAGES = new String[] {
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
	/**
	 * COLLATE NOCASE sorts buckets alphabetically regardless of letter case, so "camera" and
	 * "Camera" sort together.
	 */
	private static final String IMAGES_BUCKET_ORDER_BY = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE";
	/**
	 * Passed in the selection position of the image query in onResume, so that query has no
	 * filter.
	 */
	private static final String IMAGES_BUCKET_GROUP_BY = null;
	private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final String[] PROJECTION_BUCKET_VIDEOS = new String[] {
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA };
	private static final String VIDEOS_BUCKET_ORDER_BY = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE";
	private static final String VIDEOS_BUCKET_GROUP_BY = null;
	private static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Built in onCreate with a non-cancelable layout; its accept button dismisses it and finishes
	 * the activity.
	 */
	private AlertDialog errDialog;
	/**
	 * Reuses the same layout as errDialog; on show its text is replaced and its button asks for
	 * read permission with request code 2.
	 */
	private AlertDialog requestStorge;
	private ConnectivityManager connectivityManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;
	private static final String TAG = "ALBUMS_VIEW_ACTIVITY";
	private static final String TAG_TRANSFER = "ALBUMS_VIEW_ACTIVITY_TRANSFER";
	private static final String TAG_SDK = "ALBUMS_VIEW_ACTIVITY_SDK";
	private Button mDoneBtn;
	/**
	 * Set before a child screen is started and cleared in onResume, so a second tap before the
	 * child appears cannot start a second child.
	 */
	private boolean mAlbumSelected;

	/**
	 * Must be able to read intent extras: getExtras() is dereferenced without a null check, so the
	 * activity needs at least one extra to start. Selection state is built first, then
	 * super.onCreate runs and the views, dialogs, list click handler and network callback are set
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        selectedImagesMap = new HashMap<String, ArrayList<String>>();
        usedImagesMap = new HashMap<String, ArrayList<String>>();
		Bundle extras = getIntent().getExtras();
		mAlbumSelected = false;
        fromTaggedImageActivity = extras.getBoolean("fromTaggedImageActivity", false);
        fromSdkAddPhotos = extras.getBoolean("fromSdkAddPhotos", false);
        alwaysEnableDoneButton = extras.getBoolean(EXTRA_ALWAYS_ENABLE_DONE_BUTTON, false);
        
        // An explicit count is stored as is, including 0; only a missing key means unlimited.
        if (extras.containsKey(EXTRA_MAX_IMAGE_COUNT)) {
        	maxImageCount = extras.getInt(EXTRA_MAX_IMAGE_COUNT);
        } else {
        	maxImageCount = Integer.MAX_VALUE;
        }

        // In SDK mode the extra is a source map that is kept and also converted into per-album
        // lists; otherwise the FileCollection paths are grouped by album through the media store.
        if (extras.containsKey(EXTRA_SELECTED_IMAGES)) {
            if (fromSdkAddPhotos) {
                imageSourcesMap = (HashMap<String, ImageSource>) extras.getSerializable(EXTRA_SELECTED_IMAGES);
            	fromSDKSetupSelectedImagesInformations(imageSourcesMap);
            }
            else {
	            FileCollection fc = (FileCollection) extras.getSerializable(EXTRA_SELECTED_IMAGES);
	            ArrayList<String> selectedImages = null;
	            if (fc != null) {
	            	selectedImages = fc.GetFileCollectionPaths();
	            }
	            setupSelectedImageInformation(selectedImages);
            }
            // Set whenever the key is present, even when the collection turns out empty;
            // updateGlobal below can clear it again if used images are supplied.
            globalImages = true;
        }
        
        // Grouping the used images first lets updateGlobal decide whether anything selectable
        // remains once they are subtracted.
        if (extras.containsKey(EXTRA_USED_IMAGES)) {
            ArrayList<String> usedImages = extras.getStringArrayList(EXTRA_USED_IMAGES);
            setupUsedImageInformation(usedImages);
            updateGlobal();
        }

		// Nothing above touches a view, so the selection setup can safely run before the layout is
		// inflated here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albums_view);
		mActionBar = getActionBar();

		LayoutInflater inflator = LayoutInflater.from(AlbumsViewActivity.this);
		inflator.inflate(R.layout.btn_custom_layout, null);
		
		// Has to be assigned before updateDoneButton below and before any onActivityResult call,
		// both of which dereference it.
		mDoneBtn = (Button)findViewById(R.id.doneBtn);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		
		// Use the tag done text when selecting for tagging or for the SDK
		if(fromSdkAddPhotos || fromTaggedImageActivity) {
			mDoneBtn.setText(R.string.tag_done_btn);
		}
		
	  	mDoneBtn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.fuji_text_color_square_buttom, null));
	  	mDoneBtn.setBackgroundResource(R.drawable.fujifilm_button);
		
		// Set the margins
	  	int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getApplicationContext().getResources().getDisplayMetrics());
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mDoneBtn.getLayoutParams();
		marginParams.setMargins(marginPixels, marginPixels, marginPixels, marginPixels);
		
		// Bold the text
		mDoneBtn.setTypeface(mDoneBtn.getTypeface(), Typeface.BOLD);

		// Sets the initial enabled state from the selection gathered from the extras.
		updateDoneButton();
		
		final ListView galleryList = (ListView) findViewById(R.id.galleryList);
		albumsViewAdapter = new AlbumsViewAdapter(this, mAlbumsModel);
		galleryList.setAdapter(albumsViewAdapter);
		
		// The inflated view becomes the dialog body; it is created here but only shown from
		// elsewhere.
		View wifi_switch_view = getLayoutInflater().inflate(R.layout.alert_wifi_switched, (ViewGroup) getCurrentFocus());
		errDialog = new AlertDialog.Builder(AlbumsViewActivity.this).setView(wifi_switch_view).create();
		errDialog.setCancelable(false);
		// The accept button is looked up in onShow because the dialog's content views exist only
		// once the dialog is shown.
		errDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				View yesBtn = errDialog.findViewById(R.id.wifi_switched_accept_btn);
				yesBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						errDialog.dismiss();
						finish();
					}
				});
			}
		});
		
		// Same layout as errDialog, inflated without attaching; onShow swaps in the storage
		// request text and a different button action.
		View storge_permission_view = getLayoutInflater().inflate(R.layout.alert_wifi_switched,
				(ViewGroup) getCurrentFocus(), false);
		requestStorge = new AlertDialog.Builder(AlbumsViewActivity.this).setView(storge_permission_view).create();
		requestStorge.setCancelable(false);
		requestStorge.setOnShowListener(new DialogInterface.OnShowListener() {
			
			 @Override
			 public void onShow(DialogInterface arg0) {
				  View okBtn = requestStorge.findViewById(R.id.wifi_switched_accept_btn);
				  okBtn.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  requestStorge.dismiss();
						  String[] permissions = new String[1];
						  // From Android 13 (TIRAMISU) on, image access is requested as
						  // READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE; onStart, onResume
						  // and onRestoreInstanceState make the same choice.
						  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							  permissions[0] = Manifest.permission.READ_MEDIA_IMAGES;
						  } else {
							  permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
						  }

						  // The grant takes effect through the permission checks in onStart and
						  // onResume the next time they run.
						  ActivityCompat.requestPermissions(
								  AlbumsViewActivity.this,
								  permissions,
								  2);
					  }
				  });

				  TextView gsAlertText = (TextView) requestStorge.findViewById(R.id.wifi_switched_text);
				  gsAlertText.setText(R.string.request_storage_txt);
			 }
		});
		
		// Opens either the grid for a media album or the tag screen for the pre-tag album, passing
		// that album's part of the selection and the count selected elsewhere; both use request
		// code 1, which onActivityResult handles.
		galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores further taps once a child has been launched, until onResume resets the
				// flag.
				if(mAlbumSelected) return;
				
				AlbumsModel model = (AlbumsModel) galleryList.getItemAtPosition(position);
				// The pre-tag entry is recognized only by its displayed name matching the
				// localized pre_tag_photos_txt string, ignoring case.
				if(!model.getName().equalsIgnoreCase(getString(R.string.pre_tag_photos_txt))) {
					Intent imgGrid = new Intent(AlbumsViewActivity.this, ImageGridActivity.class);
					imgGrid.putExtra("bucketname", model.getName());
					imgGrid.putExtra("displayname", model.getDisplayName());
					imgGrid.putExtra("fromTaggedImageActivity", fromTaggedImageActivity);
			        imgGrid.putExtra("fromSdkAddPhotos", fromSdkAddPhotos);
			        imgGrid.putExtra(EXTRA_MAX_IMAGE_COUNT, maxImageCount);
			        // Number of images already selected outside this album, so the grid can count
			        // them against maxImageCount.
			        imgGrid.putExtra("EXTRA_EXTERNAL_IMAGE_COUNT", getExternalImageCount(model.getName()));
			        imgGrid.putExtra(EXTRA_ALWAYS_ENABLE_DONE_BUTTON, alwaysEnableDoneButton);
		            // Selection and used lists are looked up by the album name; when the album has
		            // no selection neither extra is sent, and the used list may still be null when
		            // a selection exists.
		            if (selectedImagesMap.containsKey(model.getName())) {
		            	imgGrid.putExtra(EXTRA_SELECTED_IMAGES, new FileCollection(selectedImagesMap.get(model.getName())));
		            	imgGrid.putExtra(EXTRA_USED_IMAGES, (Serializable)usedImagesMap.get(model.getName()));
		            }
		            imgGrid.putExtra("EXTRA_GLOBAL_SELECTED_IMAGES", globalImages);
		            mAlbumSelected = true;
					startActivityForResult(imgGrid, 1);
				}
				else {
					Intent tag = new Intent(AlbumsViewActivity.this, TagImagesActivity.class);
					// isUpload is sent only outside SDK mode.
					if (!fromSdkAddPhotos) {
						// Set the extra telling the activity that this is the premier intent handler when bringing up the photos to tag
						tag.putExtra("isUpload", true);
					}
					
					tag.putExtra("fromSdkAddPhotos", fromSdkAddPhotos);
			        tag.putExtra(EXTRA_MAX_IMAGE_COUNT, maxImageCount);
			        // For the pre-tag album the count and selection are keyed by
			        // PRETAG_BUCKET_NAME, not by the entry's displayed name.
			        tag.putExtra("EXTRA_EXTERNAL_IMAGE_COUNT", getExternalImageCount(PRETAG_BUCKET_NAME));
			        tag.putExtra(EXTRA_ALWAYS_ENABLE_DONE_BUTTON, alwaysEnableDoneButton);
		            if (selectedImagesMap.containsKey(PRETAG_BUCKET_NAME)) {
		            	tag.putExtra(EXTRA_SELECTED_IMAGES, new FileCollection(selectedImagesMap.get(PRETAG_BUCKET_NAME)));
		            	tag.putExtra(EXTRA_USED_IMAGES, (Serializable)usedImagesMap.get(PRETAG_BUCKET_NAME));
		            }
		            tag.putExtra("EXTRA_GLOBAL_SELECTED_IMAGES", globalImages);
					tag.putExtra("displayname", model.getDisplayName());
					mAlbumSelected = true;
					startActivityForResult(tag, 1);
				}
			}
		});
		
		// The settings button sits inside the no-access panel that onStart shows when read
		// permission is missing.
		Button gotoSettings = (Button) findViewById(R.id.no_access).findViewById(R.id.go_to_settings_button);
		gotoSettings.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Show information about app control in settings
						// Check to be sure the user has an application to handle
						// the intent
						Intent appDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null));
						// Only starts the settings screen when some activity can handle the
						// intent, so the tap does nothing otherwise.
						if (FujifilmApplication.ActivityExists(AlbumsViewActivity.this, appDetails)) {
							// Launch the Application Details from Android Settings
							startActivity(appDetails);
						}
					}
				});
	
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Set the margins
	  	int btnMarginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getApplicationContext().getResources().getDisplayMetrics());
		ViewGroup.MarginLayoutParams btnMarginParams = (ViewGroup.MarginLayoutParams) gotoSettings.getLayoutParams();
		btnMarginParams.setMargins(btnMarginPixels, btnMarginPixels, btnMarginPixels, btnMarginPixels);
	
		gotoSettings.setBackgroundResource(R.drawable.fujifilm_button);
		
		// Bold the text
		gotoSettings.setTypeface(gotoSettings.getTypeface(), Typeface.BOLD);
		
		// Drives the "connect to wifi" hint from the default network: shown when the new default
		// network has no Wi-Fi transport and when it is lost.
		networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                boolean hasWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                // If connected to wifi then don't show connect to wifi text
                showHideConnectToWifiText(!hasWifi);
            }

            @Override
            public void onLost(Network network) {
                showHideConnectToWifiText(true);
            }
        };
        // Tracks only the system's default network, so a secondary Wi-Fi link does not hide the
        // hint.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
	}


	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops callbacks from reaching a destroyed
		// activity's views.
		connectivityManager.unregisterNetworkCallback(networkCallback);
		super.onDestroy();
	}

	/**
	 * Network callbacks arrive off the main thread, so the layout change is posted to the UI
	 * thread. The text is hidden by collapsing its height and top margin to 0 rather than by
	 * changing visibility. When shown it is 18 dp high with a 10 dp top margin, for example 54 and
	 * 30 pixels at density 3.0.
	 */
	private void showHideConnectToWifiText(final boolean visible) {
        //Make sure we do this on the UI thread.
        runOnUiThread(() -> {
            View txtView = findViewById(R.id.albums_view_connect_to_wifi_text);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtView.getLayoutParams();
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            int hideTopUnits = visible ?
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics) :
                    0;
            int hideMarginTop = visible ?
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics) :
                    0;
            layoutParams.height = hideTopUnits;
            layoutParams.setMargins(0, hideMarginTop, 0, 0);
            txtView.setLayoutParams(layoutParams);
        });
    }

    /**
     * Outside SDK mode this sums the list sizes of every other album; with {A:[a1,a2], B:[b1]} and
     * album A it returns 1. In SDK mode the count comes from the source map instead.
     */
    private int getExternalImageCount(String albumName) {
    	int cnt = 0;
    	
    	if (fromSdkAddPhotos) {
    		cnt += getExternalImageCountForSDKAddPhotos(albumName);
    	}
    	else {
	    	// The opened album is skipped by exact name match, so for the pre-tag album the caller
	    	// must pass PRETAG_BUCKET_NAME.
	    	Set<String> albumNames = selectedImagesMap.keySet();
	    	for (String name : albumNames) {
	    		if (name.equals(albumName)) {
	    			continue;
	    		}
	    		cnt += selectedImagesMap.get(name).size();
	    	}
    	}
    	
    	return cnt;
    }
    
    /**
     * Adds up getExternalCountForImage over every path in the source map; returns 0 when no map
     * exists.
     */
    private int getExternalImageCountForSDKAddPhotos(String albumName) {
    	int cnt = 0;
    	
    	if (imageSourcesMap != null) {
	    	Set<String> imagePaths = imageSourcesMap.keySet();
	    	for (String imagePath : imagePaths) {
	    		cnt += getExternalCountForImage(imagePath, albumName);
	    	}
    	}
    	
    	return cnt;
    }
    
    /**
     * Returns 0, 1 or 2 for one selected path relative to the album being opened. testSource is
     * PRETAG for the pre-tag album and LOCAL for any other. A path inside the opened album counts
     * once only if it is MULTIPLE or came from somewhere else: /x/Camera/p.jpg stored as LOCAL
     * gives 0 for Camera, as MULTIPLE gives 1. A path outside the album that is pre-tag selected
     * counts once unless its only source is testSource. Any other path counts 1, or 2 when
     * MULTIPLE.
     */
    private int getExternalCountForImage(String imagePath, String albumName) {
    	int cnt = 0;
    	ImageSource testSource;
    	ImageSource currentSelectionSource;
    	
    	testSource = ImageSource.LOCAL;
		// Exact match against PRETAG_BUCKET_NAME; the pre-tag album's displayed name would not
		// select the PRETAG source here.
		if (albumName.equals(PRETAG_BUCKET_NAME)) {
    		testSource = ImageSource.PRETAG;
    	}
		currentSelectionSource = imageSourcesMap.get(imagePath);
    	
    	if (doesImageBelongToAlbum(imagePath, albumName)) {
    		if ( (currentSelectionSource  == ImageSource.MULTIPLE) || (currentSelectionSource  != testSource) ) {
    			cnt++;
    		}
    	}
    	else if(isImageSelectedInPretag(imagePath)) {
    		// Not counted when its only source is the album being opened
    		if (!( (currentSelectionSource != ImageSource.MULTIPLE) && (currentSelectionSource == testSource) )) {
    			cnt++;
    		}
    	}
    	else {
    		// The selection doesn't currently have the image so it is being added.
    		// If the tag type is multiple then give it 2 else give it one (there is no removal)
    		if (currentSelectionSource == ImageSource.MULTIPLE) {
    			cnt += 2;
    		}
    		else {
    			cnt++;
    		}
    	}
    	
    	return cnt;
    }
    
    /**
     * Shows the album list only when the version-appropriate read permission is granted; otherwise
     * shows the no-access panel with allow_access formatted with the app name.
     */
    @Override
	protected void onStart() {
		super.onStart();
		View view = findViewById(R.id.galleryList);
		View noMedia = findViewById(R.id.no_access);
		String permission;

		// Pick the read permission that applies to this Android version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permission =  Manifest.permission.READ_MEDIA_IMAGES;
		} else {
			permission =  Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			String allowAccessMsg = String.format(getResources().getString(R.string.allow_access),
					getResources().getString(R.string.app_name));
			TextView allowTxt = (TextView) noMedia.findViewById(R.id.allow_access_text);
			allowTxt.setText(allowAccessMsg);

			view.setVisibility(View.GONE);
			noMedia.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			noMedia.setVisibility(View.GONE);
		}
	}

	/**
	 * Broadcasts ACTION_PHOTOS_SELECTED with EXTRA_BACK_PRESSED set and no selection extra,
	 * telling local receivers the user backed out.
	 */
	public void goBack() {
        Intent sign = new Intent(ACTION_PHOTOS_SELECTED);
        sign.putExtra(EXTRA_BACK_PRESSED, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sign);
	}
	
	@Override
    public void onBackPressed() {
		// Result code 3 is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(3);
        goBack();
		super.onBackPressed();    	
    }
	
    /**
     * Compares the given list with the current globals; ArrayList.equals checks element by element
     * in order, so the same paths in a different order count as different.
     */
    private boolean imageListMatchesGlobal(ArrayList<String> list) {
    	ArrayList<String> globals = getGlobals();
    	
    	if (globals.size() != list.size()) {
    		return false;
    	}
    	
    	return globals.equals(list);
    }
    
    /**
     * Removes every path in list from every album, drops albums that become empty and installs the
     * rebuilt map. onActivityResult passes the globals snapshot taken before merging; if the merge
     * left the globals unchanged, the snapshot equals them and nothing is removed. Otherwise the
     * earlier selection is dropped: for example {A:[a1,a2]} with list [a1] becomes {A:[a2]}.
     */
    public void updateSelected(ArrayList<String> list) {
    	// If the global is the same as this selection then don't update
    	if (imageListMatchesGlobal(list)) {
    		return;
    	}

    	Map<String, ArrayList<String>> newVals = new HashMap<String, ArrayList<String>>();
    	Set<String> keys = selectedImagesMap.keySet();
    	
    	for (String imageKey : keys) {
    		ArrayList<String> selectedImages = selectedImagesMap.get(imageKey);
    		
    		for (String i : list) {
        		// List.remove(Object) takes out only the first matching entry, so a path listed
        		// twice in an album loses one copy per pass.
        		if (selectedImages.contains(i)) {
        			selectedImages.remove(i);
        		}
	    	}
    		
    		if (!selectedImages.isEmpty()) {
    			newVals.put(imageKey, selectedImages);
    		}
    	}
    	
    	selectedImagesMap = newVals;
    }
    
    /**
     * Copies each album's selection, removes that album's used images, then flattens all albums
     * into one list. For example selected {A:[a1,a2]} with used {A:[a1]} yields [a2]. Used images
     * in an album with no selection are ignored, and the result order follows HashMap iteration.
     */
    public ArrayList<String> getGlobals() {
    	// Combine all the selected images into one array and return
    	Map<String, ArrayList<String>> globalVals = new HashMap<String, ArrayList<String>>();
    	
    	Set<String> keys = selectedImagesMap.keySet();
    	Set<String> usedKeys = usedImagesMap.keySet();

    	for (String imgKey : keys) {
    		ArrayList<String> selectedImages = selectedImagesMap.get(imgKey);
    		ArrayList<String> newImages = new ArrayList<String>();
    		
    		for (String i : selectedImages) {
    			newImages.add(i);
    		}
    		
    		globalVals.put(imgKey, newImages);
    	}
    	
    	for (String imgKey : usedKeys) {
    		if (globalVals.containsKey(imgKey)) {
	    		ArrayList<String> usedImages = usedImagesMap.get(imgKey);
	    		
	    		for (String i : usedImages) {
	    			if (globalVals.get(imgKey).contains(i)) {
	    				ArrayList<String> usedImgs = globalVals.get(imgKey);
	    				usedImgs.remove(i);
	    				globalVals.put(imgKey, usedImgs);
	    			}
	    		}
    		}
    	}

    	ArrayList<String> list = new ArrayList<String>();

    	if (!globalVals.isEmpty()) {
	    	keys = globalVals.keySet();
	    	for (String imageKey : keys) {
	    		list.addAll(globalVals.get(imageKey));
	    	}
    	}
    	
    	return list;
    }

    /**
     * Keeps globalImages in step with whether any selected image remains after used images are
     * subtracted.
     */
    public void updateGlobal() {
    	if (getGlobals().isEmpty()) {
    		globalImages = false;
    	}
    	else {
    		globalImages = true;
    	}
    }

    /**
     * Rebuilds imageSourcesMap to hold only paths still present in selectedImagesMap, keyed by the
     * bare path. For each path it prefers the source stored under the "/pretag"-suffixed key and
     * falls back to the bare path. Paths with no source under either key are dropped.
     */
    public void filterImageMap() {
    	HashMap<String, ImageSource> newMap = new HashMap<String, ImageSource>();
    	
    	Set<String> keys = selectedImagesMap.keySet();
    	for (String imgKey : keys) {
    		ArrayList<String> list = selectedImagesMap.get(imgKey);
    		
    		for (String i : list) {
    			// "/pretag" is 7 characters, so only a longer path can end with it; shorter paths
    			// go straight to the plain lookup below.
    			if (i.length() > 7) {
	    			String pre_check_str = i.substring(i.length() - 7);
	    			String pretagKey;
			    	
			    	// A path already ending in "/pretag" is looked up as is; "/a/b.jpg" is looked
			    	// up first as "/a/b.jpg/pretag".
			    	if (pre_check_str.equals("/pretag")) {
			    		pretagKey = i;
			    	}
			    	else {
			    		pretagKey = i + "/pretag";
			    	}
			    	
			    	ImageSource source = imageSourcesMap.get(pretagKey) != null ? imageSourcesMap.get(pretagKey) : imageSourcesMap.get(i);
			    	
			    	if (source != null) {
			    		newMap.put(i, source);
			    	}
		        }
    			else {
    				ImageSource source = imageSourcesMap.get(i);
    				
    				if (source != null) {
			    		newMap.put(i,  source);
			    	}
    			}
    		}
  		}
    	
    	imageSourcesMap = newMap;
    }
    
	/**
	 * Handles the grid and tag screens (request code 1). On RESULT_OK the returned album selection
	 * is merged and the activity exits through one of three routes chosen by mode. On
	 * RESULT_CANCELED with extras the merge still happens but the activity stays open. The done
	 * button is refreshed afterwards in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				
				// Assumes data and the collection are present on RESULT_OK; both are dereferenced
				// without a null check here.
				FileCollection fc = (FileCollection) data.getSerializableExtra(EXTRA_SELECTED_IMAGES);
				boolean backToGlobal = data.getBooleanExtra("EXTRA_GLOBAL_SELECTED_IMAGES", false);
				// Taken before the merge so updateSelected can tell whether the globals changed
				// and, if so, drop the earlier selection.
				ArrayList<String> shadowSelectedImages = getGlobals();
				
				ArrayList<String> selectedImages = fc.GetFileCollectionPaths();
				if (selectedImages != null) {
		            addSelectedImages(data.getStringExtra("bucketname"), selectedImages);
		        }
				
		        // In single-selection mode, when globals were active and the child did not report
		        // returning to them, the earlier selection is removed so only the new pick
		        // remains, and globals are switched off.
		        if (!backToGlobal && globalImages && (maxImageCount == 1)) {
		        	updateSelected(shadowSelectedImages);
		        	globalImages = false;
		        }
		        
		        updateGlobal();
				
				// The selection goes back to the caller as the result intent (addressed to
				// MediaAccessActivity) with unfiltered paths and their total size, rather than
				// starting a new screen.
				if (fromTaggedImageActivity)
				{
				    Intent outIntent = new Intent(this, MediaAccessActivity.class);
				    ArrayList<String> selectedPhotos = getAllSelectedImages(false);
				    FileCollection fileCollection = new FileCollection(selectedPhotos);
				    outIntent.putExtra(EXTRA_SELECTED_IMAGES, fileCollection);
				    outIntent.putExtra(EXTRA_TOTAL_SIZE, getTotalSize(fileCollection.GetFileCollectionPaths()));
				    setResult(RESULT_OK, outIntent);
				    finish();
				} 
				else if (fromSdkAddPhotos) {
					
					// With a limit of one, the source map is pruned to what is still selected
					// before it is broadcast.
					if (maxImageCount == 1) {
						filterImageMap();
					}
					
				    // The SDK receives the whole source map, not the per-album lists.
				    Intent sign = new Intent(ACTION_PHOTOS_SELECTED);
				    sign.putExtra(EXTRA_SELECTED_IMAGES, imageSourcesMap);
				    LocalBroadcastManager.getInstance(this).sendBroadcast(sign);
				    setResult(RESULT_OK);
				    finish();
				}
				else {
				    Intent outIntent = new Intent(this, ImageUploadActivity.class);
                    // Any existing upload screen is finished through its static reference before a
                    // new one is started with the fresh selection.
                    if (ImageUploadActivity.sThisActivity != null) {
                        ImageUploadActivity.sThisActivity.finish();
                    }
				    // The filtered list leaves out images already uploaded, and only its size goes
				    // into EXTRA_TOTAL_SIZE; the unfiltered list is sent alongside.
				    ArrayList<String> selectedImagesFiltered = getAllSelectedImages(true);
                    ArrayList<String> selectedImagesUnfiltered = getAllSelectedImages(false);
				    FileCollection fileCollectionFiltered = new FileCollection(selectedImagesFiltered);
                    FileCollection fileCollectionUnfiltered = new FileCollection(selectedImagesUnfiltered);
				    outIntent.putExtra(EXTRA_SELECTED_IMAGES, fileCollectionFiltered);
				    outIntent.putExtra(EXTRA_SELECTED_IMAGES_UNFILTERED, fileCollectionUnfiltered);
				    outIntent.putExtra(EXTRA_TOTAL_SIZE, getTotalSize(fileCollectionFiltered.GetFileCollectionPaths()));
					setResult(RESULT_OK);
					finish();
					startActivity(outIntent);
					finish();
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				// A cancelled child may still return its edited selection; without extras nothing
				// is merged.
				if (data != null && data.getExtras() != null) {
					FileCollection fc = (FileCollection) data.getSerializableExtra(EXTRA_SELECTED_IMAGES);
					boolean backToGlobal = data.getBooleanExtra("EXTRA_GLOBAL_SELECTED_IMAGES", false);
					ArrayList<String> selectedImages = null;
					ArrayList<String> shadowSelectedImages = getGlobals();
					
					if (fc != null) {
						selectedImages = fc.GetFileCollectionPaths();
					}
					
					if (selectedImages != null) {
			            addSelectedImages(data.getStringExtra("bucketname"), selectedImages);
			        }
					
			        if (!backToGlobal && globalImages && (maxImageCount == 1)) {
			        	updateSelected(shadowSelectedImages);
			        	globalImages = false;
			        }
			        
			        updateGlobal();

					if (fromSdkAddPhotos && (maxImageCount == 1)) {
						filterImageMap();
					}
				}
			}
			break;
		}
		
		updateDoneButton();
	}

	/**
	 * Merges one album's returned selection; a null or blank bucket name means the pre-tag album.
	 * Outside SDK mode the album's list is replaced wholesale and removed when empty. In SDK mode
	 * each affected path's ImageSource is recomputed, entries that end UNDEFINED are deleted, and
	 * selectedImagesMap is rebuilt from the map.
	 */
	private void addSelectedImages(String bucketName, ArrayList<String> list) {
		if ( (bucketName == null) || (bucketName.trim().equals("")) ) {
			bucketName = PRETAG_BUCKET_NAME;
		}
		
		if (fromSdkAddPhotos) {
			
			// The source this album contributes: PRETAG for the pre-tag album, LOCAL for any
			// other.
			ImageSource source = ImageSource.LOCAL;
			
			if (bucketName.equals(PRETAG_BUCKET_NAME)) {
				source = ImageSource.PRETAG;
			}
			

			if (imageSourcesMap == null) {
				imageSourcesMap = new HashMap<String, ImageSource>();
			}

			// Candidates are the returned paths, every stored path inside this album's folder, and
			// for the pre-tag album every stored PRETAG or MULTIPLE path, so deselections are seen
			// too.
			HashSet<String> deselectedPathsAlbum = new HashSet<String>(list);
			Set<String> keys = imageSourcesMap.keySet();
			
			for (String i : keys) {
				if (doesImageBelongToAlbum(i, bucketName)) {
					deselectedPathsAlbum.add(i);
				}
				
				if (bucketName.equals(PRETAG_BUCKET_NAME)) {
					if ( (imageSourcesMap.get(i) == ImageSource.PRETAG) || (imageSourcesMap.get(i) == ImageSource.MULTIPLE) ) {
						deselectedPathsAlbum.add(i);
					}
				}
			}

			// Decides each candidate's source. For example in album Camera (LOCAL): a new path in
			// the list gets LOCAL. A stored LOCAL or MULTIPLE path missing from the list has LOCAL
			// removed. A stored PRETAG path in the list gets LOCAL added. A stored PRETAG path not
			// in the list matches no branch and stays UNDEFINED.
			for (String i : deselectedPathsAlbum) {
				ImageSource newSource = ImageSource.UNDEFINED;
				if ( !imageSourcesMap.keySet().contains(i) )
				{
					newSource = source;
				}
				else {
							
					if (imageSourcesMap.keySet().contains(i) && (imageSourcesMap.get(i) == source) && !list.contains(i)) {
						// This image has been deselected so remove the source
						newSource = imageSourcesMap.get(i).removeSource(source);
					}
					else if ( (imageSourcesMap.get(i) == ImageSource.MULTIPLE) && !list.contains(i)) {
						// If the array list has multiple and the deselected list has the image then remove the source from the list.
						// If this list is the only source left then remove the thing totally
						newSource = imageSourcesMap.get(i).removeSource(source);
					}
					else if ( list.contains(i) ) {
						newSource = imageSourcesMap.get(i).addSource(source);
					}
					
				}

				// An UNDEFINED result deletes the entry only when the path was absent or held
				// exactly this album's source; so in the Camera example the PRETAG path is kept
				// unchanged.
				if (newSource == ImageSource.UNDEFINED) {
					if (!imageSourcesMap.containsKey(i) || imageSourcesMap.get(i) == source) {
						imageSourcesMap.remove(i);
					}
				}
				else {
					imageSourcesMap.put(i, newSource);
				}
			}
			
			// Regenerates the per-album lists so counts and the done button reflect the updated
			// sources.
			fromSDKSetupSelectedImagesInformations(imageSourcesMap);
		} else {

			if (selectedImagesMap.containsKey(bucketName)) {
				selectedImagesMap.remove(bucketName);
			}

			// A null or empty list leaves the album out entirely, which keeps this branch from
			// storing empty lists.
			if (list != null && list.size() > 0) {
				selectedImagesMap.put(bucketName, list);
			}
		}
    }
	
	/**
	 * Compares the name of the path's parent directory with bucketName, ignoring case;
	 * "/sdcard/DCIM/Camera/x.jpg" belongs to "camera".
	 */
	private boolean doesImageBelongToAlbum(String uri, String bucketName) {
		File imgFile = new File(uri);
    	File imgParent = new File(imgFile.getParent());
		return imgParent.getName().toLowerCase().equals(bucketName.toLowerCase());
	}
	
	/**
	 * True only when the path's stored source is PRETAG or MULTIPLE; false when the map is null or
	 * empty or the path is not a key.
	 */
	private boolean isImageSelectedInPretag(String i) {
		boolean selected = false;
		
		if ( (imageSourcesMap != null) && (imageSourcesMap.size() != 0) ) {

			ImageSource source = imageSourcesMap.get(i);
			
			if ( (source == ImageSource.MULTIPLE) || (source == ImageSource.PRETAG) ) {
				selected = true;
			}
		}
		
		return selected;
	}
	
	/**
	 * Concatenates every album's list; when filtered is true each list first loses images already
	 * uploaded. Album order follows HashMap iteration.
	 */
	private ArrayList<String> getAllSelectedImages(boolean filtered) {
		ArrayList<String> list = new ArrayList<String>();
		Set<String> keys = selectedImagesMap.keySet();
		
		for (String imageKey : keys) {
			ArrayList<String> selectedImages = selectedImagesMap.get(imageKey);
		    
			if (filtered) {
		    	// Filter out any images that are already uploaded
				selectedImages = filterImagesAlreadyUploaded(selectedImages);
		    }
			
		    list.addAll(selectedImages);
		}
		
		return list;
	}
	
	/**
	 * Keeps only paths not found in the application's PREVIOUSLY_UPLOADED_IMAGES set, preserving
	 * order and duplicates; the input list is not modified.
	 */
	private ArrayList<String> filterImagesAlreadyUploaded(ArrayList<String> selectedImages) {
		ArrayList<String> unfilteredImages = selectedImages;
		ArrayList<String> filteredImages = new ArrayList<String>();
	
		for(String image : unfilteredImages) {
			if(!FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.contains(image)) {
				filteredImages.add(image);
			}
		}
		
		return filteredImages;
	}
		
    /**
     * Outside SDK mode this stops the application keep-alive, which onResume starts again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!fromSdkAddPhotos) {
            FujifilmApplication.getInstance().stopKeepAlive();
        }
    }

    /**
     * Tags the screen per mode, re-arms album taps and, when permission is granted, rebuilds the
     * album list from the media store and the pre-tag table. It then shows a no-images or
     * no-storage message where needed. Outside SDK mode it restarts the keep-alive.
     */
    @Override
	protected void onResume() {
		super.onResume();
		if (fromTaggedImageActivity) {
			Analytics.tagScreen(TAG);
		} else if (fromSdkAddPhotos) {
			Analytics.tagScreen(TAG_SDK);
		} else {
			Analytics.tagScreen(TAG_TRANSFER);
		}

		mAlbumSelected = false;
		String state = Environment.getExternalStorageState();
		Boolean mediaMounted = (state.equals(Environment.MEDIA_MOUNTED));
		String permission;

		// Pick the read permission that applies to this Android version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permission =  Manifest.permission.READ_MEDIA_IMAGES;
		} else {
			permission =  Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

			if (mediaMounted) {
				// The list is emptied first so repeated resumes do not duplicate albums.
				mAlbumsModel.clear();
				// The database is brought up to date before the tagged-image count and thumbnail
				// are read below.
				FujifilmApplication.getInstance().removeInvalidDBEntries();
	            FujifilmApplication.getInstance().addUSBFilesToDB(); // Add any new USB files to the database
				sContentResolver = getContentResolver();
		
				Cursor img_cursor = sContentResolver.query(IMAGES_URI, PROJECTION_BUCKET_IMAGES, IMAGES_BUCKET_GROUP_BY, null, IMAGES_BUCKET_ORDER_BY);
		
				try {
					// true merges video buckets into the image buckets.
					LinkedHashMap<String, AlbumsModel> imgList = getAlbums(sContentResolver, true);
		
					mAlbumsModel.addAll(imgList.values());
		
					/*
					 * Put Pre Tag Photos Folder on top of list in Albums Activity
					 */
					if (!fromTaggedImageActivity) {
						// The pre-tag album is offered only when not picking for tagging and at
						// least one tagged image exists.
						int count = (int) FujifilmApplication.getInstance().getTaggedImagesCount();
						if (count > 0) {
							String thumbnail = "";
		
							Cursor taggedImagesCursor = FujifilmApplication.getInstance().getDatabase().query("taggedImages", new String[] { "uri", "source" }, null, null, null, null, "source, _id");
		
							// Rows are ordered by source then _id. The thumbnail starts as the
							// first row's uri and is replaced by the first row whose source is
							// "gallery" or "usb", ignoring case.
							if (taggedImagesCursor != null && taggedImagesCursor.getCount() > 0) {
								taggedImagesCursor.moveToFirst();
								thumbnail = taggedImagesCursor.getString(taggedImagesCursor.getColumnIndexOrThrow("uri"));
								
								do {
									String source = taggedImagesCursor.getString(taggedImagesCursor.getColumnIndexOrThrow("source"));
									if (source.equalsIgnoreCase("gallery") || source.equalsIgnoreCase("usb")) {
										thumbnail = taggedImagesCursor.getString(taggedImagesCursor.getColumnIndexOrThrow("uri"));
										break;
									}
								} while (taggedImagesCursor.moveToNext());
							}
							taggedImagesCursor.close();

							// Add the pre tagged folder to the list
							mAlbumsModel.add(0, new AlbumsModel(getString(R.string.pre_tag_photos_txt), thumbnail, count));
						}
					}
		
					// The message text depends on mode: no_images_alert for tagging or SDK,
					// no_images_alert_kiosk otherwise.
					if (mAlbumsModel.size() <= 0) {
						TextView noImageAlert = (TextView) findViewById(R.id.no_images_textview);
						noImageAlert.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_no_media, 0, 0);
						if(fromTaggedImageActivity || fromSdkAddPhotos) {
							noImageAlert.setText(R.string.no_images_alert);
						}
						else {
							noImageAlert.setText(R.string.no_images_alert_kiosk);
						}
						noImageAlert.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.no_images_textview).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLogger.logError(e);
				} finally {
					if (img_cursor != null) {
						try {
							img_cursor.close();
						} catch (Exception e) {
							// This is simply a best practices catch
						}				
					}
				}
			} else {
				// Shown when external storage is not mounted; the album list is left as it was.
				TextView noSdCardAlert = (TextView) findViewById(R.id.no_images_textview);
				noSdCardAlert.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_no_sdcard, 0, 0);
				noSdCardAlert.setText(R.string.no_sdcard_alert);
				noSdCardAlert.setVisibility(View.VISIBLE);
			}
			
			// The adapter is refreshed after every rebuild, also when the list came out empty; the
			// alert text then shows instead.
			if (mAlbumsModel != null) {
				// Refreshed after every rebuild, also when nothing was added.
				albumsViewAdapter.notifyDataSetChanged();
			}
		}
		
		if (!fromSdkAddPhotos) {
			FujifilmApplication.getInstance().startkeepAlive();
		}
	}

	/**
	 * Returns image buckets keyed by bucket id in name order; with movies true, video-only buckets
	 * are appended after them. A bucket holding both keeps the image entry's name and thumbnail
	 * and adds the counts, so 5 images and 2 videos give 7.
	 */
	public static LinkedHashMap<String, AlbumsModel> getAlbums(ContentResolver contentResolver, boolean movies) {

		LinkedHashMap<String, AlbumsModel> imgList = getAlbumsMap(contentResolver, IMAGES_URI, IMAGES_BUCKET_ORDER_BY, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA);

		if (movies) {
			LinkedHashMap<String, AlbumsModel> vidList = getAlbumsMap(contentResolver, VIDEOS_URI, VIDEOS_BUCKET_ORDER_BY, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA);
			// Add only those videos whose bucket name is not already present in
			// imgList.
			for (String key : vidList.keySet()) {
				if (!imgList.containsKey(key)) {
					imgList.put(key, vidList.get(key));
				} else {
					// Update counts of bucket name which is common to images
					// and videos
					AlbumsModel model = imgList.get(key);
					if (model != null) {
						model.setCount(model.getCount() + vidList.get(key).getCount());
					}
				}
			}
		}

		return imgList;
	}

	/**
	 * Queries one row per media item, sorted by bucket display name, and creates an entry the
	 * first time each bucket id appears. That row's path becomes the thumbnail and a separate
	 * query supplies the count. Any exception is logged and the entries built so far are returned.
	 */
	public static LinkedHashMap<String, AlbumsModel> getAlbumsMap(ContentResolver contentResolver, Uri albumsUri, String order, String bucketName, String bucketId, String data) {

		LinkedHashMap<String, AlbumsModel> imgList = new LinkedHashMap<String, AlbumsModel>();
		String[] projectionPhotos = new String[] { bucketName, bucketId, data };
		
		try {
			Cursor cursor = contentResolver.query(albumsUri, projectionPhotos, null, null, order);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int name_col = cursor.getColumnIndexOrThrow(bucketName);
					int bucket_id__col = cursor.getColumnIndexOrThrow(bucketId);
					int path_col = cursor.getColumnIndexOrThrow(data);
					String bucket_id;
					String name;
					String path;
	
					do {
						bucket_id = cursor.getString(bucket_id__col);
						name = cursor.getString(name_col);
						path = cursor.getString(path_col);
						int imgCount;
						if (!imgList.containsKey(bucket_id)) {
							imgCount = getCount(contentResolver, albumsUri, bucket_id);
							imgList.put(bucket_id, new AlbumsModel(name, path, imgCount));
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		}
		return imgList;
	}

	/**
	 * Counts rows of albumsUri whose bucket id matches, using the images BUCKET_ID column name for
	 * either URI; returns 0 for a null or empty cursor.
	 */
	private static int getCount(ContentResolver cr, Uri albumsUri, String bucketId) {
		int mImgCount = 0;

		Cursor cursor = cr.query(albumsUri, null, MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { bucketId }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				mImgCount = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mImgCount;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning false keeps the inflated menu from being shown; the home button still reaches
		// onOptionsItemSelected.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Up navigation sets result code 3 and announces the back navigation by broadcast, like
		// the back key.
		case android.R.id.home:
			setResult(3);
			finish();
			goBack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * In SDK mode a restored instance without read permission finishes at once rather than showing
	 * the no-access panel.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		String permission;

		// Pick the read permission that applies to this Android version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permission =  Manifest.permission.READ_MEDIA_IMAGES;
		} else {
			permission =  Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		if (fromSdkAddPhotos) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
		}
	}
	
	/**
	 * Files each used path under its media store bucket display name, skipping rows whose bucket
	 * equals the folder_name string. Paths are removed from a working set as they are found, and
	 * the scan stops once it is empty. Paths never found are then looked up in the pre-tag table.
	 */
	private void setupUsedImageInformation(ArrayList<String> usedImages) {
		if ( (usedImages == null) || (usedImages.size() == 0) ) {
			return;
		}
		
		HashSet<String> initialImages = new HashSet<String>(usedImages);
    	
    	String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
    	String selection = "( " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <>? )";
    	String[] selectionArgs = { getString(R.string.folder_name) };
    	String data;
    	String bucketDisplayName;
    	
    	// Ordinary image rows from the media store supply each path's bucket name; the pre-tag
    	// table is consulted only for what remains afterwards.
    	Cursor takenImagesCursor = getContentResolver ().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
    	
    	try {
        	if (takenImagesCursor != null && takenImagesCursor.getCount() > 0) {
    			takenImagesCursor.moveToFirst();
    			
    			do {
    				data = takenImagesCursor.getString(takenImagesCursor.getColumnIndex(MediaStore.Images.Media.DATA));
    				bucketDisplayName = takenImagesCursor.getString(takenImagesCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

    				if (initialImages.contains(data)) {
    					if (usedImagesMap.containsKey(bucketDisplayName)) {
    						usedImagesMap.get(bucketDisplayName).add(data);	
    					}
    					else {
    						ArrayList<String> newList = new ArrayList<String>();
        					newList.add(data);
        					usedImagesMap.put(bucketDisplayName, newList);
    					}
    					
    					initialImages.remove(data);
    				}
    			} while (!initialImages.isEmpty() && takenImagesCursor.moveToNext());

    		}
    	} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		} finally {
			if (takenImagesCursor != null) {
				try {
					takenImagesCursor.close();
				} catch (Exception e) {
					// This is simply a best practices catch
				}
			}
		}
    	
    	if (!initialImages.isEmpty()) {
    		setupUsedImagesInformationForPreTags(initialImages);
    	}
    }
	
	/**
	 * Files used paths that appear as uri values in the taggedImages table under
	 * PRETAG_BUCKET_NAME. In SDK mode the "/pretag" marker is stripped first, since the table
	 * stores bare paths. The scan stops early once every path is matched.
	 */
	private void setupUsedImagesInformationForPreTags(HashSet<String> usedImages) {
		// Remove "/pretag" from the image URIs so they match the URIs stored in the database
		if (fromSdkAddPhotos) {
			usedImages = stripPretagIdentifierFromUsedImagePaths(usedImages);
		}
		
		String data;
		String[] columns = new String[]{"uri"};
		
		Cursor cursor = FujifilmApplication.getInstance().getDatabase().query("taggedImages", columns, null, null, null, null, null);
    	
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					data = cursor.getString(cursor.getColumnIndex("uri"));

					if (usedImages.contains(data)) {
						if (usedImagesMap.containsKey(PRETAG_BUCKET_NAME)) {
							usedImagesMap.get(PRETAG_BUCKET_NAME).add(data);	
						}
						else {
							ArrayList<String> newList = new ArrayList<String>();
							newList.add(data);
							usedImagesMap.put(PRETAG_BUCKET_NAME, newList);
						}

						usedImages.remove(data);
						
					}
				} while (!usedImages.isEmpty() && cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// This is simply a best practices catch
				}
			}
		}
	}
	
	/**
	 * Returns a new set with every occurrence of "/pretag" removed, for example "/a/b.jpg/pretag"
	 * becomes "/a/b.jpg"; two inputs that strip to the same path collapse into one.
	 */
	private HashSet<String> stripPretagIdentifierFromUsedImagePaths(HashSet<String> usedImages) {
		HashSet<String> strippedImages = new HashSet<>();
		String strippedImage;
		
		for (String i : usedImages) {
			if (i.toLowerCase().contains("/pretag")) {
				strippedImage = i.replace("/pretag", "");
			}
			else {
				strippedImage = i;
			}
			
			strippedImages.add(strippedImage);
		}
		
		return strippedImages;
	}
	
	/**
	 * Same media store grouping as setupUsedImageInformation, but it fills selectedImagesMap;
	 * paths not found there are looked up in the pre-tag table.
	 */
	private void setupSelectedImageInformation(ArrayList<String> selectedImages) {
		if ( (selectedImages == null) || (selectedImages.size() == 0) ) {
			return;
		}
		
		HashSet<String> initialImages = new HashSet<String>(selectedImages);
    	
    	String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
    	String selection = "( " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <>? )";
    	String[] selectionArgs = { getString(R.string.folder_name) };
    	String data;
    	String bucketDisplayName;
    	
    	Cursor takenImagesCursor = getContentResolver ().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
    	
    	try {
        	if (takenImagesCursor != null && takenImagesCursor.getCount() > 0) {
    			takenImagesCursor.moveToFirst();
    			
    			do {
    				data = takenImagesCursor.getString(takenImagesCursor.getColumnIndex(MediaStore.Images.Media.DATA));
    				bucketDisplayName = takenImagesCursor.getString(takenImagesCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

    				if (initialImages.contains(data)) {
    					if (selectedImagesMap.containsKey(bucketDisplayName)) {
					    	selectedImagesMap.get(bucketDisplayName).add(data);
    					}
    					else {
    						ArrayList<String> newList = new ArrayList<String>();
					    	newList.add(data);
					    	selectedImagesMap.put(bucketDisplayName, newList);
    					}
    					initialImages.remove(data);
    				}
    			} while (!initialImages.isEmpty() && takenImagesCursor.moveToNext());

    		}
    	} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		} finally {
			if (takenImagesCursor != null) {
				try {
					takenImagesCursor.close();
				} catch (Exception e) {
					// This is simply a best practices catch
				}				
			}
		}
    	
    	if (!initialImages.isEmpty()) {
    		setupSelectedImagesInformationForPreTags(initialImages);
    	}
    }
	
	/**
	 * Files the remaining selected paths under PRETAG_BUCKET_NAME when they match a taggedImages
	 * uri, emptying the given set as it goes so the scan can stop early.
	 */
	private void setupSelectedImagesInformationForPreTags(HashSet<String> selectedImages) {
		String data;
		String[] columns = new String[]{"uri"};
		
		Cursor cursor = FujifilmApplication.getInstance().getDatabase().query("taggedImages", columns, null, null, null, null, null);
    	
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					data = cursor.getString(cursor.getColumnIndex("uri"));

					if (selectedImages.contains(data)) {
						if (selectedImagesMap.containsKey(PRETAG_BUCKET_NAME)) {
							selectedImagesMap.get(PRETAG_BUCKET_NAME).add(data);	
						}
						else {
							ArrayList<String> newList = new ArrayList<String>();
							newList.add(data);
							selectedImagesMap.put(PRETAG_BUCKET_NAME, newList);
						}

						selectedImages.remove(data);
					}
				} while (!selectedImages.isEmpty() && cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// This is simply a best practices catch
				}				
			}
		}		
	}

	/**
	 * Replaces selectedImagesMap with lists derived from the SDK source map; with a null or empty
	 * map it stays empty. Every media store row is scanned, and a path is listed under its bucket
	 * only when its source is LOCAL or MULTIPLE. Pre-tag entries follow from the taggedImages
	 * table.
	 */
	private void fromSDKSetupSelectedImagesInformations(HashMap<String, ImageSource> imageSources) {
		
		selectedImagesMap = new HashMap<String, ArrayList<String>>();
		
		if ( (imageSources == null) || (imageSources.size() == 0) ) {
			return;
		}

    	String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
    	String selection = "( " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <>? )";
    	String[] selectionArgs = { getString(R.string.folder_name) };
    	String data;
    	String bucketDisplayName;
    	
    	Cursor takenImagesCursor = getContentResolver ().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
    	
    	try {
        	if (takenImagesCursor != null && takenImagesCursor.getCount() > 0) {
    			takenImagesCursor.moveToFirst();
    			
    			do {
    				data = takenImagesCursor.getString(takenImagesCursor.getColumnIndex(MediaStore.Images.Media.DATA));
    				bucketDisplayName = takenImagesCursor.getString(takenImagesCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

    				// Source-map keys carry apostrophes as %QUOT%, so the media store path gets
    				// the same substitution before lookup, while the list keeps the real path.
    				String quoteString = data.replaceAll("'", "%QUOT%");
    				
    				if (imageSources.containsKey(quoteString)) {
    					ArrayList<String> bucketSelection = new ArrayList<String>();
    					
    					// The bucket key is written even when this path is not added, so a bucket
    					// can end up with an empty list.
    					if (selectedImagesMap.containsKey(bucketDisplayName)) {
    						bucketSelection = selectedImagesMap.get(bucketDisplayName);
    					}
    					
    					ImageSource source = imageSources.get(quoteString);
    					if ( (source == ImageSource.MULTIPLE) || (source == ImageSource.LOCAL) ) {
    						bucketSelection.add(data);
    					}
    					
    					selectedImagesMap.put(bucketDisplayName, bucketSelection);
    				}
    			} while (takenImagesCursor.moveToNext());

    		}
    	} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		} finally {
			if (takenImagesCursor != null) {
				try {
					takenImagesCursor.close();
				} catch (Exception e) {
					// This is simply a best practices catch
				}
			}
		}
    	
		fromSDKSetupSelectedPretagImagesInformations(imageSources);
	}
	
	/**
	 * Adds a taggedImages uri to the pre-tag list when the source map holds it, bare or with
	 * "/pretag", as PRETAG or MULTIPLE. Either key may decide. The pre-tag bucket is created
	 * whenever a match exists, even if nothing is added.
	 */
	private void fromSDKSetupSelectedPretagImagesInformations(HashMap<String, ImageSource> imageSources) {
		String data;
		String[] columns = new String[]{"uri"};
		
		Cursor cursor = FujifilmApplication.getInstance().getDatabase().query("taggedImages", columns, null, null, null, null, null);
    	
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					data = cursor.getString(cursor.getColumnIndex("uri"));

					if (imageSources.containsKey(data + "/pretag") || imageSources.containsKey(data)) {
						if (!selectedImagesMap.containsKey(PRETAG_BUCKET_NAME)) {
							selectedImagesMap.put(PRETAG_BUCKET_NAME, new ArrayList<String>());
						}
						
						ArrayList<String> preTagList = selectedImagesMap.get(PRETAG_BUCKET_NAME);
						ImageSource pretagKeySource = imageSources.get(data + "/pretag");
						ImageSource pathSource = imageSources.get(data);
						
						if ( (pretagKeySource == ImageSource.MULTIPLE) || (pretagKeySource == ImageSource.PRETAG) ||
							 (pathSource == ImageSource.MULTIPLE) || (pathSource == ImageSource.PRETAG) ) {
							preTagList.add(data);
						}
						
						selectedImagesMap.put(PRETAG_BUCKET_NAME, preTagList);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// This is simply a best practices catch
				}
			}
		}
	}
	
	/**
	 * Enabled when any album list is non-empty or when alwaysEnableDoneButton is set; mDoneBtn
	 * must already be assigned.
	 */
	private void updateDoneButton() {
		if (hasSelectedImages() || alwaysEnableDoneButton) {
			mDoneBtn.setEnabled(true);
		}
		else {
			mDoneBtn.setEnabled(false);
		}
	}
	
	/**
	 * Empty lists do not count, so a map that holds only empty buckets reports no selection.
	 */
	private boolean hasSelectedImages() {
		
		if ( (selectedImagesMap == null) || (selectedImagesMap.size() == 0) ) {
			return false;
		}
		
		Set<String> keys = selectedImagesMap.keySet();
		for (String i : keys) {
			if (selectedImagesMap.get(i).size() > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	 /**
	  * Sums File.length over the paths; a missing file adds 0, and a null or empty list returns 0.
	  */
	 private long getTotalSize(ArrayList<String> list)
	 {
		 long size = 0;
		 
		 if ( (list == null) || (list.size() == 0) ) {
			return size; 
		 }
		 
		 for (String i : list) {
		     File fi = new File(i);
		     size += fi.length();
		 }
		 
		 return size;
	 }
	 
	 /**
	  * Finishes the selection without opening an album. SDK mode broadcasts the source map.
	  * Tagging mode returns the unfiltered selection and its size as the result. Otherwise any
	  * open upload screen is finished and a new one started with filtered and unfiltered
	  * collections.
	  */
	 public void doneClicked(View v) 
	 {
         if (fromSdkAddPhotos) 
         {
             Intent sign = new Intent(ACTION_PHOTOS_SELECTED);
             sign.putExtra(EXTRA_SELECTED_IMAGES, imageSourcesMap);
             LocalBroadcastManager.getInstance(this).sendBroadcast(sign);
         }
         else if (fromTaggedImageActivity) 
         {
        	// Unfiltered on purpose: the tagging caller receives images even if they were uploaded
        	// before.
        	FileCollection fileCollection = new FileCollection(getAllSelectedImages(false));
     	    Intent outIntent = new Intent(this, MediaAccessActivity.class);
     	    outIntent.putExtra(EXTRA_SELECTED_IMAGES, fileCollection);
     	    outIntent.putExtra(EXTRA_TOTAL_SIZE, getTotalSize(fileCollection.GetFileCollectionPaths()));
     	    setResult(RESULT_OK, outIntent);
         	finish();
         }
         else 
         {
     	    FileCollection fileCollectionFiltered = new FileCollection(getAllSelectedImages(true));
            FileCollection fileCollectionUnfiltered = new FileCollection(getAllSelectedImages(false));
			Intent outIntent = new Intent(this, ImageUploadActivity.class);
			if (ImageUploadActivity.sThisActivity != null) {
				ImageUploadActivity.sThisActivity.finish();
			}
     	    outIntent.putExtra(EXTRA_SELECTED_IMAGES, fileCollectionFiltered);
            outIntent.putExtra(EXTRA_SELECTED_IMAGES_UNFILTERED, fileCollectionUnfiltered);
     	    outIntent.putExtra(EXTRA_TOTAL_SIZE, getTotalSize(fileCollectionFiltered.GetFileCollectionPaths()));
			// The result is set and this activity finished before the upload screen is started, so
			// back from the upload screen does not return here.
			setResult(RESULT_OK);
        	finish();
            startActivity(outIntent);
         }
     }
}
