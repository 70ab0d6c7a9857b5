/*
 * Checks GridManager's grid download against a local BackendServer under Robolectric. setUp gives
 * each GridManager callback a recorder that adds a short string to calls, so the tests can compare
 * the exact order and flags of the callbacks. awaitAnswer runs the main looper while the download
 * runs on its own thread, and stops once a chosen final callback has appeared. One test follows a
 * first download, an unforced recheck and a forced recheck; the other points the URL prefix at a
 * missing path and expects only the start and error callbacks.
 */
package com.ixtenix.funnetworks.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridManagerTest {
    private BackendServer backend;
    private Activity activity;
    private GridManager gridManager;
    /**
     * Filled by every callback in the order the callbacks fire; the tests compare its toString
     * form, so each entry carries its flags inline, such as "downloaded true false".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server and tearDown stops it, so getRequests only lists the
        // requests of the current test.
        backend = BackendServer.start();
        FunNetworks.setVersion("2.0");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gridManager = new GridManager(activity, 0, 0);
        gridManager.setAdProvidersCallback(new GridManager.AdProvidersCallback() {
            @Override
            public void setupAdProviders(String adProviderPriority, boolean shouldReset) {
                calls.add("adProviders " + shouldReset);
            }
        });
        gridManager.setOnGridDownloadedCallback(new GridManager.OnGridDownloadedCallback() {
            @Override
            public void loadingStarted() {
                calls.add("started");
            }

            @Override
            public void onGridDownloaded(boolean newGrid, boolean hasNotification) {
                calls.add("downloaded " + newGrid + " " + hasNotification);
            }
        });
        gridManager.setOnGridReadyCallback(new GridManager.OnGridReadyCallback() {
            @Override
            public void onGridReady() {
                calls.add("ready");
            }
        });
        gridManager.setOnGridErrorCallback(new GridManager.OnGridErrorCallback() {
            @Override
            public void onGridError(String exceptionMessage) {
                calls.add("error " + exceptionMessage);
            }
        });
        gridManager.setOnVideoGalleryReadyCallback(new GridManager.OnVideoGalleryReadyCallback() {
            @Override
            public void onVideoGalleryReady() {
                calls.add("videoGallery");
            }
        });
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper until the download thread has answered (the last callback). */
    private void awaitAnswer(String lastCall) throws InterruptedException {
        // Makes at most 500 rounds with a 20 ms sleep in each, about ten seconds in all, then
        // fails and prints the calls recorded so far to show where the flow stopped.
        for (int i = 0; i < 500; i++) {
            // Callbacks posted to the main looper only run when it is idled, so without this step
            // calls would stay empty however long the loop waited.
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                // Matches by prefix, so "error" is found whatever exception message follows it,
                // and "videoGallery" marks the end of a successful run.
                if (call.startsWith(lastCall)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer; calls: " + calls);
    }

    @Test
    public void gridIsSavedForLibrariesAndEngineAndEachCallbackCalledOnce() throws Exception {
        FunNetworks.setGridURLPrefix(backend.getBaseUrl() + "/grid/android-xiaomi");
        String sample = backend.grid();

        // Even an unforced first check downloads, because nothing is stored yet; the expected list
        // then shows adProviders with reset true and downloaded with newGrid true.
        gridManager.gridCheck(false);
        awaitAnswer("videoGallery");

        // The same response body is stored under both keys, so either reader gets the identical
        // grid.
        assertEquals(sample, Util.retrieveData(activity, "jsonResponse"));
        assertEquals(sample, Util.retrieveData(activity, "jsonResponseUnity"));
        assertEquals("[started, adProviders true, downloaded true false, ready, videoGallery]", calls.toString());
        BackendServer.Request request = backend.getRequests().get(0);
        assertEquals("/grid/android-xiaomi", request.path);
        assertEquals(Util.getUID(activity), request.param("uid"));
        assertNotNull(request.param("cc"));
        // A positive gts is stored only after a successful download; the error test expects it to
        // stay not positive.
        assertTrue(GridManager.getGts(activity) > 0);

        // An unforced check right after a download asks nothing; a forced one downloads again and
        // finds the same grid.
        gridManager.gridCheck(false);
        // The request count is still one, so the unforced check right after the download sent
        // nothing to the server.
        assertEquals(1, backend.getRequests().size());
        calls.clear();
        gridManager.gridCheck(true);
        awaitAnswer("videoGallery");
        // The forced check finds an unchanged body, so newGrid is false and the providers are set
        // up with reset false, while hasNotification is now true.
        assertEquals("[started, adProviders false, downloaded false true, ready, videoGallery]", calls.toString());
    }

    @Test
    public void httpErrorReachesErrorCallbackWithItsMessage() throws Exception {
        FunNetworks.setGridURLPrefix(backend.getBaseUrl() + "/missing/android-xiaomi");

        gridManager.gridCheck(false);
        awaitAnswer("error");

        // Exactly two calls means a failed download fires no adProviders, downloaded, ready or
        // videoGallery callback.
        assertEquals(2, calls.size());
        assertEquals("started", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).contains("404"));
        // Nothing is stored on failure, so readers of jsonResponse still find null.
        assertNull(Util.retrieveData(activity, "jsonResponse"));
        assertFalse(GridManager.getGts(activity) > 0);
    }
}
