/*
 * Runs one download at a time: downloadGet cancels any running task and hands a new Task to the
 * network executor. The task reads saved progress from DownloadDbHelper and asks for the rest with
 * a Range header. It then writes into the target file and saves progress as it goes, so a later
 * call for the same file name can resume. cancel sets the task's flag and disconnects its
 * connection; the flag also gates each posted callback.
 */
package com.beldano.sdk.util.download;

import android.content.Context;

import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP on a background thread, resuming from the saved progress.
 * Callbacks arrive on the main thread; none after cancel().
 */
public class DownloadManager {

    /**
     * onProgress may first receive a bean with isFirstLocal set, giving the bytes already on disk
     * before any new read.
     */
    public interface HttpDownLoad {
        void onSuccess(ProgressBean progressBean);

        void onError(Throwable throwable, int id);

        void onProgress(ProgressBean progressBean);
    }

    private final DownloadDbHelper dbHelper;
    private final HttpDownLoad callback;
    /**
     * volatile so that cancel on one thread sees the task set by downloadGet on another; it holds
     * only the latest task.
     */
    private volatile Task task;

    public DownloadManager(Context context, HttpDownLoad callback) {
        this.dbHelper = new DownloadDbHelper(context);
        this.callback = callback;
    }

    /**
     * Starts (or restarts) downloading url into target; id is handed back in onError.
     */
    public void downloadGet(String url, File target, int id) {
        // Cancelling first stops the previous task from writing further or calling back once the
        // new one starts.
        cancel();
        Task t = new Task(url, target, id);
        task = t;
        AppExecutors.getInstance().networkIO().execute(t);
    }

    public void cancel() {
        Task t = task;
        task = null;
        if (t != null) {
            t.cancelled = true;
            HttpURLConnection conn = t.conn;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private class Task implements Runnable {
        final String url;
        final File target;
        final int id;
        /**
         * Both fields are volatile because cancel writes them from another thread while run reads
         * them.
         */
        volatile boolean cancelled;
        volatile HttpURLConnection conn;

        Task(String url, File target, int id) {
            this.url = url;
            this.target = target;
            this.id = id;
        }

        @Override
        public void run() {
            String path = target.getAbsolutePath();
            long done = 0;
            long size = 0;
            try {
                // resume from the saved progress when the file still holds it
                ProgressBean saved = dbHelper.findProgressByFileName(target.getName());
                // Resumes only when the record is unfinished and the file is at least as long as
                // the recorded progress. For example, 400 of 1000 saved with a 400-byte file
                // resumes at 400, while a 300-byte file starts again from 0.
                if (saved != null && saved.getProgress() < saved.getSize() && target.length() >= saved.getProgress()) {
                    done = saved.getProgress();
                }
                File dir = target.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;   // the server sends the whole file
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long length = conn.getContentLengthLong();
                // The total is the bytes kept plus the bytes still coming, for example 400 + 600 =
                // 1000. An unknown length of -1 makes size 0, which skips the final length check
                // and the save on error.
                size = length < 0 ? 0 : done + length;
                if (done > 0) {
                    ProgressBean first = new ProgressBean(path, size, done);
                    // Tells the UI about the bytes already on disk before any new data arrives.
                    first.isFirstLocal = true;
                    post(() -> callback.onProgress(first));
                }
                try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                    // setLength cuts the file at done, so bytes past the resume point, or the
                    // whole old file after a 200, are dropped before writing.
                    out.setLength(done);
                    out.seek(done);
                    byte[] buf = new byte[8192];
                    long lastReport = System.nanoTime();
                    int n;
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Progress is saved and posted at most once every 200 ms rather than after
                        // each 8 KB read.
                        if (System.nanoTime() - lastReport >= 200_000_000L) {
                            lastReport = System.nanoTime();
                            report(new ProgressBean(path, size, done));
                        }
                    }
                }
                if (cancelled) {
                    // A cancelled task saves how far it got for the next resume and posts nothing.
                    dbHelper.saveProgress(new ProgressBean(path, size, done));
                    return;
                }
                if (size > 0 && done != size) {
                    // A body shorter than announced is an error; the catch below saves the partial
                    // progress so a later call can resume.
                    throw new IOException("download ended at " + done + " of " + size + " bytes");
                }
                // With progress equal to size, the resume check fails, so a later download of the
                // same name starts from 0.
                ProgressBean result = new ProgressBean(path, done, done);
                dbHelper.saveProgress(result);
                post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                // Saved only when the size is known, since a record with size 0 could never pass
                // the resume check.
                if (size > 0) {
                    dbHelper.saveProgress(new ProgressBean(path, size, done));
                }
                // An exception after cancel, such as one from the disconnect, is neither logged
                // nor reported.
                if (!cancelled) {
                    LogTool.e(e);
                    post(() -> callback.onError(e, id));
                }
            } finally {
                HttpURLConnection c = conn;
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private void report(ProgressBean bean) {
            dbHelper.saveProgress(bean);
            post(() -> callback.onProgress(bean));
        }

        // Runs on the main thread unless this task was cancelled meanwhile
        private void post(Runnable r) {
            MainLooper.getInstance().post(() -> {
                if (!cancelled) {
                    r.run();
                }
            });
        }
    }
}
