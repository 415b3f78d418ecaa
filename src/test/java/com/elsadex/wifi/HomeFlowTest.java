/*
 * Drives the home flow under Robolectric by clicking views and reading the intents each activity
 * starts: the splash hands over to the home screen, whose carousel, buttons, permission page, deep
 * links and broadcast receivers are checked. Tests build each activity themselves, then advance
 * the main looper's virtual clock with idle so posted and delayed work runs before assertions.
 * setUp registers the media content provider before any activity queries photos. next skips the
 * permission-request intents Robolectric records, so assertions see the screen the app meant to
 * open.
 */
package com.elsadex.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elsadex.libs.ar.views.FujifilmARActivity;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.FujifilmSPASDKActivity;
import com.elsadex.stubs.MediaStoreStandIn;
import com.elsadex.wifi.models.FileCollection;
import com.elsadex.wifi.utils.Analytics;
import com.google.ar.core.ArCoreApk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * The runner gives each test a fresh application, so permissions granted and shadow state set in
 * one test do not carry into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /** ARCore answers "supported" here, as on an AR device. */
    @Implements(ArCoreApk.class)
    public static class ShadowArSupported {
        @Implementation
        protected static ArCoreApk getInstance() {
            return new ArCoreApk() {
                @Override
                public Availability checkAvailability(Context context) {
                    return Availability.SUPPORTED_INSTALLED;
                }
            };
        }
    }

    /**
     * Registered anew in setUp; tests call scan on it after writing image files so later queries
     * find them.
     */
    private MediaStoreStandIn media;

    @Before
    public void setUp() {
        // Registered before any activity is built, so queries against MediaStore.AUTHORITY reach
        // this provider.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Code that checks the external storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no Play Store here for ARCore's install service
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
    }

    /**
     * Advances the main looper's virtual clock by ms and runs every task due in that span;
     * wall-clock time does not pass.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Grants both the newer and the older photo permission, so a check for either one passes.
     */
    static void grantPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Builds the activity through create, start and resume with the given intent, then idles 1500
     * ms so its start-up delayed work has run.
     */
    static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle(1500);
        return home;
    }

    /** The next screen the activity opened, past the system's permission requests. */
    static Intent next(Activity activity) {
        Intent next;
        // Each permission request is recorded as a started activity with no component and the
        // REQUEST_PERMISSIONS action; such intents are popped and skipped. The loop ends at null,
        // when nothing else was started, or at the first other intent, which is returned.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /**
     * Loads the target component's class so assertEquals compares classes; a name that cannot be
     * loaded fails the test as an AssertionError instead of a checked exception.
     */
    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void splashOpensHomeWithCarouselAndButtons() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 1500 ms covers the splash's delay before it starts the home screen.
        idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class, classOf(next));

        HomeActivity home = home(next);
        ViewPager pager = home.findViewById(R.id.home_paging);
        // Five pages here; with ARCore reported as supported the same pager has six, as the AR
        // test checks.
        assertEquals(5, pager.getAdapter().getCount());
        for (int id : new int[]{R.id.connect_btn, R.id.preselect_btn, R.id.order_btn}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void splashLeftOrRecreatedOpensHomeOnlyOnce() {
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Leaving before the delay ends must cancel the pending hand-off: after idling past it,
        // nothing was started.
        left.get().onBackPressed();
        idle(1500);
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());

        // recreate destroys and rebuilds the splash; the two assertions after idling show the
        // hand-off fires once, not once per instance.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().recreate().get();
        idle(1500);
        assertEquals(HomeActivity.class, classOf(shadowOf(splash).getNextStartedActivity()));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        grantPhotos();
        HomeActivity home = home(null);
        home.findViewById(R.id.connect_btn).performClick();
        assertEquals(QRScannerActivity.class, classOf(next(home)));
        // Time is advanced between clicks, so each press comes with the earlier click's delayed
        // work already run.
        idle(1100);
        home.findViewById(R.id.preselect_btn).performClick();
        assertEquals(TagImagesActivity.class, classOf(next(home)));
        idle(1100);
        home.findViewById(R.id.order_btn).performClick();
        Intent order = next(home);
        assertEquals(FujifilmSPASDKActivity.class, classOf(order));
        // The ordering screen gets the app's analytics UUID as USER_ID.
        assertEquals(Analytics.getApplicationUUID(home), order.getStringExtra("USER_ID"));
    }

    @Test
    public void photoPermissionPageResumesTheOrderOnceGranted() {
        // No photo permission is granted before this activity is built.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle(1500);
        home.findViewById(R.id.order_btn).performClick();
        // Without photo permission the order button shows the no_access page and starts nothing.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_access).getVisibility());
        assertEquals(null, next(home));

        grantPhotos();
        // Pausing and resuming after the grant models a return from the system settings; the
        // resume hides the page and starts the ordering screen that was waiting.
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.no_access).getVisibility());
        assertEquals(FujifilmSPASDKActivity.class, classOf(next(home)));
    }

    @Test
    @Config(shadows = ShadowArSupported.class)
    public void arButtonShowsThePopupOnceThenOpensTheArScreen() {
        HomeActivity home = home(null);
        // With the ARCore shadow the carousel has one more page than without it.
        assertEquals(6, ((ViewPager) home.findViewById(R.id.home_paging)).getAdapter().getCount());
        home.findViewById(R.id.ar_btn).performClick();
        // 10 ms lets the posted popup show before it is looked up.
        idle(10);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.ar_continue_button).performClick();
        assertEquals(FujifilmARActivity.class, classOf(next(home)));
        idle(1100);
        home.findViewById(R.id.ar_btn).performClick();
        idle(10);
        // The latest dialog is still the first popup, so the second press showed no new one yet
        // still opened the AR screen.
        assertEquals(popup, ShadowDialog.getLatestDialog());
        Intent ar = next(home);
        assertEquals(FujifilmARActivity.class, classOf(ar));

        // the AR screen's analytics reach the app's analytics
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.elsadex.libs.ar.Analytics.Event")
                .putExtra("FUJI_AR_EVENT", "AR_ORDER_NOW_TAPPED"));
        idle(10);
        // Robolectric's captured log is searched for tag Analytics, so the check depends on
        // analytics being logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("AR_ORDER_NOW_TAPPED")));

        // back from AR, the ordering screen's analytics are counted once
        shadowOf(home).receiveResult(ar, Activity.RESULT_OK, null);
        grantPhotos();
        idle(1100);
        home.findViewById(R.id.order_btn).performClick();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.elsadex.libs.spa.Analytics.Event")
                .putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_EDITED"));
        idle(10);
        // One broadcast must log "event 4" exactly once; a second registered receiver would make
        // the count 2.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.equals("event 4")).count());
    }

    @Test
    public void destroyedHomeStopsItsSlideshow() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(1500);
        ViewPager pager = controller.get().findViewById(R.id.home_paging);
        // The page shown before destroy is recorded for the final comparison.
        int page = pager.getCurrentItem();
        controller.pause().stop().destroy();
        // A real 5.5 s sleep covers timers driven by wall-clock time, which idle does not advance;
        // the idle then runs whatever they posted to the main looper.
        Thread.sleep(5500);
        idle(10);
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void deepLinkOpensTheOrderingScreenWithItsLink() {
        HomeActivity home = home(new Intent(Intent.ACTION_VIEW, Uri.parse("fujifilmssdwifi://ordernow/prints/4x6")));
        Intent order = next(home);
        assertEquals(FujifilmSPASDKActivity.class, classOf(order));
        // The link's host ordernow is dropped and its path passed on without the leading slash,
        // giving "prints/4x6".
        assertEquals("prints/4x6", order.getSerializableExtra("EXTRA_LAUNCH_LINK"));
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Rows are the direct children of the content root's first child, clicked in order, so
        // expected[i] describes row i.
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Each entry is an activity class, an intent action for a row handing off to another app,
        // or null for the row that opens a dialog.
        Object[] expected = {AboutActivity.class, Intent.ACTION_SENDTO, PrivacyPolicyActivity.class,
                TermsAndConditionsActivity.class, FAQActivity.class, NeedHelpActivity.class,
                GoogleAnalyticsTrackingActivity.class, null, Intent.ACTION_VIEW};
        for (int i = 0; i < expected.length; i++) {
            rows.getChildAt(i).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            // Intents started from the application context are recorded on the application's
            // shadow, so it is read when the activity's own list is empty.
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (expected[i] == null) {
                assertEquals(null, next); // the notices open in a dialog
            } else if (expected[i] instanceof String) {
                assertEquals(expected[i], next.getAction());
            } else {
                assertEquals(expected[i], classOf(next));
                // Each opened screen is also built and set up, so its own start-up runs with the
                // intent it was given.
                Robolectric.buildActivity(classOf(next).asSubclass(Activity.class), next).setup();
            }
        }
    }

    @Test
    public void taggedPhotoCountShowsOnHome() throws Exception {
        File dir = FujifilmApplication.getInstance().getImagesDir();
        FujifilmApplicationTest.photo(dir, "t1.jpg", 10);
        FujifilmApplicationTest.photo(dir, "t2.jpg", 10);
        // Two files in the app's images directory are scanned into the provider, so the expected
        // count is 2.
        media.scan(dir);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(1500);
        controller.pause().resume();
        HomeActivity home = controller.get();
        TextView count = home.findViewById(R.id.tag_count_title);
        // Polls up to 100 rounds of 20 ms real sleep plus 10 ms of looper time, about 2 s, so work
        // finishing on another thread and posting back can fill the text.
        for (int i = 0; i < 100 && count.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void morePhotosPickedForTheOrderingScreenGoBackToIt() throws Exception {
        grantPhotos();
        HomeActivity home = home(null);
        home.findViewById(R.id.order_btn).performClick();
        // Takes the ordering screen's intent off the list so the next read returns the picker.
        next(home);

        // Limit 10 with empty lists of chosen indices and used images.
        Intent more = new Intent("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS").putExtra("EXTRA_IMAGE_PICKER_LIMIT", 10)
                .putExtra("EXTRA_IMAGE_PICKER_INDICES", new ArrayList<String>())
                .putExtra("EXTRA_ADD_MORE_PHOTOS_USED_IMAGES", new ArrayList<String>());
        LocalBroadcastManager.getInstance(home).sendBroadcast(more);
        idle(10);
        Intent pick = next(home);
        assertEquals(AlbumsViewActivity.class, classOf(pick));

        File album = new File(home.getCacheDir(), "Holiday");
        album.mkdirs();
        File photo = new File(album, "p1.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        media.scan(album);
        Activity albums = Robolectric.buildActivity(AlbumsViewActivity.class, pick).setup().get();
        ListView list = albums.findViewById(R.id.galleryList);
        // The album list fills after setup, so it is polled until its adapter has a row, at most
        // about 2 s.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            idle(10);
        }
        list.performItemClick(null, 0, 0);
        Intent grid = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class, classOf(grid));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The grid's result carries the chosen path as a FileCollection plus the album name;
        // passing it to the album list makes the home screen start the ordering screen again.
        shadowOf(albums).receiveResult(grid, Activity.RESULT_OK, new Intent()
                .putExtra("ImagesToUpload", new FileCollection(picked)).putExtra("bucketname", "Holiday"));
        idle(10);
        Intent back = next(home);
        assertEquals(FujifilmSPASDKActivity.class, classOf(back));
        ArrayList<FFImage> images = (ArrayList<FFImage>) back.getSerializableExtra("IMAGES_FROM_PICKER");
        // Each picked photo arrives as an FFImage whose unique identifier is its file path.
        assertEquals(photo.getPath(), images.get(0).getUniqueIdentifier());
    }
}
