/*
 * Uploads a list of local files one at a time as multipart POST requests to the upload URL held by
 * the application, and drives the progress bar, percentage, file count and countdown views of the
 * hosting Activity. The constructor orders the files with photos before videos, records which
 * kinds are present, and installs a progress listener that publishes a percentage for the whole
 * upload. onPreExecute starts a day-long ticker, doInBackground posts each file and tallies the
 * results, and onProgressUpdate re-estimates bandwidth and remaining time. onPostExecute, also
 * reached through onCancelled, switches the screen to its finished, error or incomplete state. The
 * fields transferred, intermediateProgress and remainingTime are written on the background thread
 * and read by callbacks on the UI thread.
 */
package com.elsadex.wifi.asynctasks;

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
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.wifi.FujifilmApplication;
import com.elsadex.wifi.R;
import com.elsadex.wifi.models.UploadStatus;
import com.elsadex.wifi.utils.Analytics;
import com.elsadex.wifi.utils.CustomMultiPartEntity;
import com.elsadex.wifi.utils.TransferAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class UploadImageTask extends AsyncTask<Integer, Integer, UploadStatus> {
    /**
     * Static, so every instance shares one client for both the per-file upload POSTs and the
     * synchronous cancel POST.
     */
    private static HttpClient HttpClient = FujifilmApplication.getKioskHttpClient();
    private static String TAG = "UPLOAD_IMAGE_TASK";

    //in ms
    public final static int CONNECTION_TIMEOUT_MILLIS = 2000;
    /**
     * Counts caught network exceptions; it resets to 0 after each 200 response and at the start
     * and end of a run, and reaching this value ends the run with ERROR.
     */
    public final static int MAX_CONSECUTIVE_FAILURES = 3;

    /**
     * Static labels that each constructor overwrites with strings from its own Context, so all
     * instances share the latest values.
     */
    public static String TimeRemainingLabel;
    public static String CalculatingLabel;

    //INTERVAL TO WAIT TO UPDATE TIME REMAINING COUNTDOWN
    public final static int COUNTDOWN_UPDATE_INTERVAL = 5000;

    //INTERVAL TO WAIT TO RERENDER COUNTDOWN LABEl
    public final static int COUNTDOWN_TICK_INTERVAL = 1000;



    /**
     * Bytes of the file currently being sent, as reported by the listener; it is reset to 0 before
     * each file.
     */
    private long intermediateProgress = 0;
    private boolean hasPhotos = false;
    private boolean hasVideos = false;

    /**
     * Ticks every COUNTDOWN_UPDATE_INTERVAL and rebuilds timer from the latest estimate; timer is
     * the one-second countdown shown in timeLabel.
     */
    private CountDownTimer transferTimer;
    private CountDownTimer timer;
    /**
     * Gates the countdown; it stays false until the first progress update or the first successful
     * file.
     */
    private Boolean showFirstUpdate;



    /**
     * Widest progress-bar width in pixels drawn so far; setProgress only ever widens the bar past
     * this value.
     */
    int lastUpdate = 0;
    private String mUploadToUrl;
    private String mCancelUrl;
    private CustomMultiPartEntity.ProgressListener listener;
    // paths of the files to upload
    private ArrayList<String> imagesToUpload;
    private long currentFileSize;

    private long startTime;
    /**
     * Estimate in bytes per millisecond; remainingTime is the derived remaining time in
     * milliseconds that feeds the countdown.
     */
    private double bandWidth;
    private long remainingTime;
    private int uploadCount = 0;
    public int mFailures = 0;
    /**
     * Sum of the sizes of the files answered with 200 only; the partial bytes of the current file
     * stay in intermediateProgress.
     */
    private long transferred = 0;
    private long totalSize;

    private final Context context;
    private Dialog doneDialog;
    private Dialog errorDialog;

    private final TextView uploadLabel;
    private final TextView uploadLabelTitle;
    private final TextView timeLabel;
    private final TextView percentageLabel;
    private final ImageView checkmarkImage;
    private final ImageView transferImage;
    private final View cancelButton;
    private final View buttonLayout;
    private final View progressBar;
    private final View progressBarContainer;
    private HttpPost request;

    /**
     * Usable bar width in pixels; setProgress measures it lazily and measures again while it is
     * still 0.
     */
    private int progressBarSize;
    /**
     * Static and shared; each constructor resets its timeout and SSL factory on the same instance.
     */
    private static final AsyncHttpClient AHTTP_CLIENT = new AsyncHttpClient();
    private String mIncompleteTransferText;
    private String mPhotosTransferredSeperator;
    private String mPhotosTransferredSeperatorSpecified;
    private String mIncompleteTransferTitle;

    /**
     * The Context must be an Activity, because it is cast and its views are looked up. Only
     * photoFiles are uploaded; videoFiles only set hasPhotos and hasVideos for the labels.
     */
    public UploadImageTask(final Context context, ArrayList<String> photoFiles, ArrayList<String> videoFiles,
                           long totalFileSize, Dialog doneDialog, Dialog errorDialog) {
        super();
        final Activity activity = (Activity) context;
        totalSize = totalFileSize;
        this.context = context;
        mUploadToUrl = FujifilmApplication.getInstance().uploadToUrl;
        mCancelUrl = FujifilmApplication.getInstance().cancelUrl;
        // These two calls must run before the branch below, because they set the flags that pick
        // the title and the incomplete-transfer text.
        imagesToUpload = sortAssets(photoFiles);
        checkFileTypes(videoFiles);
        this.doneDialog = doneDialog;
        this.errorDialog = errorDialog;
        this.showFirstUpdate = false;
        uploadLabel = (TextView) activity.findViewById(R.id.upload_label);
        uploadLabelTitle = (TextView) activity.findViewById(R.id.upload_label_title);

        if (hasPhotos) {
            if (hasVideos) {
                uploadLabelTitle.setText(R.string.txt_photosvideos_transfered);
                mIncompleteTransferText = context.getString(R.string.alert_photovideo_upload_incomplete_subtitle_txt);
            } else {
                uploadLabelTitle.setText(R.string.txt_photos_transfered);
                mIncompleteTransferText = context.getString(R.string.alert_photo_upload_incomplete_subtitle_txt);
            }
        } else {
            if (hasVideos) {
                uploadLabelTitle.setText(R.string.txt_videos_transfered);
                mIncompleteTransferText = context.getString(R.string.alert_video_upload_incomplete_subtitle_txt);
            } else {
                Log.e(TAG, "Uploader has neither photos nor videos");
                mIncompleteTransferText = "";
            }
        }
        this.timeLabel = (TextView) activity.findViewById(R.id.time_label);
        this.percentageLabel = (TextView) activity.findViewById(R.id.percentage_label);
        this.checkmarkImage = (ImageView) activity.findViewById(R.id.green_checkmark_animation);
        this.transferImage = (ImageView) activity.findViewById(R.id.transfer_animation);
        this.cancelButton = activity.findViewById(R.id.cancelButton);
        buttonLayout = activity.findViewById(R.id.button_layout);
        progressBar = activity.findViewById(R.id.green_bar_middle);
        progressBarContainer = activity.findViewById(R.id.progress_bar);

        mPhotosTransferredSeperator = context.getString(R.string.txt_photos_transfered_separator);
        mPhotosTransferredSeperatorSpecified = context.getString(R.string.txt_photos_transfered_separator_specified);

        mIncompleteTransferTitle = context.getString(R.string.alert_upload_incomplete_title_txt);
        TimeRemainingLabel = this.context.getString(R.string.txt_upload_time_lbl);
        CalculatingLabel = this.context.getString(R.string.txt_calculating_lbl);

        AHTTP_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
        AHTTP_CLIENT.setSSLSocketFactory(FujifilmApplication.getSSLFactory());
        listener = new CustomMultiPartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                // The listener fires while the entity is being written, so aborting here stops a
                // cancelled upload partway through the file instead of waiting for the next file.
                if (isCancelled()) {
                    if (request != null) {
                        request.abort();
                    }
                }

                // Stored so that onProgressUpdate can count partial bytes in its bandwidth and
                // remaining-time estimate.
                intermediateProgress = num;
                // The listener reports bytes sent of the current file only, while transferred
                // holds only completed files. The sum is taken just for this percentage, so
                // transferred keeps counting only whole files; completed files are added in
                // doInBackground. Example: totalSize 1000, transferred 400, num 100 gives 50.
                publishProgress((int) ((float) (transferred + num) / (float) totalSize * 100));
            }
        };
    }

    //reorders imagesToUpload to have videos at the end of list
    private ArrayList<String> sortAssets(ArrayList<String> photoFiles) {
        // Keeps the input order within each group. Example: [a.jpg, b.mp4, c.png] becomes [a.jpg,
        // c.png, b.mp4], and hasPhotos and hasVideos both become true.
        ArrayList<String> sortedList = new ArrayList<String>();
        ArrayList<String> videoList = new ArrayList<String>();
        for (String res : photoFiles) {
            String extension = null;
            String mimeType = null;
            extension = MimeTypeMap.getFileExtensionFromUrl(res);
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (mimeType == null || !mimeType.startsWith("video")) {
                hasPhotos = true;
                sortedList.add(res); //if file is unknown type, it is treated as photo
            } else {
                videoList.add(res);
                hasVideos = true;
            }
        }
        sortedList.addAll(videoList);
        return sortedList;
    }

    //sets boolean flags hasPhotos and hasVideos, depending on if files contain photos or videos
    private void checkFileTypes(ArrayList<String> files) {
        // A null list leaves both flags unchanged.
        if (files == null) return;
        for (String res : files) {
            String extension = null;
            String mimeType = null;
            extension = MimeTypeMap.getFileExtensionFromUrl(res);
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (mimeType != null && mimeType.startsWith("video")) {
                hasVideos = true;
            } else {
                hasPhotos = true;
            }
            // Stops scanning once both flags are set, because later files cannot change them.
            if (hasPhotos && hasVideos) return;
        }
    }

    @Override
    protected void onPreExecute() {
        mFailures = 0;
        ((Activity) context).setProgressBarIndeterminateVisibility(true);
        startTime = System.currentTimeMillis();
        // Runs for at most 86400000 ms (24 hours). Each 5-second tick restarts the countdown from
        // the newest remainingTime, so the displayed time re-syncs with the estimate.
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

        // Also measures the bar width on its first call, which the later progress calls depend on.
        setProgress(0);
        uploadLabel.setVisibility(View.VISIBLE);
        uploadLabel.setText(uploadCount + "  " + mPhotosTransferredSeperator + "  " + imagesToUpload.size());

        timeLabel.setText(CalculatingLabel);
        percentageLabel.setText("0%");
    }

    @Override
    protected void onCancelled() {
        // Sends cancellation through the same teardown as a normal finish, with the USER_CANCELLED
        // branch.
        onPostExecute(UploadStatus.USER_CANCELLED);
    }

    /**
     * Blocks the calling thread; in this class it is only called from doInBackground. Any failure
     * is ignored, so cancellation goes ahead whether or not the server is reached.
     */
    public void sendCancelTransferRequest() {
        try {
            HttpContext httpContext = new BasicHttpContext();
            HttpPost request = new HttpPost(mCancelUrl);
            HttpClient.execute(request, httpContext);
        } catch (Exception e) {
            //doesn't matter
        }
    }

    /**
     * Names longer than 100 characters keep their first 100 characters plus everything from the
     * last dot. Example: a 120-character name ending ".jpg" becomes 104 characters. A long name
     * with no dot is cut to exactly 100.
     */
    private String getNormalizedFilename(File file) {
        if (file.getName().length() > 100) {
            int extensionIndex = file.getName().lastIndexOf(".");
            if (extensionIndex < 0) {
                return file.getName().substring(0, 100);
            }
            return file.getName().substring(0, 100) + file.getName().substring(extensionIndex);
        } else {
            return file.getName();
        }
    }

    @Override
    protected UploadStatus doInBackground(Integer... params) {
        // One-based position sent as the "index" parameter. It advances only on a 200, so after a
        // non-200 reply or a caught network exception the next file is sent with the same index.
        int index = 1;
        Map<String, Integer> displayNameCountMap = new HashMap<String, Integer>();
        for (String path : imagesToUpload) {
            System.gc();
            // Resets the partial count so the listener's bytes for this file start at zero in the
            // progress maths.
            intermediateProgress = 0;
            try {
                File file = new File(path);
                long fileSize = file.length();
                // Cancellation is checked once per file here and again inside the listener during
                // a send.
                if (isCancelled()) {
                    sendCancelTransferRequest();
                    return UploadStatus.USER_CANCELLED;
                }

                HttpContext httpContext = new BasicHttpContext();
                List<NameValuePair> qparams = new ArrayList<NameValuePair>(2);
                qparams.add(new BasicNameValuePair("index", index + ""));
                qparams.add(new BasicNameValuePair("total", imagesToUpload.size() + ""));
                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                        null, Charset.forName(HTTP.UTF_8), listener);

                String paramString = URLEncodedUtils.format(qparams, "utf-8");

                // The parameters are joined with "&", so mUploadToUrl must already contain a "?"
                // for index and total to be read as query parameters. Example: index 2 of 5
                // appends "&index=2&total=5".
                String actualUrl = mUploadToUrl + "&" + paramString;
                // Kept in a field so that the listener can abort it.
                request = new HttpPost(actualUrl);

                multipartContent.addPart("file", new FileBody(file, getNormalizedFilename(file), "application/octet-stream", null));

                currentFileSize = fileSize;
                request.setEntity(multipartContent);
                // Blocks until the server replies, and the listener reports progress while the
                // body is written.
                HttpResponse response = HttpClient.execute(request, httpContext);
                int statusCode = response.getStatusLine().getStatusCode();
                // Reads out the response body so the shared client can reuse the connection for
                // the next file.
                response.getEntity().consumeContent();

                if (statusCode == 200) {
                    mFailures = 0;
                    uploadCount++;
                    index++;
                    if (uploadCount == 1) {
                        showFirstUpdate = true;
                    }

                    FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.add(path);
                    // transferred grows only by whole files here, which keeps the listener's sum
                    // from counting the current file twice.
                    transferred += currentFileSize;

                    String displayName = FujifilmApplication.getImageSource(path);
                    // "USB" sources are tallied under "Gallery". Example: two USB files give the
                    // map entry Gallery=2, which is sent as "Gallery Count"="2".
                    if (displayName.equals("USB")) {
                        displayName = "Gallery";
                    }
                    if (displayNameCountMap.containsKey(displayName)) {
                        int newCount = displayNameCountMap.get(displayName) + 1;
                        displayNameCountMap.remove(displayName);
                        displayNameCountMap.put(displayName, newCount);
                    } else {
                        displayNameCountMap.put(displayName, 1);
                    }

                } else if (statusCode == 401 || statusCode == 400) {
                    return UploadStatus.KIOSK_CANCELLED;
                } else {
                    // Other statuses record the path and go on to the next file. uploadCount does
                    // not grow, so a COMPLETED result ends in the incomplete path of
                    // onPostExecute.
                    FujifilmApplication.FAILED_IMAGES.add(path);
                }
            } catch (NoHttpResponseException | FileNotFoundException | SocketTimeoutException | SocketException | ConnectTimeoutException ex) {
                mFailures++;
                if (mFailures >= MAX_CONSECUTIVE_FAILURES) {
                    return UploadStatus.ERROR;
                }
            } catch (Exception ex) {
                // Any other exception ends the run at once.
                return UploadStatus.ERROR;
            }
        }
        // Analytics are sent only when the loop runs to its end, with one "<source> Count" entry
        // per distinct source.
        Map<String, String> mapToSend = new HashMap<String, String>();
        for (String key : displayNameCountMap.keySet()) {
            int count = displayNameCountMap.get(key);
            mapToSend.put(key + " Count", Integer.toString(count));
        }
        Analytics.tagEventCustom(3, mapToSend);
        return UploadStatus.COMPLETED;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress.length == 0) return;

        int prog = progress[0];
        // Any published progress turns on the countdown refresh, even before the first file
        // finishes.
        showFirstUpdate = true;

        // Turns a percentage into the 0 to 360 scale used by setProgress. Example: 33 gives
        // (int)(11880.0) / 100 = 118.
        setProgress((int) (prog * 3.6 * 100) / 100);

        percentageLabel.setText(Integer.toString(prog) + "%");
        final long time = (System.currentTimeMillis() - startTime);
        // Bytes per millisecond over the whole run. Example: 500000 bytes sent in 10000 ms gives
        // 50, and 1000000 bytes remaining gives remainingTime 20000 ms.
        bandWidth = (double) (transferred + intermediateProgress) / (double) time;

        final long remainingByte = totalSize - transferred - intermediateProgress;

        // While no bytes have been counted yet, bandWidth is 0, the division gives infinity, and
        // the long cast clamps it to Long.MAX_VALUE.
        remainingTime = (long) (remainingByte / bandWidth);
        uploadLabel.setText(uploadCount + "  " + mPhotosTransferredSeperator + "  " + imagesToUpload.size());
    }

    @Override
    protected void onPostExecute(UploadStatus result) {
        // The steps up to the switch run for every result and stop both timers and hide the
        // in-progress controls.
        mFailures = 0;
        if (timer != null) {
            this.timer.cancel();
        }
        this.transferTimer.cancel();
        final long time = (System.currentTimeMillis() - startTime);
        // Elapsed seconds passed to the analytics calls below.
        double secondsElapsed = (time / (double) 1000);
        ((Activity) context).setProgressBarIndeterminateVisibility(false);
        uploadLabel.setText(uploadCount + "  " + mPhotosTransferredSeperator + "  " + imagesToUpload.size());
        timeLabel.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        progressBarContainer.setVisibility(View.GONE);
        switch (result) {
            case COMPLETED:
                // COMPLETED only means the loop ended. If any file was skipped or answered with a
                // non-200 status, uploadCount is short and the incomplete cancel path is taken.
                if (uploadCount == imagesToUpload.size()) {
                    // 360 fills the bar completely.
                    setProgress(360);
                    transferImage.setVisibility(View.GONE);
                    checkmarkImage.setVisibility(View.VISIBLE);
                    // The checkmark's background must be an AnimationDrawable, or this cast fails.
                    AnimationDrawable checkmark = (AnimationDrawable) checkmarkImage.getBackground();
                    checkmark.start();
                    percentageLabel.setText(Integer.toString(100) + "%");

                    uploadLabel.setText("");
                    if (hasPhotos) {
                        if (hasVideos) {
                            uploadLabelTitle.setText(R.string.alert_photovideo_upload_complete_title_txt);
                        } else {
                            uploadLabelTitle.setText(R.string.alert_photo_upload_complete_title_txt);
                        }
                    } else {
                        if (hasVideos) {
                            uploadLabelTitle.setText(R.string.alert_video_upload_complete_title_txt);
                        } else {
                            Log.e(TAG, "Uploader has neither photos nor videos");
                        }
                    }
                    uploadLabelTitle.setTextSize(22);
                    new TransferAnalytics(context, uploadCount, secondsElapsed, "Success", transferred).send();
                    break;
                } else {
                    sendCancelRequestToKiosk(secondsElapsed);
                    break;
                }
            case ERROR:
            case KIOSK_CANCELLED:
                errorDialog.show();
                // On these results the lists of uploaded images and their ids are emptied.
                FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.clear();
                FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.clear();
                break;
            case USER_CANCELLED:
                new TransferAnalytics(this.context, this.uploadCount, secondsElapsed, "UserCancel", this.transferred).send();
                final boolean finishing = ((Activity) context).isFinishing();
                // An asynchronous GET to the cancel URL; if it succeeds it also sends "Incomplete"
                // analytics, after the "UserCancel" event above.
                sendCancelRequestToKiosk(secondsElapsed);
                // The incomplete title and text are shown only when some files were not uploaded.
                if (uploadCount != imagesToUpload.size()) {
                    if (transferImage.getBackground() != null) {
                        AnimationDrawable transfer = (AnimationDrawable) transferImage.getBackground();
                        // Starting and then at once stopping the animation leaves the transfer
                        // image still.
                        transfer.start();
                        transfer.stop();
                        uploadLabelTitle.setText(mIncompleteTransferTitle);
                        uploadLabel.setText(uploadCount + " " + mPhotosTransferredSeperatorSpecified + " " + imagesToUpload.size() + " "
                                + mIncompleteTransferText);
                        uploadLabel.setTypeface(null, Typeface.NORMAL);
                        uploadLabel.setTextSize(16);
                        percentageLabel.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                errorDialog.show();
                break;
        }
    }

    /**
     * Cancels any running countdown and starts a new one from the current remainingTime that ticks
     * each second. transferTimer calls it every 5 seconds, so the label follows each new estimate.
     */
    private void updateTimer() {
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(remainingTime, COUNTDOWN_TICK_INTERVAL) {
            public void onTick(long millisUntilFinished) {
                timeLabel.setText(ConvertFromMillis(millisUntilFinished) + " " + TimeRemainingLabel);
            }

            public void onFinish() {
            }
        };
        timer.start();
    }

    /**
     * Reads the cancel URL from the application again instead of using mCancelUrl. On success it
     * fills the bar and, unless the Activity is finishing, sends "Incomplete" analytics; on
     * failure it shows errorDialog.
     */
    private void sendCancelRequestToKiosk(final double uploadTime) {
        String localCancelUrl = FujifilmApplication.getInstance().cancelUrl;
        AHTTP_CLIENT.get(localCancelUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header headers[], byte[] responseBody) {
                setProgress(360);
                if (!((Activity) context).isFinishing())
                    new TransferAnalytics(context, uploadCount, uploadTime, "Incomplete", transferred).send();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                errorDialog.show();
            }
        });
    }

    /**
     * Formats as hours, minutes and seconds, each within its unit. Example: 3725000 ms gives hours
     * 1, minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, so "01:02:05".
     */
    private static String ConvertFromMillis(long millis) {
        String hms = String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                .toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(millis)));
        return hms;
    }

    /**
     * p is on a 0 to 360 scale. The usable width is the gray bar minus its left and right caps.
     * Example: usable width 300 and p 180 give 150 px.
     */
    private void setProgress(final int p) {
        if (progressBarSize == 0) {
            // These widths are 0 before layout, so progressBarSize stays 0 and is measured again
            // on the next call.
            progressBarSize = ((Activity) context).findViewById(R.id.gray_progress_bar).getWidth();
            progressBarSize -= ((Activity) context).findViewById(R.id.green_bar_left).getWidth();
            progressBarSize -= ((Activity) context).findViewById(R.id.green_bar_right).getWidth();
        }
        final View pb = progressBar;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                double factor = (p / (double) 360);
                int width = (int) (progressBarSize * factor);
                // Smaller widths are ignored, so the bar never shrinks.
                if (width > lastUpdate) {
                    ViewGroup.LayoutParams lp = pb.getLayoutParams();
                    lp.width = width;
                    lastUpdate = width;
                    pb.requestLayout();
                }
            }
        });
    }
}
