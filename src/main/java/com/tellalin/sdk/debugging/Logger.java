package com.tellalin.sdk.debugging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.net.RequestMethodType;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Scanner;

/** SDK logging: d/i/tracker lines only while logging is on; errors always reach logcat. */
public class Logger {
    private static final String TAG = "TellalinSDK";
    private static final String TRACKER_TAG = "TellalinTracker";
    private static final String LOG_FILE = "tellalin_log.txt";
    private static volatile boolean shouldLog = false;
    private static volatile File logFile;

    public static boolean getShouldLog() {
        return shouldLog;
    }

    public static void setShouldLog(Context context, boolean log) {
        shouldLog = log;
        if (context != null) {
            logFile = new File(context.getApplicationContext().getFilesDir(), LOG_FILE);
        }
    }

    public static void d(String message) {
        if (shouldLog) {
            Log.d(TAG, message);
            write("D", message);
        }
    }

    public static void i(String message) {
        if (shouldLog) {
            Log.i(TAG, message);
            write("I", message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
        write("E", message);
    }

    public static void logTracker(String message) {
        if (shouldLog) {
            Log.i(TRACKER_TAG, message);
            write("T", message);
        }
    }

    public static void printStackTrace(Throwable throwable) {
        printStackTrace("", throwable);
    }

    public static void printStackTrace(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        write("E", message + "\n" + trace);
    }

    private static synchronized void write(String level, String message) {
        File file = logFile;
        if (!shouldLog || file == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + level + " " + message + "\n");
        } catch (Exception e) {
            Log.e(TAG, "could not write the log file", e);
        }
    }

    private static synchronized String readLog() {
        File file = logFile;
        if (file == null || !file.exists()) {
            return "";
        }
        try {
            Scanner scanner = new Scanner(file, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return text;
        } catch (Exception e) {
            Log.e(TAG, "could not read the log file", e);
            return "";
        }
    }

    /** Shares the log file's text through an ACTION_SEND chooser. */
    public static void exportLog(Activity activity) {
        if (logFile == null) {
            setShouldLog(activity, shouldLog);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "Tellalin SDK log");
        send.putExtra(Intent.EXTRA_TEXT, readLog());
        activity.startActivity(Intent.createChooser(send, "Export Tellalin SDK log"));
    }

    /** Uploads the log file's text to the Tellalin server on a background thread. */
    public static void exportLogToCloud(final Context context) {
        if (logFile == null) {
            setShouldLog(context, shouldLog);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder postData = new StringBuilder();
                    HttpHelper.appendParam(postData, "app_id=", AdManager.getInstance().getApplicationId());
                    HttpHelper.appendParam(postData, "&log=", readLog());
                    String response = HttpHelper.httpPost(AdManager.getServerUrl() + "/api/log/upload", postData.toString(),
                            RequestMethodType.POST, context);
                    i("log uploaded: " + response);
                } catch (Exception e) {
                    printStackTrace("log upload failed", e);
                }
            }
        }).start();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
