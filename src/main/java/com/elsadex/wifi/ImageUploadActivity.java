/*
 * Runs one image upload batch and guides the user through what follows. onCreate reads the image
 * paths and total size from the intent and builds every dialog. It then starts the upload task at
 * once if image-read permission is held, or asks for that permission first, and
 * onRequestPermissionsResult either starts the same task or leaves. onResume picks the transfer or
 * checkmark animation from the task's status. Dialog buttons route to click handlers that end the
 * session through onEndKioskSession, return to the scanner through gotoStartScreen, or open the
 * albums screen.
 */
package com.elsadex.wifi;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.components.ui.TransferAnimation;
import com.elsadex.wifi.asynctasks.MyGetPixUploadImageTask;
import com.elsadex.wifi.models.FileCollection;
import com.elsadex.wifi.models.UploadStatus;
import com.elsadex.wifi.utils.Analytics;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ImageUploadActivity extends Activity {

    public static final String TAG = "IMAGE_UPLOAD_ACTIVITY";
    /**
     * Timeout in milliseconds, applied to the shared client each time an upload starts.
     */
    public static final int CONNECTION_TIMEOUT_MILLIS = 4000;
    /**
     * Both static references are overwritten by each onCreate, so they hold the most recently
     * created instance and its inflater.
     */
    public static LayoutInflater sInflator;
    public static ImageUploadActivity sThisActivity;
	
	final Context mContext = this;
	private SharedPreferences mSettings;
	/**
	 * Stays null until storage permission is granted; onBackPressed, cancelTransferClicked and
	 * onResume test for null to tell a pending permission apart from a started upload.
	 */
	private AsyncTask<Integer, Integer, UploadStatus> mUploadTask;
	/**
	 * All seven dialogs are built in onCreate before any handler runs, and dimissAllDialogs
	 * dismisses every one of them, so they must exist before it is called.
	 */
	private Dialog mCancelDialog, mCancellingDialog, mDoneDialog, mDisconnectDialog,
	    mErrorDialog;
	/**
	 * Package-private so that KeepAliveResponseHandler can dismiss and show them.
	 */
	Dialog mConnectingDialog, mNotConnectedDialog;
	private AnimationDrawable frameAnimation, checkmarkAnimation;
	private ArrayList<String> mImagesToUpload;
    private ArrayList<String> mSelectedImagesUnfiltered;
	private long mTotalSize;
	private ActionBar actionBar;
	/**
	 * Set true in onStart and false in onPause; KeepAliveResponseHandler reads it to decide
	 * whether to show the not-connected dialog.
	 */
	Boolean activityIsActive;

    private static final String PREFS_NAME = "FujifilmQA";
	private Boolean mAutoConnectEnabled;
	
	/**
	 * A single client shared by this screen and KeepAliveRunnable. Because it is static, its
	 * timeout and socket factory settings carry over from one instance to the next.
	 */
	static final AsyncHttpClient AHTTP_CLIENT = new AsyncHttpClient();
	private static final SSLSocketFactory SSL_SOCKET_FACTORY = FujifilmApplication.getSSLFactory();

	private AlertDialog requestStorge;
	/**
	 * Request code for the albums screen. The storage permission request also uses 2, but its
	 * answer arrives through onRequestPermissionsResult, not onActivityResult.
	 */
	int albumsRequestCode = 2;

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        sThisActivity = this;


		setContentView(R.layout.activity_image_upload);

        actionBar = getActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO|ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setHomeButtonEnabled(false);
        sInflator = getLayoutInflater();
        
        // Animations
		frameAnimation = new TransferAnimation(getResources());

        Button btnCancel = (Button) findViewById(R.id.cancelButton);
        Button btnAddMore = (Button) findViewById(R.id.add_more_button);
        Button btnFinish = (Button) findViewById(R.id.finished_button);

        // scale buttons based on applicationContext resources
        MarginLayoutParams paramCncl = (MarginLayoutParams) btnCancel.getLayoutParams();
        MarginLayoutParams paramAdd = (MarginLayoutParams) btnAddMore.getLayoutParams();
        MarginLayoutParams paramFinish = (MarginLayoutParams) btnFinish.getLayoutParams();
        // Converts 10 dp to pixels for the current screen, so at density 2.0 this gives 20 px.
        // Cancel gets this margin on all four sides, and the other two buttons get it only at the
        // bottom.
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getApplicationContext().getResources().getDisplayMetrics());
        paramCncl.setMargins(marginPx, marginPx, marginPx, marginPx);
        paramAdd.setMargins(paramAdd.leftMargin, paramAdd.topMargin, paramAdd.rightMargin, marginPx);
        paramFinish.setMargins(paramFinish.leftMargin, paramFinish.topMargin, paramFinish.rightMargin, marginPx);

        btnAddMore.setTextColor(ResourcesCompat.getColorStateList(this.getResources(), R.color.fuji_alternate_font_color, null));
        btnCancel.setBackgroundResource(R.drawable.fujifilm_button);
        btnFinish.setBackgroundResource(R.drawable.fujifilm_button);

        btnAddMore.setTypeface(btnAddMore.getTypeface(), Typeface.BOLD);
        btnCancel.setTypeface(btnCancel.getTypeface(), Typeface.BOLD);
        btnFinish.setTypeface(btnFinish.getTypeface(), Typeface.BOLD);

		
		Bundle extras = getIntent().getExtras();
        // Either extra may be absent, and then the matching list stays null and is handed to the
        // upload task as null.
        FileCollection imagesToUpload = (FileCollection) extras.getSerializable("ImagesToUpload");
        FileCollection selectedImagesUnfiltered = (FileCollection) extras.getSerializable("EXTRA_SELECTED_IMAGES_UNFILTERED");

        if(imagesToUpload!=null){
            mImagesToUpload = imagesToUpload.GetFileCollectionPaths();
        }

        if(selectedImagesUnfiltered!=null){
            mSelectedImagesUnfiltered = selectedImagesUnfiltered.GetFileCollectionPaths();
        }

        // getLong returns 0 when totalSize is missing.
        mTotalSize = extras.getLong("totalSize");

        mSettings = getSharedPreferences(PREFS_NAME, 0);
        mAutoConnectEnabled = mSettings.getBoolean("AUTO_CONNECT", true);
        
        loadCancelDialog();
        loadCancellingDialog();
        loadDoneDialog();
        loadDisconnectDialog();
        loadErrorDialog();
        loadNotConnectedDialog();
        loadConnectingDialog();

        // The rationale dialog's button and text can only be looked up once the dialog is shown,
        // so its click listener and text are set in the show listener.
        View view = getLayoutInflater().inflate(R.layout.alert_wifi_switched, (ViewGroup) getCurrentFocus(), false);
        requestStorge = new AlertDialog.Builder(this).setView(view).create();
        requestStorge.setCancelable(false);
        requestStorge.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                requestStorge.findViewById(R.id.wifi_switched_accept_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestStorge.dismiss();
                        String permission;
                        // From TIRAMISU onward images are read with READ_MEDIA_IMAGES, so the
                        // permission requested depends on the running version.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permission = Manifest.permission.READ_MEDIA_IMAGES;
                        } else {
                            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                        }
                        ActivityCompat.requestPermissions(ImageUploadActivity.this, new String[]{permission}, 2);
                    }
                });
                ((TextView)requestStorge.findViewById(R.id.wifi_switched_text)).setText(R.string.request_storage_txt);
            }
        });

        // This is the same version choice as the rationale button, and request code 2 routes the
        // answer to onRequestPermissionsResult.
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system reports that a rationale should be shown, meaning the user refused
            // before, the explanatory dialog comes first and its button makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                requestStorge.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
            }
        } else {
            // Begin transfer
            mUploadTask = new MyGetPixUploadImageTask(mContext, mImagesToUpload, mSelectedImagesUnfiltered, mTotalSize, mDoneDialog, mErrorDialog);
            // On this path, where permission was already held, the client's timeout and socket
            // factory are set here. When permission has to be granted first,
            // onRequestPermissionsResult sets them instead.
            mUploadTask.execute();

            // Set timeout for library
            AHTTP_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
            AHTTP_CLIENT.setSSLSocketFactory(SSL_SOCKET_FACTORY);
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case 2:
                // An empty result array, as after an interrupted request, counts as a refusal. A
                // refusal goes through onBackPressed, which finishes because no task exists yet.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Begin transfer
                    mUploadTask = new MyGetPixUploadImageTask(mContext, mImagesToUpload, mSelectedImagesUnfiltered, mTotalSize, mDoneDialog, mErrorDialog);
                    mUploadTask.execute();

                    // Set timeout for library
                    AHTTP_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
                    AHTTP_CLIENT.setSSLSocketFactory(SSL_SOCKET_FACTORY);
                }else {
                    onBackPressed();
                }
                break ;
        }
    }

    protected void onDestroy() {
        // Only a running task is cancelled, with interruption allowed; a pending or finished task
        // is left alone.
        if (mUploadTask != null && mUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUploadTask.cancel(true);
        }
        
        // Release animations
        frameAnimation = null;
        checkmarkAnimation = null;
        
        // Clearing the view backgrounds as well as the fields leaves no reference to the animation
        // drawables once the screen is gone.
        ImageView image = (ImageView) findViewById(R.id.transfer_animation);
        image.setBackground(null);
        
        ImageView checkmark = (ImageView) findViewById(R.id.green_checkmark_animation);
        checkmark.setBackground(null);
        
        // Dismissing before super.onDestroy keeps the dialogs from outliving the activity's
        // window.
        dimissAllDialogs();
        
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	protected void onPause() {
	    
	    // Pausing stops the transfer animation, and onResume restarts it only while the task is
	    // still running.
	    activityIsActive = false;
	    
	    // Pause animation
	    frameAnimation.stop();
	    
		super.onPause();
	}
	
	protected void onStart() {
	    super.onStart();
	    
	    // Activity is active
        activityIsActive = true;
	}
	
	protected void onResume() {
        ImageView image = (ImageView) findViewById(R.id.transfer_animation);
        // The transfer drawable is attached only when the view has no background, so repeated
        // resumes keep the one already in place.
        if (image.getBackground() == null) {
            image.setBackground(frameAnimation);
        }
        
        ImageView checkmark = (ImageView) findViewById(R.id.green_checkmark_animation);
        // The checkmark drawable is loaded from resources on the first resume and kept in
        // checkmarkAnimation.
        if (checkmarkAnimation == null) {
            checkmark.setBackgroundResource(R.drawable.green_checkmark_animation);
            checkmarkAnimation = (AnimationDrawable) checkmark.getBackground();
        }

		// The task does not exist yet while storage permission is pending
		AsyncTask.Status status = mUploadTask != null ? mUploadTask.getStatus() : null;

		// A null status starts neither animation, which happens while permission is pending; a
		// task that is pending but not yet running starts neither as well.
		if(status == AsyncTask.Status.RUNNING) {
			frameAnimation.start();
		} else if(status == AsyncTask.Status.FINISHED) {
			// For a finished upload the checkmark is stopped, moved on by setAnimationFrame, then
			// started. With 12 frames, setAnimationFrame is asked for frame 11 and calls run() 11
			// times.
			checkmarkAnimation.stop();
			setAnimationFrame(checkmarkAnimation, checkmarkAnimation.getNumberOfFrames() - 1);
			checkmarkAnimation.start();
        }

		super.onResume();

        // GA
        Analytics.tagScreen(TAG);
	}
	

	/**
	 * Calls run() on the drawable frame times, and each call steps one frame, counted from
	 * whatever frame is current. A frame of 0 or less makes no calls.
	 */
	private static void setAnimationFrame(AnimationDrawable drawable, int frame) {
		int frameToSelect = 0;
		while (frameToSelect < frame) {
			drawable.run();
			++frameToSelect;
		}
	}

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up button is treated like Back, so it follows the same rules for cancelling or
            // leaving.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

	@Override
	public void onBackPressed() {
		// Back only opens the cancel confirmation while an uncancelled upload runs. Before the
		// upload exists (storage permission pending or denied) it leaves the screen; otherwise it
		// is ignored.
		if(mUploadTask != null && !mUploadTask.isCancelled() && mUploadTask.getStatus() == AsyncTask.Status.RUNNING){
			mCancelDialog.show();
		} else if (mUploadTask == null) {
			finish();
		}
	}

	/**
	 * Shared end of a session, reached from the batch-completion callback and from
	 * EndSessionResponseHandler. It clears the application's static lists of uploaded images and
	 * their ids, logs the event, dismisses the dialogs and returns RESULT_OK.
	 */
	final void onEndKioskSession() {

        // Clear images and ids
        FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.clear();
        FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.clear();

        // Log
        Analytics.tagEvent(1);

        dimissAllDialogs();
        // setResult has to come before finish for the result to reach the activity that started
        // this one.
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Unlike onEndKioskSession, this sets no result and reopens QRScannerActivity. CLEAR_TOP
     * brings an existing scanner back to the top by closing the activities above it.
     */
    private void gotoStartScreen() {
        // Clear images and ids
        FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.clear();
        FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.clear();

        finish();
        Intent i = new Intent(this, QRScannerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void endMyGetPixSession() {
        FujifilmApplication app = FujifilmApplication.getInstance();
        // Passes the collected ids to the application's batch completion. Whenever its callback
        // runs, it ignores the result and ends the session.
        app.completeUploadBatch(FujifilmApplication.IDS_FOR_UPLOADED_IMAGES, result -> onEndKioskSession());
    }

    /**** Button Click Handlers ****/
	
	public void cancelTransferButtonClicked(View v) {
		mCancelDialog.show();
	}

    /**
     * Yes cancels the transfer and No only closes the dialog; because it is not cancelable, Back
     * and touches outside the dialog do not dismiss it.
     */
    private void loadCancelDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.positiveColorRes(R.color.primary_color)
                .positiveText(R.string.yes_txt)
                .negativeColorRes(R.color.primary_color)
                .negativeText(R.string.no_txt);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dontCancelTransferClicked(dialog.getView());
            }
        });
        mCancelDialog = builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                cancelTransferClicked(dialog.getView());
            }
        })
                .content(R.string.alert_cancel_upload_title_txt)
                .build();
        mCancelDialog.setCancelable(false);
    }

    /**
     * Indeterminate progress dialog with no buttons.
     */
    private void loadCancellingDialog() {
        mCancellingDialog = new MaterialDialog.Builder(this)
                .content(R.string.wait_msg)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .widgetColorRes(R.color.primary_color)
                .build();
    }

    /**
     * The positive button ends the session through disconnectClicked, and the negative button
     * opens the albums screen through addMoreImagesClicked.
     */
    private void loadDoneDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.positiveColorRes(R.color.primary_color)
                .positiveText(R.string.btn_done_uploading_txt)
                .negativeColorRes(R.color.primary_color)
                .negativeText(R.string.btn_add_more_images_txt);
        builder.onNegative(new  MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                addMoreImagesClicked(dialog.getView());
            }
        });
        mDoneDialog = builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                disconnectClicked(dialog.getView());
            }
        })
                .content(R.string.alert_done_title_txt)
                .build();
        mDoneDialog.setCancelable(false);
        // Each time it appears, the disconnect, cancel, cancelling and error dialogs are closed so
        // they don't stack under it.
        mDoneDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDisconnectDialog.dismiss();
                mCancelDialog.dismiss();
                mCancellingDialog.dismiss();
                mErrorDialog.dismiss();
            }
        });
    }

    /**
     * The error and not-connected dialogs show the same message, and both lead to errorOkClicked.
     */
    private void loadErrorDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.positiveColorRes(R.color.primary_color)
                .positiveText(R.string.ok_txt);
        mErrorDialog = builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                errorOkClicked(dialog.getView());
            }
        })
                .content(R.string.alert_not_connected_text)
                .build();
        mErrorDialog.setCancelable(false);
    }

    /**
     * No goes back to the done dialog through notNowClicked, and Yes ends the session just like
     * the done dialog's positive button.
     */
    private void loadDisconnectDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.positiveColorRes(R.color.primary_color)
                .positiveText(R.string.yes_txt)
                .negativeColorRes(R.color.primary_color)
                .negativeText(R.string.no_txt);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                notNowClicked(dialog.getView());
            }
        });
        mDisconnectDialog = builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                disconnectClicked(dialog.getView());
            }
        })
                .content(R.string.alert_disconnect_txt)
                .build();
        mDisconnectDialog.setCancelable(false);
    }

    private void loadNotConnectedDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.positiveColorRes(R.color.primary_color)
                .positiveText(R.string.ok_txt);
        mNotConnectedDialog = builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                errorOkClicked(dialog.getView());
            }
        })
                .content(R.string.alert_not_connected_text)
                .build();
        mNotConnectedDialog.setCancelable(false);
    }

    /**
     * Indeterminate progress dialog with no buttons; KeepAliveResponseHandler dismisses it.
     */
    private void loadConnectingDialog() {
        mConnectingDialog = new MaterialDialog.Builder(this)
                .content(R.string.alert_kiosk_connecting_txt)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .widgetColorRes(R.color.primary_color)
                .build();
    }

	public void addMoreImagesClicked(View v) {
        Intent intent = new Intent(mContext, AlbumsViewActivity.class);
        intent.putExtra("ImageUploadActivity", "restart");
        // Opens the albums screen for a result, with the same extra and request code that
        // KeepAliveResponseHandler uses.
        startActivityForResult(intent, albumsRequestCode);
	}
	
	public void doneUploadingClicked(View v) {
	    // Replaces the done dialog with the disconnect confirmation.
	    mDisconnectDialog.show();
	    mDoneDialog.dismiss();
	}

	/**
	 * Both prompts are closed before the batch completion is requested, so neither stays open
	 * while the session ends.
	 */
	public void disconnectClicked(View v) {
		mDisconnectDialog.dismiss();
		mDoneDialog.dismiss();
		endMyGetPixSession();
	}
	
	public void notNowClicked(View v) {
		mDisconnectDialog.dismiss();
		mDoneDialog.show();
	}
	
	public void cancelTransferClicked(View v) {
	    mCancelDialog.dismiss();
	    // Before the upload exists there is nothing to stop, so cancelling leaves the screen.
	    if (mUploadTask != null) {
	        // cancel(true) lets the task's thread be interrupted, and the screen stays open after
	        // cancelling.
	        mUploadTask.cancel(true);
	    } else {
	        finish();
	    }
	}
	
	/**
	 * Adds up File.length() over the paths, where a missing file adds 0 and an empty list gives 0.
	 * For example, two files of 1,500 and 2,500 bytes give 4,000.
	 */
	public long getFileSizeofImageBatch(ArrayList<String> imageList) {
	    long fileSize = 0;
	    for (String path : imageList) {
	        File file = new File(path);
	        fileSize += file.length();
	    }
	    
	    return fileSize;
	}
	
	/**
	 * Unlike onEndKioskSession, this path returns to the scanner and sets no result for the
	 * caller.
	 */
	public void errorOkClicked(View v) {
        // Log
        Analytics.tagEvent(1);

        dimissAllDialogs();
        gotoStartScreen();
	}

	public void dontCancelTransferClicked(View v) {
	    mCancelDialog.dismiss();
	}

	/**
	 * dismiss() has no effect on a dialog that isn't showing, so this can be called at any stage
	 * once all the dialogs are built.
	 */
	public void dimissAllDialogs() {
	    mDisconnectDialog.dismiss();
	    mDoneDialog.dismiss();
	    mCancelDialog.dismiss();
	    mCancellingDialog.dismiss();
	    mErrorDialog.dismiss();
	    mNotConnectedDialog.dismiss();
	    mConnectingDialog.dismiss();
	}
	
}
