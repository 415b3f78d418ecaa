/*
 * Uploads a list of local photo and video files one at a time with HTTP POST on a background
 * thread while it drives an activity's progress screen. The constructor orders the files with
 * photos first, sets the photo and video flags and looks up the views. onPreExecute starts a
 * repeating timer and resets the labels, and doInBackground posts each file, counts successes and
 * publishes a byte-based percentage. onProgressUpdate widens the bar and re-estimates the
 * remaining time that the timer then counts down. Normal completion and cancellation both end in
 * onPostExecuteHelper, which stops the timers and builds the final screen from the returned
 * UploadStatus.
 */
package com.elsadex.wifi.asynctasks;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.wifi.FujifilmApplication;
import com.elsadex.wifi.R;
import com.elsadex.wifi.models.UploadStatus;
import com.elsadex.wifi.utils.Analytics;
import com.elsadex.wifi.utils.TransferAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * This class handles the MyGetPix Upload functionality
 */
public class MyGetPixUploadImageTask extends AsyncTask<Integer, Integer, UploadStatus> {

    /**
     * Both intervals are in milliseconds: the countdown label changes each second, and the
     * remaining-time countdown is restarted every five seconds.
     */
    public static final int COUNTDOWN_TICK_INTERVAL = 1000;
    public static final int COUNTDOWN_UPDATE_INTERVAL = 5000;
    /**
     * Number of network failures in a row that aborts the whole run with ERROR; any successful
     * upload resets the count.
     */
    public static final int MAX_CONSECUTIVE_FAILURES = 3;
    private static final String TAG = "MYGETPIX_UPLOAD_IMAGE_TASK";
    /**
     * One static client is shared by every task instance, so each response body is consumed before
     * the next request is sent on it.
     */
    private static final HttpClient HttpClient = new DefaultHttpClient();
    /**
     * Static labels overwritten by each constructor call and read by the timers.
     */
    public static String CalculatingLabel;
    public static String TimeRemainingLabel;
    /**
     * Held weakly; the views in the fields below are looked up once through it in the constructor.
     */
    private final WeakReference<Context> context;
    private final TextView uploadLabel;
    private final TextView uploadLabelTitle;
    private final String mIncompleteTransferText;
    private final TextView timeLabel;
    private final TextView percentageLabel;
    private final ImageView checkmarkImage;
    private final ImageView transferImage;
    private final View cancelButton;
    private final View buttonLayout;
    private final View progressBar;
    private final String mPhotosTransferredSeperator;
    private final String mPhotosTransferredSeperatorSpecified;
    private final String mIncompleteTransferTitle;
    private final Dialog errorDialog;
    private final ArrayList<String> imagesToUpload;
    private final View progressBarContainer;
    /**
     * Byte total supplied by the caller; both the percentage and the remaining-time estimate
     * divide by it.
     */
    private final long totalSize;
    /**
     * Added to the transferred bytes in the speed and remaining-time math, and reset to zero at
     * the start of each file.
     */
    private long intermediateProgress = 0;
    /**
     * Bytes of files uploaded successfully so far; a file that fails adds nothing.
     */
    private long transferred;
    /**
     * Gate for the five-second timer: false until the first successful upload or the first
     * progress update.
     */
    private Boolean showFirstUpdate;
    private boolean hasPhotos = false;

    private boolean hasVideos =false;

    /**
     * Widest bar width in pixels already animated to; setProgress animates only when a new width
     * exceeds it, so the bar never shrinks.
     */
    int lastUpdate = 0;

    /**
     * Usable bar width in pixels, computed lazily in setProgress; zero means it has not been
     * measured yet.
     */
    private int progressBarSize;
    private CountDownTimer timer;
    private CountDownTimer transferTimer;
    private long startTime;
    /**
     * Latest estimate from onProgressUpdate, in milliseconds; updateTimer starts its countdown
     * from it.
     */
    private long remainingTime;
    private int uploadCount = 0;
    /**
     * Counts network failures in a row; it is reset in onPreExecute, after each success and in
     * onPostExecuteHelper.
     */
    public int mFailures = 0;

