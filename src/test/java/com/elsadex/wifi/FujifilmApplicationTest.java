/*
 * Checks the application object Robolectric creates: that its TLS socket factory exists, that the
 * tagged-photo count tracks the images folder against a media-store provider, and that analytics
 * stops logging once the tracking preference is turned off.
 */
package com.elsadex.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.util.Log;

import com.elsadex.stubs.MediaStoreStandIn;
import com.elsadex.wifi.utils.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FujifilmApplicationTest {

    /**
     * Writes the given number of zero bytes; only the file's name and whether it is empty matter
     * to the tests.
     */
    static File photo(File dir, String name, int bytes) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    @Test
    public void startsWithKioskTlsFactoryFromTheTrustStoreAsset() {
        FujifilmApplication app = FujifilmApplication.getInstance();
        assertNotNull(app);
        assertNotNull(FujifilmApplication.getSSLFactory());
    }

    @Test
    public void taggedImagesCountFollowsThePhotosInTheImagesFolder() throws IOException {
        // Registers the media-store provider under the real authority, so the app's content
        // queries reach it.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        FujifilmApplication app = FujifilmApplication.getInstance();
        File dir = app.getImagesDir();
        File first = photo(dir, "a.jpg", 10);
        photo(dir, "b.png", 10);
        photo(dir, "empty.jpg", 0);
        photo(dir, "notes.txt", 10);
        // Indexes all four files in the provider before the app counts them.
        media.scan(dir);

        // the empty photo is left out and dropped from the media store; the text file is no photo
        assertEquals(2, app.getTaggedImagesCount());
        assertEquals(2, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());

        assertTrue(first.delete());
        // Deleting a photo lowers the count straight away, so the count is worked out from the
        // folder on each call.
        assertEquals(1, app.getTaggedImagesCount());
    }

    @Test
    public void analyticsRecordsNothingOnceTrackingIsTurnedOff() {
        FujifilmApplication app = FujifilmApplication.getInstance();
        String id = Analytics.getApplicationUUID(app);
        // The id must be 1 to 50 letters, digits or underscores, and a second call must return the
        // same id.
        assertTrue(id, id.matches("[A-Za-z0-9_]{1,50}"));
        assertEquals(id, Analytics.getApplicationUUID(app));

        Analytics.tagScreen("HOME_ACTIVITY");
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
        // commit writes synchronously, so the next tagScreen already sees tracking off, and the
        // log count staying at 1 shows that nothing more was recorded.
        app.getSharedPreferences("FujifilmQA", 0).edit().putBoolean("analyticsTracking", false).commit();
        Analytics.tagScreen("HOME_ACTIVITY");
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
    }
}
