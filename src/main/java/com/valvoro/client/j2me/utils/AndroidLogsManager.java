/*
 * Copies the output of the logcat process into a log file in the app's external downloads
 * directory, overwriting the file on each start. start() creates the single instance, and its
 * constructor launches the reader thread immediately. stop() calls finish(), which clears the
 * volatile started flag and destroys the logcat process, then drops the instance so that a later
 * start() begins a new dump. When the copy loop ends on its own, the thread also calls finish().
 * The instance stays set in that case, so start() does nothing until stop() has been called.
 */
package com.valvoro.client.j2me.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valvoro.client.android.app.J2ABMIDletActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * This class responsible for dumping Android logs to file on external storage.
 */
public class AndroidLogsManager
{
    private static final String TAG = "AndroidLogsManager";
    /**
     * The single running manager; null when no dump has been started or after stop().
     */
    private static AndroidLogsManager instance = null;

    private Thread logReadingThread = null;
    /**
     * Volatile because stop() clears it on the caller's thread while the reader thread polls it.
     */
    private volatile boolean started = false;
    /**
     * Assigned on the reader thread and destroyed from the thread calling stop(), so it is
     * volatile.
     */
    private volatile Process logProcess = null;

    private AndroidLogsManager() {
        // Set before the thread starts so that the copy loop is entered.
        started = true;
        logReadingThread = new Thread("logReadingThread") {
            @Override
            public void run()
            {
                try {
                    if (!isExternalStorageWritable()) {
                        Log.e(TAG, "Can't write to external storage");
                    } else {
                        File storageDir = getStorageDir(J2ABMIDletActivity.DEFAULT_ACTIVITY);
                        Log.d(TAG, "storage path: " + storageDir);
                        String logFileName = storageDir.getPath() + File.separator + "texaspoker.log";
                        // Append is false, so each start truncates the previous dump.
                        OutputStream stream = new FileOutputStream(logFileName, false);
                        DataOutputStream out = new DataOutputStream(stream);

                        InputStream logStream = null;
                        try {
                            logStream = getAndroidLogStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(logStream));
                            // started is checked before each line is written, and stop() ends
                            // logcat, so the dump ends at once; so does the end of its output.
                            while (started) {
                                String line = reader.readLine();
                                while (started && line != null) {
                                    // plain text, a line each
                                    out.write(line.getBytes("UTF-8"));
                                    out.write('\n');
                                    line = reader.readLine();
                                }
                                // A null line means logcat's output has ended; otherwise the outer
                                // check on started ends the loop.
                                if (line == null) {
                                    break;
                                }
                            }
                        } finally {
                            stream.close();
                            if (logStream != null) {
                                logStream.close();
                            }
                            // Runs even when the loop ended by itself, so the flag is cleared and
                            // logcat is ended in every case that reaches here.
                            finish();
                        }
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "error processing logs");
                    t.printStackTrace();
                }
            }
        };
        logReadingThread.start();
    }

    private InputStream getAndroidLogStream() throws IOException
    {
        String[] cmd = new String[] {"logcat"};
        // logcat without arguments keeps streaming new entries until the process is destroyed.
        logProcess = Runtime.getRuntime().exec(cmd);
        return logProcess.getInputStream();
    }

    /** Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private File getStorageDir(Context context) {
        File file = new File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "");
        // mkdirs also returns false when the directory already exists, so this message appears on
        // most starts after the first.
        if (!file.mkdirs()) {
            Log.d(TAG, "Directory not created");
        }
        return file;
    }

    private void finish() {
        started = false;
        if (logProcess != null) {
            logProcess.destroy();
        }
    }

    /**
     * Starts logs dumping in separate thread, if not started yet.
     */
    public static void start() {
        // Repeated calls while an instance exists start no second reader thread.
        if (instance == null) {
            Log.d(TAG, "Starting Android Logs Manager...");
            instance = new AndroidLogsManager();
        }
    }

    /**
     * Stops logs dumping.
     */
    public static void stop() {
        if (instance != null) {
            Log.d(TAG, "Stopping Android Logs Manager...");
            instance.finish();
            instance = null;
        }
    }
}
