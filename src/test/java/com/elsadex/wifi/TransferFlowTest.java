/*
 * Runs the transfer features end to end under Robolectric against local servers: a cloud upload
 * server for batches and photo data, and a kiosk server for pairing, keep-alive checks and
 * analytics. setUp starts a fresh cloud server per test, grants camera and photo permissions,
 * empties the application's static lists of uploaded images and ids, and scans a three-photo album
 * (a.jpg, b.png, c.jpg) into the media provider. Tests build one screen, read the intent it
 * started and build the next screen from it with start, then pass results back with returnResult,
 * so the chain of activities is walked by hand. waitFor mixes real sleeps with looper idling
 * because network and decoding work finish on other threads.
 */
package com.elsadex.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.stubs.CloudUploadServer;
import com.elsadex.stubs.KioskServer;
import com.elsadex.stubs.MediaStoreStandIn;
import com.elsadex.wifi.models.FileCollection;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The transfer jobs, driven through the screens as the app joins them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TransferFlowTest {
    private CloudUploadServer cloud;
    /**
     * The album directory, named Holiday inside a new temporary directory; it is the one album the
     * lists and grids show.
     */
    private File photos;

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Before
    public void setUp() throws IOException {
        // (started here: a server started in @BeforeClass does not answer inside the test's sandbox)
        cloud = new CloudUploadServer(null).start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ML Kit needs its context set up before the QR scanner creates a barcode scanner.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        // the device's storage: mounted, with room for tagged photos
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Makes sure the data directory exists for code that reads or writes under it.
        Environment.getDataDirectory().mkdirs();
        // no Play Store here for ARCore's install service
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        // Emptied so the ids and counts asserted later come only from this test.
        FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.clear();
        FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.clear();
        // Three photos in one album of the media store
        photos = Files.createTempDirectory("media").resolve("Holiday").toFile();
        photos.mkdirs();
        image("a.jpg", "jpg", 40, 30);
        image("b.png", "png", 30, 40);
        image("c.jpg", "jpg", 20, 20);
        // The provider is registered and scans the album, so media queries return the three files.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).scan(photos);
    }

    /**
     * Writes a blank RGB image of w by h in the given format; sizes and formats differ so the byte
     * comparison later can tell the files apart.
     */
    private void image(String name, String type, int w, int h) throws IOException {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), type, new File(photos, name));
    }

    /**
     * Polls done until true and fails with "timed out" after 20 s of wall time; each round runs 20
     * ms of looper time and sleeps 20 ms, so both posted main-thread work and background threads
     * progress.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A null intent fails with "no screen started" and a wrong target fails on the class name,
     * before anything is built.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity a) {
        // Runs pending main-looper work first, so an activity started from a posted task is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The latest dialog must be a MaterialDialog; after the click, the work the click posted is
     * run.
     */
    private static void clickDialog(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // from must have called finish. Its recorded result code and data are delivered to to
        // against from's own intent, which is the intent start built it with.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the one album of the list in the grid and waits for its photos. */
    private ImageGridActivity openAlbumGrid(AlbumsViewActivity albums) {
        ListView list = albums.findViewById(R.id.galleryList);
        // Exactly one album, since setUp scanned a single directory.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ImageGridActivity grid = start(ImageGridActivity.class, shadowOf(albums).getNextStartedActivity());
        // Cells can arrive after setup, so it waits until all three are laid out.
        waitFor(() -> ((GridView) grid.findViewById(R.id.imagegridview)).getChildCount() == 3);
        return grid;
    }

    /**
     * Clicks by child index, which matches adapter position while the grid shows from its first
     * item, as it does with three cells.
     */
    private static void tapCells(Activity a, int... cells) {
        GridView g = a.findViewById(R.id.imagegridview);
        for (int i : cells) {
            g.getChildAt(i).performClick();
        }
    }

    @Test
    public void qrScanOpensTheBatchAndMovesOnToAddImages() {
        QRScannerActivity qr = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        // The next button is pressed before any scan, as a user would before scanning.
        qr.findViewById(R.id.wifi_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Text without the transfer path starts nothing; in the next scan the batch id is the path
        // segment after /transfer/, with the query dropped.
        qr.qrCodeScanned("no batch here");
        String batch = UUID.randomUUID().toString();
        qr.qrCodeScanned("https://qr.example/transfer/" + batch + "?x=1");

        // Peeks without removing, so the same intent can still be taken on the following line.
        waitFor(() -> shadowOf(qr).peekNextStartedActivityForResult() != null);
        start(AddImagesActivity.class, shadowOf(qr).getNextStartedActivityForResult().intent);
        // The server holds one status for the batch, BatchUploadReceived, once the screen moved on
        // to adding images.
        assertEquals(Arrays.asList("BatchUploadReceived"), cloud.getBatchStatuses(batch));
    }

    @Test
    public void pairingByCodeConnectsWithTheRightCodeOnly() throws IOException {
        // The kiosk accepts only the code 257.
        KioskServer kiosk = new KioskServer("257").start();
        try {
            // The phone's Wi-Fi is on (the receivers get the sticky state when they register)
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
            PairingCodeActivity pairing = Robolectric.buildActivity(PairingCodeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // ... and the kiosk network comes up
            ConnectivityManager cm = pairing.getSystemService(ConnectivityManager.class);
            // Loops over a copy, so callbacks that register or unregister during onAvailable
            // cannot disturb the iteration.
            for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                cb.onAvailable(cm.getActiveNetwork());
            }
            ((TextView) pairing.findViewById(R.id.editxt)).setText("512");
            pairing.findViewById(R.id.ac_connect_btn).performClick();
            // A wrong code brings up the invalid pairing code dialog and starts no screen.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                    .equals(pairing.getString(R.string.txt_invalid_pairing_code)));
            assertNull(shadowOf(pairing).getNextStartedActivity());

            // Dismisses that dialog before the right code is tried.
            clickDialog(DialogAction.POSITIVE);
            ((TextView) pairing.findViewById(R.id.editxt)).setText("257");
            pairing.findViewById(R.id.ac_connect_btn).performClick();
            waitFor(() -> shadowOf(pairing).peekNextStartedActivityForResult() != null);
            start(AddImagesActivity.class, shadowOf(pairing).getNextStartedActivityForResult().intent);
            // The kiosk recorded the pairing made with 257.
            assertTrue(kiosk.isPaired());
        } finally {
            kiosk.stop();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True only while the latest dialog is a showing MaterialDialog whose body equals the given
     * string resource.
     */
    private static boolean dialogShows(int text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView().getText().toString()
                .equals(RuntimeEnvironment.getApplication().getString(text));
    }

    private void openBatch(String batch) {
        boolean[] done = new boolean[1];
        // The callback reports success; a false result keeps the loop waiting until the 20 s
        // timeout fails the test.
        FujifilmApplication.getInstance().createUploadBatch(batch, ok -> done[0] = ok);
        waitFor(() -> done[0]);
    }

    /** The upload screen as the album list starts it. */
    private static ImageUploadActivity startUpload(ArrayList<String> paths) {
        // The total size is the sum of the files' lengths, e.g. files of 1000, 2000 and 3000 bytes
        // give 6000.
        long size = 0;
        for (String p : paths) {
            size += new File(p).length();
        }
        // Both selected lists hold the same paths, as when no picked photo was filtered out.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageUploadActivity.class)
                .putExtra(AlbumsViewActivity.EXTRA_SELECTED_IMAGES, new FileCollection(paths))
                .putExtra(AlbumsViewActivity.EXTRA_SELECTED_IMAGES_UNFILTERED, new FileCollection(paths))
                .putExtra(AlbumsViewActivity.EXTRA_TOTAL_SIZE, size);
        return start(ImageUploadActivity.class, i);
    }

    @Test
    public void pickedPhotosAreUploadedAndTheBatchIsClosedWithTheirFileIds() throws IOException {
        String batch = UUID.randomUUID().toString();
        // The batch is opened first, so the upload has one to send its files to.
        openBatch(batch);
        AddImagesActivity add = Robolectric.buildActivity(AddImagesActivity.class).setup().get();
        add.findViewById(R.id.ac_addimages_btn).performClick();
        AlbumsViewActivity albums = start(AlbumsViewActivity.class, shadowOf(add).getNextStartedActivity());
        ImageGridActivity grid = openAlbumGrid(albums);
        tapCells(grid, 0, 1, 2);
        // The subtitle is picked over shown: all three cells tapped gives "3/3".
        assertEquals("3/3", grid.getActionBar().getSubtitle());
        grid.findViewById(R.id.transfer_btn).performClick();
        // Handing the grid's result back makes the album list start the upload screen.
        returnResult(grid, albums);
        ImageUploadActivity upload = start(ImageUploadActivity.class, next(albums));

        // The button row becomes visible once the uploads end.
        waitFor(() -> upload.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
        assertEquals("100%", text(upload, R.id.percentage_label));
        assertEquals(upload.getString(R.string.alert_photo_upload_complete_title_txt), text(upload, R.id.upload_label_title));
        // The ids the app recorded must match the server's list in the same order.
        ArrayList<String> ids = new ArrayList<>(FujifilmApplication.IDS_FOR_UPLOADED_IMAGES);
        assertEquals(3, ids.size());
        assertEquals(ids, cloud.getFileIds());
        // Compares file contents as sets of byte-array strings, so upload order does not matter
        // but every file must arrive intact.
        java.util.Set<String> sent = new java.util.HashSet<>(), received = new java.util.HashSet<>();
        for (String name : new String[] {"a.jpg", "b.png", "c.jpg"}) {
            sent.add(Arrays.toString(Files.readAllBytes(new File(photos, name).toPath())));
        }
        for (String id : ids) {
            received.add(Arrays.toString(cloud.getPhoto(id)));
        }
        assertEquals(sent, received);

        // Done, then yes to ending the session: the batch is closed with the photos' FileIds
        upload.findViewById(R.id.finished_button).performClick();
        clickDialog(DialogAction.POSITIVE);
        waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The close request carried the same ids in the same order, and the batch went from
        // Received to Completed.
        assertEquals(ids, cloud.getBatchFileIds(batch));
        assertEquals(Arrays.asList("BatchUploadReceived", "BatchUploadCompleted"), cloud.getBatchStatuses(batch));
        // the connected screen then hands the end of the session to its caller
        returnResult(albums, add);
        // The screen that started the chain finishes with RESULT_OK once the session ends.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void cancellingMidTransferStopsSending() throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        // 100 more small files make the upload last long enough for the cancel to fall between the
        // first file and the last.
        for (int i = 0; i < 100; i++) {
            image("p" + i + ".png", "png", 8, 8);
            paths.add(new File(photos, "p" + i + ".png").getPath());
        }
        ImageUploadActivity upload = startUpload(paths);
        // The cancel dialog opens at once; its yes is clicked only after at least one photo
        // reached the server.
        upload.findViewById(R.id.cancelButton).performClick();
        // "yes" once the first photo has arrived
        waitFor(() -> !cloud.getFileIds().isEmpty());
        clickDialog(DialogAction.POSITIVE);

        waitFor(() -> upload.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
        assertEquals(upload.getString(R.string.alert_upload_incomplete_title_txt), text(upload, R.id.upload_label_title));
        int sent = cloud.getFileIds().size();
        // A count strictly between 0 and 100 shows the cancel fell mid-transfer.
        assertTrue(sent + " sent", sent > 0 && sent < paths.size());
        // A further second of looper time must add no files, so nothing queued keeps sending after
        // the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(sent, cloud.getFileIds().size());
        // The label starts with sent of total, e.g. "37 of 100".
        assertTrue(text(upload, R.id.upload_label).startsWith(sent + " of " + paths.size()));
    }

    @Test
    public void uploadWithTheServiceDownShowsTheErrorAndGoesBackToTheScanner() {
        // With the server stopped, every request of this upload fails.
        cloud.stop();
        ImageUploadActivity upload = startUpload(new ArrayList<>(Arrays.asList(new File(photos, "a.jpg").getPath(),
                new File(photos, "b.png").getPath(), new File(photos, "c.jpg").getPath())));
        waitFor(() -> dialogShows(R.string.alert_not_connected_text));
        // No id was recorded for any photo.
        assertTrue(FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.isEmpty());
        clickDialog(DialogAction.POSITIVE);
        // Confirming the error starts the QR scanner and closes this screen.
        Intent back = shadowOf(upload).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(upload.isFinishing());
    }

    @Test
    public void keepAliveAndTransferAnalyticsGoToThePairedKiosk() throws IOException {
        KioskServer kiosk = new KioskServer("257").start();
        try {
            // as a successful pairing leaves the session
            FujifilmApplication.getInstance().setPairingCode(257);
            FujifilmApplication.getInstance().setKioskIP(kiosk.getAddress());
            // Built with fromTaggedImageActivity false in a paired session, the album list sends
            // the kiosk a check request with 257 as the ticket.
            ActivityController<AlbumsViewActivity> ac = Robolectric.buildActivity(AlbumsViewActivity.class,
                    new Intent().putExtra("fromTaggedImageActivity", false)).setup();
            waitFor(() -> kiosk.getRequests().contains("GET /check?ticket=257&apiver=1.2"));
            ac.pause();

            // Uploading two photos must send the kiosk an analytics report with a file count of 2
            // and final state Success.
            startUpload(new ArrayList<>(Arrays.asList(new File(photos, "a.jpg").getPath(), new File(photos, "c.jpg").getPath())));
            waitFor(() -> !kiosk.getAnalyticsBodies().isEmpty());
            String xml = kiosk.getAnalyticsBodies().get(0);
            assertTrue(xml, xml.contains("<MediaFileCount>2</MediaFileCount>") && xml.contains("<SessionFinalState>Success</SessionFinalState>"));
        } finally {
            kiosk.stop();
        }
    }

    @Test
    public void gridKeepsToTheSelectionLimit() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)
                .putExtra("bucketname", "Holiday").putExtra("displayname", "Holiday")
                .putExtra(AlbumsViewActivity.EXTRA_MAX_IMAGE_COUNT, 2);
        ImageGridActivity grid = start(ImageGridActivity.class, i);
        waitFor(() -> ((GridView) grid.findViewById(R.id.imagegridview)).getChildCount() == 3);
        // Select-all stops at the cap: two of three.
        shadowOf(grid).clickMenuItem(R.id.menu_select_all);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", grid.getActionBar().getSubtitle());
        // a third photo is refused with the limit dialog
        GridView g = grid.findViewById(R.id.imagegridview);
        // Only the unchecked cell is clicked, which must be refused.
        for (int c = 0; c < 3; c++) {
            if (!((android.widget.CheckBox) g.getChildAt(c).findViewById(R.id.outside_imageview)).isChecked()) {
                g.getChildAt(c).performClick();
            }
        }
        // The dialog shows the limit message formatted with 2, and the subtitle stays "2/3".
        assertEquals(grid.getString(R.string.max_image_selection, 2),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals("2/3", grid.getActionBar().getSubtitle());
        // the same menu item now clears the selection
        shadowOf(grid).clickMenuItem(R.id.menu_select_all);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0/3", grid.getActionBar().getSubtitle());
    }

    @Test
    public void taggingAddsThroughMediaAccessThenUntagsAndClearsAll() {
        ActivityController<TagImagesActivity> tc = Robolectric.buildActivity(TagImagesActivity.class).setup();
        TagImagesActivity tag = tc.get();
        tag.findViewById(R.id.AddPhotosButton).performClick();
        // The tagging screen is stopped while the screens it started are open, then restarted
        // after their results return, so its list is read again on resume.
        tc.pause().stop();
        MediaAccessActivity media = start(MediaAccessActivity.class, shadowOf(tag).getNextStartedActivity());
        media.findViewById(R.id.local_photos_bar).performClick();
        AlbumsViewActivity albums = start(AlbumsViewActivity.class, shadowOf(media).getNextStartedActivity());
        ImageGridActivity grid = openAlbumGrid(albums);
        // Cells 0 and 2 are picked, so two photos are tagged.
        tapCells(grid, 0, 2);
        grid.findViewById(R.id.transfer_btn).performClick();
        // Results travel back grid, album list, media access, tagging, in reverse of the order the
        // screens were started.
        returnResult(grid, albums);
        returnResult(albums, media);
        returnResult(media, tag);
        tc.restart().start().resume();

        GridView tagged = tag.findViewById(R.id.imagegridview);
        waitFor(() -> tagged.getChildCount() == 2);
        assertEquals(2, tagged.getAdapter().getCount());
        // Both rows were written with the source Gallery.
        android.database.Cursor rows = FujifilmApplication.getInstance().getDatabase()
                .rawQuery("select source from taggedImages", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Gallery", rows.getString(0));
        rows.close();

        // untag one from its preview
        tagged.getChildAt(0).performClick();
        // the preview opens once its picture is decoded
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.RemoveButton) != null);
        // Removing from the preview drops the count from 2 to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.RemoveButton).performClick();
        waitFor(() -> tagged.getAdapter().getCount() == 1);

        // clear all
        tag.findViewById(R.id.ClearButton).performClick();
        // Confirming clears every tagged photo and shows the empty view.
        clickDialog(DialogAction.POSITIVE);
        waitFor(() -> tagged.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, tag.findViewById(R.id.noimagesview).getVisibility());
    }

    @Test
    public void uploadWithoutStoragePermissionLeavesOnDenialOrCancel() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(new File(photos, "a.jpg").getPath()));
        // the user refuses the storage request
        ImageUploadActivity denied = startUpload(paths);
        // Request code 2 with a denial result closes the screen.
        denied.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_MEDIA_IMAGES},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        // cancel, then yes, before any upload exists
        ImageUploadActivity cancelled = startUpload(paths);
        cancelled.findViewById(R.id.cancelButton).performClick();
        clickDialog(DialogAction.POSITIVE);
        assertTrue(cancelled.isFinishing());
        // No photo reached the server.
        assertTrue(cloud.getFileIds().isEmpty());
    }

    @Test
    public void scannerStartedAgainAfterACancelledUploadIsClosedWithTheScreen() throws Exception {
        ActivityController<QRScannerActivity> qc = Robolectric.buildActivity(QRScannerActivity.class).setup();
        QRScannerActivity qr = qc.get();
        qr.findViewById(R.id.wifi_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        qr.qrCodeScanned("https://qr.example/transfer/" + UUID.randomUUID());
        waitFor(() -> shadowOf(qr).peekNextStartedActivityForResult() != null);
        // the upload is cancelled, so the scanner starts again; then the screen closes
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The scanner is read by reflection before destroy, while the screen still holds it.
        java.lang.reflect.Field field = QRScannerActivity.class.getDeclaredField("barcodeScanner");
        field.setAccessible(true);
        com.google.mlkit.vision.barcode.BarcodeScanner scanner = (com.google.mlkit.vision.barcode.BarcodeScanner) field.get(qr);
        qc.pause().stop().destroy();
        // Using it after the screen is destroyed must fail with ML Kit's closed-detector message,
        // showing destroy closed the scanner held after the cancelled upload.
        com.google.android.gms.tasks.Task<?> scan = scanner.process(com.google.mlkit.vision.common.InputImage.fromBitmap(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888), 0));
        waitFor(scan::isComplete);
        assertEquals("This detector is already closed!", scan.getException().getMessage());
    }

    private String photo(String name) {
        return new File(photos, name).getPath();
    }

    @Test
    public void albumListEmptiesWhenTheMediaIsGoneOnResume() {
        ActivityController<AlbumsViewActivity> ac = Robolectric.buildActivity(AlbumsViewActivity.class,
                new Intent().putExtra("fromTaggedImageActivity", true)).setup();
        ListView list = ac.get().findViewById(R.id.galleryList);
        assertEquals(1, list.getAdapter().getCount());
        ac.pause().stop();
        // Deleting the files while the screen is stopped leaves the provider's rows pointing at
        // missing files.
        for (File f : photos.listFiles()) {
            f.delete();
        }
        ac.restart().start().resume();
        // the list's next layout (here one that moves it by a pixel) finds it in step with its adapter
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        // After resume the list has no rows and the empty text shows.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, ac.get().findViewById(R.id.no_images_textview).getVisibility());
    }

    @Test
    public void singlePickBackFromTheGridKeepsThePick() {
        AlbumsViewActivity albums = Robolectric.buildActivity(AlbumsViewActivity.class, new Intent()
                .putExtra("fromTaggedImageActivity", true).putExtra(AlbumsViewActivity.EXTRA_MAX_IMAGE_COUNT, 1)).setup().get();
        ImageGridActivity grid = openAlbumGrid(albums);
        tapCells(grid, 0);
        // Leaving by back instead of the transfer button still returns the pick.
        grid.onBackPressed();
        returnResult(grid, albums);
        // The done button is enabled, so the pick made in the grid was kept.
        assertTrue(albums.findViewById(R.id.doneBtn).isEnabled());
    }

    @Test
    public void sdkPickLeavesAnUnpickedPretaggedPhotoPretagged() {
        // the album's paths are walked in hash order: the pretagged photo is one a picked photo comes before
        String tagged = new ArrayList<>(new java.util.HashSet<>(Arrays.asList(photo("a.jpg"), photo("b.png"), photo("c.jpg")))).get(2);
        java.util.HashMap<String, com.elsadex.wifi.models.ImageSource> sources = new java.util.HashMap<>();
        // The tagged path is passed in marked PRETAG.
        sources.put(tagged, com.elsadex.wifi.models.ImageSource.PRETAG);
        AlbumsViewActivity albums = Robolectric.buildActivity(AlbumsViewActivity.class, new Intent()
                .putExtra("fromSdkAddPhotos", true).putExtra(AlbumsViewActivity.EXTRA_SELECTED_IMAGES, sources)).setup().get();
        java.util.Map<?, ?>[] sent = new java.util.Map<?, ?>[1];
        // Captures the map the album list broadcasts with ACTION_PHOTOS_SELECTED.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(albums).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                sent[0] = (java.util.Map<?, ?>) intent.getSerializableExtra(AlbumsViewActivity.EXTRA_SELECTED_IMAGES);
            }
        }, new android.content.IntentFilter(AlbumsViewActivity.ACTION_PHOTOS_SELECTED));
        ImageGridActivity grid = openAlbumGrid(albums);
        GridView g = grid.findViewById(R.id.imagegridview);
        for (int c = 0; c < 3; c++) {
            // Column 1 of each cell's cursor row is compared with the tagged path; every other
            // cell is tapped.
            if (!tagged.equals(((android.database.Cursor) g.getItemAtPosition(c)).getString(1))) {
                tapCells(grid, c);
            }
        }
        grid.findViewById(R.id.transfer_btn).performClick();
        returnResult(grid, albums);
        // Three entries: the two picked photos plus the pretagged one, still PRETAG although it
        // was not picked.
        assertEquals(3, sent[0].size());
        assertEquals(com.elsadex.wifi.models.ImageSource.PRETAG, sent[0].get(tagged));
    }

    @Test
    public void gridRestoresDeselectedPreselections() {
        // Builds a fresh intent on each call, each preselecting all three photos.
        java.util.function.Supplier<Intent> intent = () -> new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)
                .putExtra("bucketname", "Holiday").putExtra("displayname", "Holiday")
                .putExtra(AlbumsViewActivity.EXTRA_SELECTED_IMAGES,
                        new FileCollection(new ArrayList<>(Arrays.asList(photo("a.jpg"), photo("b.png"), photo("c.jpg")))));
        ActivityController<ImageGridActivity> gc = Robolectric.buildActivity(ImageGridActivity.class, intent.get()).setup();
        waitFor(() -> ((GridView) gc.get().findViewById(R.id.imagegridview)).getChildCount() == 3);
        assertEquals("3/3", gc.get().getActionBar().getSubtitle());
        tapCells(gc.get(), 0);
        android.os.Bundle state = new android.os.Bundle();
        // State is saved after one cell is deselected; rebuilding with the same intent plus this
        // state gives "2/3", so the saved deselection wins over the intent's preselection.
        gc.pause().stop().saveInstanceState(state).destroy();
        // the screen comes back from its saved state and the caller's intent
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent.get()).setup(state).get();
        waitFor(() -> ((GridView) grid.findViewById(R.id.imagegridview)).getChildCount() == 3);
        assertEquals("2/3", grid.getActionBar().getSubtitle());
    }

    /** The tagging screen over two tagged photos, with the app's database opened read-only if asked. */
    private TagImagesActivity tagTwo(boolean readOnly) throws ReflectiveOperationException {
        android.database.sqlite.SQLiteDatabase db = FujifilmApplication.getInstance().getDatabase();
        TagImagesActivity.writeImagesToDB(new ArrayList<>(Arrays.asList(photo("a.jpg"), photo("c.jpg"))), "Gallery", db);
        if (readOnly) {
            java.lang.reflect.Field field = FujifilmApplication.class.getDeclaredField("database");
            field.setAccessible(true);
            field.set(FujifilmApplication.getInstance(), android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READONLY));
        }
        TagImagesActivity tag = Robolectric.buildActivity(TagImagesActivity.class).setup().get();
        waitFor(() -> ((GridView) tag.findViewById(R.id.imagegridview)).getChildCount() == 2);
        return tag;
    }

    @Test
    public void clearAllWorksWithoutTheLegacyWritePermission() throws ReflectiveOperationException {
        // Android 11 and newer never grant it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TagImagesActivity tag = tagTwo(false);
        tag.findViewById(R.id.ClearButton).performClick();
        clickDialog(DialogAction.POSITIVE);
        // Clearing empties the grid with that permission denied.
        waitFor(() -> ((GridView) tag.findViewById(R.id.imagegridview)).getAdapter().getCount() == 0);
    }

    @Test
    public void untagWithTheDatabaseReadOnlySaysSo() throws Exception {
        TagImagesActivity tag = tagTwo(true);
        GridView tagged = tag.findViewById(R.id.imagegridview);
        tagged.getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.RemoveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.RemoveButton).performClick();
        // The toast reports the read-only database and both rows remain.
        waitFor(() -> "Could not delete image because database is read-only".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(2, tagged.getAdapter().getCount());
    }
}
