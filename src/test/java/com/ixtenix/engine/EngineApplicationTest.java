/*
 * Follows one crash through the engine's top exception handler. The handler records the trace,
 * checkAndShowStackTrace offers it in a dialog, and accepting the offer first asks for the storage
 * permission. Then continueSendingError(true) starts the mail intent, whose attachment is still on
 * disk. A second check shows no dialog.
 */
package com.ixtenix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The app's top exception handler: a crash's trace is kept, offered at the next start, mailed. */
@RunWith(RobolectricTestRunner.class)
public class EngineApplicationTest {

    @Test
    public void crashTraceIsOfferedAtTheNextStartAndMailedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EngineApplication.nativeActivity = activity;
        EngineApplication.TopExceptionHandler handler = EngineApplication.getTopExceptionHandler();
        handler.setPredefinedMail("dev@example.com");
        // Called directly on the test thread, so the handler records the trace while the test
        // keeps running.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        handler.checkAndShowStackTrace(activity);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling finish before the permission request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the trace goes out as an attachment, so the storage permission is asked for first
        assertEquals(1945, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With true the handler goes on to start the ACTION_SEND mail that the next assertions
        // inspect.
        handler.continueSendingError(true);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("dev@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // still there when the mail app reads it
        assertTrue(new File(activity.getFilesDir(), mail.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment()).exists());

        ShadowAlertDialog.reset();
        // Once the mail has gone out, the trace is not offered again, so no dialog appears.
        handler.checkAndShowStackTrace(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
