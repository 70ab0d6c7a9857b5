package com.ixtenix.engine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.ixtenix.funnetworks.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's Application: it notes the start time and installs the top exception handler, which
 * keeps the stack trace of a crash and offers to mail it on the next start.
 */
public class EngineApplication extends Application {
    private static final String TAG = EngineApplication.class.getSimpleName();

    /** The app's start on SystemClock.elapsedRealtime(), the clock GridManager times the grid with. */
    public static long startupTime;
    /** The running main activity; dropped when it is destroyed. */
    public static Activity nativeActivity;
    private static TopExceptionHandler topExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        startupTime = SystemClock.elapsedRealtime();
        topExceptionHandler = new TopExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(topExceptionHandler);
    }

    public static TopExceptionHandler getTopExceptionHandler() {
        return topExceptionHandler;
    }

    public static void cleanupStaticReferencesOnMainActivityDestroy() {
        nativeActivity = null;
    }

    /**
     * Writes an uncaught exception's stack trace to a file and hands the exception on. A stored
     * trace is mailed to the predefined address: attached when the storage permission
     * (EngineHelper.REQUEST_CODE_STORAGE_PERMISSION) is granted, else in the mail's text.
     */
    public static class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
        private static final String STACK_TRACE_FILE = "stack.trace";

        private final Application application;
        private final Thread.UncaughtExceptionHandler next;
        private String predefinedMail;

        TopExceptionHandler(Application application, Thread.UncaughtExceptionHandler next) {
            this.application = application;
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            writeStackTrace(trace.toString());
            if (next != null) {
                next.uncaughtException(thread, e);
            }
        }

        private File stackTraceFile() {
            return new File(application.getFilesDir(), STACK_TRACE_FILE);
        }

        private void writeStackTrace(String trace) {
            try (FileOutputStream out = new FileOutputStream(stackTraceFile())) {
                out.write(trace.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Logger.error(TAG, "Cannot write the stack trace", e);
            }
        }

        public void setPredefinedMail(String email) {
            predefinedMail = email;
        }

        /** Offers to mail the stack trace a crash left; declining drops it. */
        public void checkAndShowStackTrace(final Activity activity) {
            if (!stackTraceFile().exists()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage("The app stopped unexpectedly last time. Send the error report?")
                    .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendError(activity);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stackTraceFile().delete();
                        }
                    })
                    .show();
        }

        /** Stores an engine crash's stack trace and mails it. */
        public void writeStackTraceToFileAndSendIt(String engineStacktrace) {
            writeStackTrace(engineStacktrace);
            if (nativeActivity != null) {
                sendError(nativeActivity);
            }
        }

        private void sendError(Activity activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        EngineHelper.REQUEST_CODE_STORAGE_PERMISSION);
            } else {
                continueSendingError(true);
            }
        }

        /** Mails the stored stack trace once the storage permission was answered. */
        public void continueSendingError(boolean granted) {
            File file = stackTraceFile();
            if (nativeActivity == null || !file.exists()) {
                return;
            }
            String trace;
            try {
                trace = com.ixtenix.funnetworks.util.Util.retrieveData(application, STACK_TRACE_FILE);
            } catch (IOException e) {
                Logger.error(TAG, "Cannot read the stack trace", e);
                return;
            }
            // The mail app reads the attachment after this returns: it goes under a name the delete below leaves.
            File attachment = new File(file.getPath() + ".sent");
            String[] attachments = granted && file.renameTo(attachment) ? new String[]{attachment.getPath()} : new String[0];
            sendLogs(predefinedMail, "Error report " + application.getPackageName(),
                    granted ? "" : trace, attachments, 0);
            file.delete();
        }

        /**
         * Starts a mail to recipientEmail with the files attached, for result requestCode. Files
         * that are not there are left out.
         */
        public void sendLogs(String recipientEmail, String subject, String comment, String[] attachments,
                             int requestCode) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String path : attachments) {
                File file = new File(path);
                if (file.exists()) {
                    uris.add(FileProvider.getUriForFile(application, application.getPackageName() + ".logs", file));
                }
            }
            Intent mail = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                    .setType("message/rfc822")
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{recipientEmail})
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, comment)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (uris.size() > 1) {
                mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else if (uris.size() == 1) {
                mail.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            nativeActivity.startActivityForResult(mail, requestCode);
        }
    }
}