    /**
     * The context must be an Activity showing the upload screen, because every view is found
     * through a cast to Activity.
     */
    public MyGetPixUploadImageTask(Context context, ArrayList<String> imagesToUpload,
                                   ArrayList<String> selectedImagesUnfiltered, long totalSize, Dialog doneDialog, Dialog errDialog) {

        transferred = 0;
        this.totalSize = totalSize;
        this.context = new WeakReference<>(context);
        // Only imagesToUpload is uploaded, photos first and then videos. selectedImagesUnfiltered only sets
        // the photo/video flags and is never sent.
        this.imagesToUpload = sortAssets(imagesToUpload);
        // Both sortAssets and checkFileTypes only ever set the flags to true, so the title chosen
        // below reflects any photo or video found in either list.
        checkFileTypes(selectedImagesUnfiltered);

        errorDialog = errDialog;
        showFirstUpdate = false;
        uploadLabel = ((Activity)context).findViewById(R.id.upload_label);
        uploadLabelTitle = ((Activity)context).findViewById(R.id.upload_label_title);
        // Title and incomplete-transfer text follow the flags: both set gives the
        // photos-and-videos strings, one gives that kind's strings, and neither logs an error and
        // leaves the incomplete text empty.
        if (hasPhotos) {
            if (hasVideos) {
                uploadLabelTitle.setText(R.string.txt_photosvideos_transfered);
                mIncompleteTransferText = context.getString(R.string.alert_photovideo_upload_incomplete_subtitle_txt);
            } else {
                uploadLabelTitle.setText(R.string.txt_photos_transfered);
                mIncompleteTransferText = context.getString(R.string.alert_photo_upload_incomplete_subtitle_txt);
            }
        } else if (hasVideos) {
           uploadLabelTitle.setText(R.string.txt_videos_transfered);
           mIncompleteTransferText = context.getString(R.string.alert_video_upload_incomplete_subtitle_txt);
        } else {
            Log.e(TAG, "Uploader has neither photos nor videos");
            mIncompleteTransferText = "";
        }
        timeLabel = ((Activity)context).findViewById(R.id.time_label);
        percentageLabel = ((Activity)context).findViewById(R.id.percentage_label);
        checkmarkImage = ((Activity)context).findViewById(R.id.green_checkmark_animation);
        transferImage = ((Activity)context).findViewById(R.id.transfer_animation);
        cancelButton = ((Activity)context).findViewById(R.id.cancelButton);
        buttonLayout = ((Activity)context).findViewById(R.id.button_layout);
        progressBar = ((Activity)context).findViewById(R.id.green_bar_middle);
        progressBarContainer = ((Activity)context).findViewById(R.id.progress_bar);
        mPhotosTransferredSeperator = context.getString(R.string.txt_photos_transfered_separator);
        mPhotosTransferredSeperatorSpecified = context.getString(R.string.txt_photos_transfered_separator_specified);
        mIncompleteTransferTitle = context.getString(R.string.alert_upload_incomplete_title_txt);
        TimeRemainingLabel = context.getString(R.string.txt_upload_time_lbl);
        CalculatingLabel = context.getString(R.string.txt_calculating_lbl);
    }

    /**
     * Classifies by file extension through MimeTypeMap: a MIME type starting with "video" goes to
     * the video group, and anything else, including a missing or unknown extension, counts as a
     * photo. Order within each group is kept, so [a.mp4, b.jpg, c] becomes [b.jpg, c, a.mp4].
     * Empty input gives an empty list and sets no flag.
     */
    private ArrayList<String> sortAssets(ArrayList<String> assets) {
        ArrayList<String> photos = new ArrayList<>();
        ArrayList<String> videos = new ArrayList<>();
        String mimeType;
        for(String asset : assets) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(asset);
            mimeType = null;
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if(mimeType != null && mimeType.startsWith("video")) {
                videos.add(asset);
                hasVideos = true;
            } else {
                photos.add(asset);
                hasPhotos = true;
            }
        }
        photos.addAll(videos);
        return photos;
    }

    /**
     * Uses the same classification as sortAssets but only sets flags. A null list changes nothing,
     * and the loop stops once both flags are true because nothing further can change.
     */
    private void checkFileTypes(ArrayList<String> files) {
        if(files == null) {
            return;
        }
        for(String path : files) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimeType = null;
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if(mimeType != null && mimeType.startsWith("video")) {
                hasVideos = true;
            } else {
                hasPhotos = true;
            }

            if(hasPhotos && hasVideos) {
                break;
            }
        }

    }

    @Override
    protected void onPreExecute() {
        // You may assume that this only ever happens at the first execution.
        mFailures = 0;
        if (context != null) {
            ((Activity)context.get()).setProgressBarIndeterminateVisibility(true);
        }
        // Base time for the speed in onProgressUpdate and for the duration reported in
        // onPostExecuteHelper.
        startTime = System.currentTimeMillis();

        // Ticks every COUNTDOWN_UPDATE_INTERVAL until onPostExecuteHelper cancels it; once
        // showFirstUpdate is true, each tick restarts the remaining-time countdown from the latest
        // estimate.
        transferTimer = new CountDownTimer(86400000, COUNTDOWN_UPDATE_INTERVAL) {

            public void onTick(long millisUntilFinished) {
                if (showFirstUpdate) {
                    updateTimer();
                }
            }

            public void onFinish() {

            }
        };
        transferTimer.start();
        // With lastUpdate at 0 this animates nothing, but it measures the bar width if the layout
        // already has a size.
        setProgress(0);
        uploadLabel.setVisibility(View.VISIBLE);
        // Before any upload this shows e.g. "0  <separator>  7" for seven files.
        uploadLabel.setText(String.format(Locale.getDefault(),"%d  %s  %d", uploadCount, mPhotosTransferredSeperator, imagesToUpload.size()));
        timeLabel.setText(CalculatingLabel);
        percentageLabel.setText("0%");
    }

    @Override
    protected void onCancelled() {
        //this makes sure that onPostExecute runs even if it's cancelled.
        onPostExecuteHelper(UploadStatus.USER_CANCELLED);
    }

    @Override
    protected UploadStatus doInBackground(Integer... params) {
        Map<String,Integer> source_list = new HashMap<>();

        // Files go out in the sorted order, photos before videos, with one request per file on the
        // shared client.
        for (final String asset : imagesToUpload) {

            System.gc();
            intermediateProgress = 0;
            try {
                File file = new File(asset);
                final long file_length = file.length();

                // Cancellation is checked once per file, before its request, so a request already
                // under way runs to its end first.
                if (isCancelled()) {
                    return UploadStatus.USER_CANCELLED;
                }
                final BasicHttpContext localContext = new BasicHttpContext();
                HttpPost post = new HttpPost("https://photo-upload.example/api/v1/upload");
                post.addHeader("Authorization", "Fujifilm ApiKey=YOUR_API_KEY");
                FileEntity reqEntity = new FileEntity(file, "image/jpeg");
                post.setEntity(reqEntity);

                HttpResponse response = HttpClient.execute(post, localContext);
                StatusLine statusLine = response.getStatusLine();
                int resStatus = statusLine.getStatusCode();
                // Status 200 counts as success, 401 or 400 ends the whole run with
                // KIOSK_CANCELLED, and any other status is handled in the last branch.
                if (resStatus == HttpStatus.SC_OK) {
                    JSONObject uploadedImageData = new JSONObject(EntityUtils.toString(response.getEntity()));
                    response.getEntity().consumeContent();
                    mFailures =0;
                    // This image has been successfully uploaded.
                    uploadCount++;
                    // Append this image path to the list of uploaded images
                    FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.add(asset);
                    // If the body lacks Data or FileId this throws after the path has already been
                    // added; the generic catch then returns ERROR, whose handling clears both
                    // lists.
                    FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.add(uploadedImageData.getJSONObject("Data").getString("FileId"));

                    // The first success lets the repeating timer start updating the remaining
                    // time.
                    if(uploadCount == 1) {
                        showFirstUpdate = true;
                    }

                    transferred += file_length;

                    // Percentage of bytes, e.g. 2,500,000 of 10,000,000 bytes gives 25.
                    publishProgress((int) (((float) transferred / totalSize) * 100));

                    //Tag Transfer Source
                    String devicetype = FujifilmApplication.getImageSource(asset);
                    // Successes are counted per source for the analytics event after the loop,
                    // with "USB" counted under "Gallery".
                    if(devicetype.equals("USB")){
                        devicetype = "Gallery";
                    }

                    // A source seen before has its count raised by one; a new source starts at
                    // one.
                    if(source_list.containsKey(devicetype)) {
                        int value = source_list.get(devicetype) + 1;
                        source_list.remove(devicetype);
                        source_list.put(devicetype, value);
                    }else{
                        source_list.put(devicetype,1);
                    }

                }else if(resStatus == HttpStatus.SC_UNAUTHORIZED || resStatus == HttpStatus.SC_BAD_REQUEST){
                    return UploadStatus.KIOSK_CANCELLED;
                }else {
                    // Any other status marks only this file as failed. The run goes on, and the
                    // failure counter is neither raised nor reset. The body is consumed so the
                    // shared client's connection is released.
                    FujifilmApplication.FAILED_IMAGES.add(asset);
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                }
            } catch (final NoHttpResponseException | FileNotFoundException | SocketTimeoutException | SocketException | ConnectTimeoutException e) {
                // Network-level failures skip the file. The third in a row with no success between
                // them ends the run with ERROR, while fail, fail, success, fail keeps going
                // because the success resets the count.
                mFailures++;
                if (mFailures >= MAX_CONSECUTIVE_FAILURES) {
                    return UploadStatus.ERROR;
                }
            } catch (final Exception e) {
                // Any other exception, including a JSON error, ends the run at once with ERROR.
                return UploadStatus.ERROR;
            }
        }

        // Reached only when the loop runs to the end, so early returns send no event. Keys become
        // "<source> Count", e.g. {Gallery=3} gives {"Gallery Count"="3"}.
        Map<String,String> event_data = new HashMap<>();
        Set<String> name_keys = source_list.keySet();
        for(String key : name_keys){
            int value = source_list.get(key);
            event_data.put(key+" Count",Integer.toString(value));
        }
        Analytics.tagEventCustom(3,event_data);

        // Returned even when some files failed; onPostExecuteHelper compares uploadCount with the
        // list size to tell a full run from a partial one.
        return UploadStatus.COMPLETED;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(values.length == 0) {
            return;
        }
        int progressValue = values[0];
        showFirstUpdate = true;

        // Converts the percentage to degrees out of 360, truncated: 25 gives 90 and 33 gives 118.
        setProgress(((((int)((double)progressValue*3.6 * 100 )))/100));

        percentageLabel.setText(progressValue+"%");

        // Speed is bytes per millisecond since onPreExecute, and the bytes still to send divided
        // by it give remainingTime. For example, 2,500,000 bytes in 10,000 ms is 250 bytes/ms, so
        // 7,500,000 bytes left give 30,000 ms; the next five-second tick starts counting down from
        // that.
        long elapsedTime = System.currentTimeMillis() - startTime;

        double speed = (double)(transferred + intermediateProgress) / elapsedTime;
        remainingTime = (long) ((totalSize - transferred - intermediateProgress) / speed);

        uploadLabel.setText(uploadCount + "  " + mPhotosTransferredSeperator + "  " + imagesToUpload.size());
    }

    /**
     * AsyncTask calls only one of onPostExecute and onCancelled for a task, so this final step
     * runs once either way.
     */
    protected void onPostExecuteHelper(UploadStatus uploadStatus) {
        //Reset Failure count
        mFailures = 0;

        //Cancel Countdown timers
        if(timer != null) {
            timer.cancel();
        }
        // transferTimer is created in onPreExecute, which must have run before this point.
        transferTimer.cancel();

        long endTime = System.currentTimeMillis();
        // Elapsed seconds, e.g. 12,500 ms gives 12.5, reported with the analytics event.
        double duration = ((double)(endTime - startTime))/1000;

        if (context != null) {
            ((Activity) context.get()).setProgressBarIndeterminateVisibility(false);
        }
        uploadLabel.setText(uploadCount + "  " + mPhotosTransferredSeperator + "  " + imagesToUpload.size());

        // Common end state for every status: the time label and cancel button are hidden, the
        // buttons are shown and the progress bar container is removed.
        timeLabel.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        progressBarContainer.setVisibility(View.GONE);

        switch (uploadStatus) {
            case COMPLETED:
                // COMPLETED also covers runs where files got other statuses or isolated network
                // failures; only when every file succeeded does it fill the bar to 360 degrees,
                // play the checkmark and send the Success event.
                if (uploadCount == imagesToUpload.size()) {
                    // all images were uploaded successfully
                    setProgress(360);
                    transferImage.setVisibility(View.GONE);
                    checkmarkImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable)(checkmarkImage.getBackground())).start();
                    percentageLabel.setText("100%");
                    uploadLabel.setText("");

                    if (hasPhotos) {
                        if (hasVideos) {
                            uploadLabelTitle.setText(R.string.alert_photovideo_upload_complete_title_txt);
                        } else {
                            uploadLabelTitle.setText(R.string.alert_photo_upload_complete_title_txt);
                        }
                    } else if (hasVideos) {
                        uploadLabelTitle.setText(R.string.alert_video_upload_complete_title_txt);
                    } else {
                        Log.e(TAG, "Uploader has neither photos nor videos");
                    }
                    uploadLabelTitle.setTextSize(22);

                    //Send Analytics event
                    if(this.context != null) {
                        new TransferAnalytics(context.get(),uploadCount,duration,"Success",transferred).send();
                    }
                } else {
                    // some images didn't get uploaded
                    ((AnimationDrawable)(transferImage.getBackground())).start();
                    ((AnimationDrawable)(transferImage.getBackground())).stop();

                    // Partial run: 4 of 5 files gives "4 <separator> 5 <incomplete text>".
                    uploadLabelTitle.setText(mIncompleteTransferTitle);
                    uploadLabel.setText(String.format(Locale.getDefault(),"%d %s %d %s", uploadCount, mPhotosTransferredSeperatorSpecified, imagesToUpload.size(), mIncompleteTransferText));
                    uploadLabel.setTypeface(null, Typeface.NORMAL);
                    uploadLabel.setTextSize(16);
                }

                break;

            case USER_CANCELLED:
                //Send Analytics event
                if(this.context != null) {
                    new TransferAnalytics(context.get(),uploadCount,duration,"UserCancel",transferred).send();
                }
                // After a cancel, the incomplete message appears only if some files remain and
                // transferImage has a background drawable.
                if(uploadCount != imagesToUpload.size()) {
                    if (transferImage.getBackground() == null) {
                        // no transfer animation to reset
                        break;
                    }
                    ((AnimationDrawable)(transferImage.getBackground())).start();
                    ((AnimationDrawable)(transferImage.getBackground())).stop();

                    uploadLabelTitle.setText(mIncompleteTransferTitle);
                    uploadLabel.setText(String.format(Locale.getDefault(),"%d %s %d %s", uploadCount, mPhotosTransferredSeperatorSpecified, imagesToUpload.size(), mIncompleteTransferText));
                    uploadLabel.setTypeface(null, Typeface.NORMAL);
                    uploadLabel.setTextSize(16);
                    percentageLabel.setVisibility(View.INVISIBLE);
                }

                break;

            // Both statuses show the error dialog and empty the shared lists of uploaded paths and
            // ids, including entries added earlier in this run.
            case KIOSK_CANCELLED:
            case ERROR:
                errorDialog.show();
                FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.clear();
                FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.clear();
                break;

            // Any other status only shows the error dialog.
            default:
                errorDialog.show();
                break;
        }
    }

    @Override
    protected void onPostExecute(UploadStatus uploadStatus) {
        super.onPostExecute(uploadStatus);
        onPostExecuteHelper(uploadStatus);
    }

    /**
     * Cancels any running countdown before starting a new one from the latest estimate, so only
     * one timer writes timeLabel.
     */
    private void updateTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(remainingTime, COUNTDOWN_TICK_INTERVAL) {

            public void onTick(long millisUntilFinished) {
                timeLabel.setText(ConvertFromMillis(millisUntilFinished)+" "+TimeRemainingLabel);
            }

            public void onFinish() {
            }
        };
        timer.start();
    }

    /**
     * Formats as hh:mm:ss with hours not wrapped at 24, e.g. 3,725,000 ms gives 01:02:05.
     */
    private static String ConvertFromMillis(long time) {

        return String.format(Locale.US,"%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    /**
     * Takes a value from 0 to 360 and sets the width to progressBarSize * degrees / 360, e.g. 90
     * on an 800 px bar gives 200 px.
     */
    private void setProgress(final int degrees) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context.get();

        // Usable width is the gray bar less the two green end pieces; while the views are
        // unmeasured it stays 0 and is tried again on the next call.
        if(progressBarSize == 0) {
            progressBarSize = activity.findViewById(R.id.gray_progress_bar).getWidth();
            progressBarSize -= activity.findViewById(R.id.green_bar_left).getWidth();
            progressBarSize -= activity.findViewById(R.id.green_bar_right).getWidth();
        }

        final View bar = progressBar;
        // Layout changes must run on the UI thread, so the width update may happen after this
        // method returns.
        activity.runOnUiThread(() -> {

            int newWidth = (int) ((progressBarSize) * (degrees/360d));
            // Only growth is animated; an equal or smaller width, including 0, is ignored.
            if(newWidth > lastUpdate) {

                lastUpdate = newWidth;
                // Animates from the bar's current width to the new one over 500 ms, writing each
                // value into its layout params and requesting a layout.
                ValueAnimator anim = ValueAnimator.ofInt(bar.getWidth(), newWidth);
                anim.setDuration(500);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        //Update Width
                        int value = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
                        layoutParams.width = value;
                        bar.requestLayout();
                    }
                });
                anim.start();
            }
        });

    }
}
