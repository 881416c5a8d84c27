/*
 * Fetches a zip over HTTP on its own thread and unpacks it into a folder beside it, reporting
 * every step to one shared listener. downloadFile runs download and then unzip, and both stream
 * their bytes through copy. copy reports whole-percent progress only when a positive total length
 * is known. init must be called before downloadFile, because each report is read from the listener
 * field at the moment it is sent, so a later init redirects reports from runs already in flight.
 */
package com.example.hello;

import com.example.downloadzip.CallBackListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a game pack into the app's files directory as name.zip, off the UI thread, and unzips it
 * into the folder name beside it.
 */
public class DownLoadZip {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    private static DownLoadZip instance;
    private CallBackListener listener;

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized DownLoadZip getInstance() {
        if (instance == null) {
            instance = new DownLoadZip();
        }
        return instance;
    }

    public void init(CallBackListener listener) {
        this.listener = listener;
    }

    public void downloadFile(final String url, final String gameName) {
        // The files directory is read on the calling thread, before the worker starts.
        final File dir = MainActivity.self.getFilesDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = new File(dir, gameName + ".zip");
                File folder = new File(dir, gameName);
                try {
                    download(url, zip);
                    // The download success is sent before unzipping, so a bad archive yields
                    // SUCCESS and then FAILURE on this same callback.
                    listener.downLoadCallBack(SUCCESS, zip);
                    unzip(zip, folder);
                    JSONObject result = new JSONObject();
                    result.put("dirPath", folder.getAbsolutePath());
                    listener.unZipCallBack(SUCCESS, result);
                } catch (Exception e) {
                    listener.downLoadCallBack(FAILURE, e);
                }
            }
        }, "DownLoadZip").start();
    }

    private void download(String url, File zip) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, and copy then reports no
            // progress at all.
            copy(connection.getInputStream(), new FileOutputStream(zip), connection.getContentLength());
        } finally {
            connection.disconnect();
        }
    }

    private void unzip(File zip, File folder) throws IOException {
        // Closing the ZipFile is left to try-with-resources, also when an entry fails.
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are created for each file because an archive need not list its
                    // directories as entries of their own.
                    file.getParentFile().mkdirs();
                    // A total of 0 keeps unzipping from sending progress reports.
                    copy(zipFile.getInputStream(entry), new FileOutputStream(file), 0);
                }
            }
        }
    }

    /** Copies in to out and closes both; with a total length above 0, reports each new whole percent. */
    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            long done = 0;
            // Starting at -1 makes the first read always report, even when it rounds down to 0
            // percent.
            int percent = -1;
            for (int n; (n = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
                done += n;
                // Long arithmetic avoids overflow on large files; with total 20000 and 8192-byte
                // reads, done goes 8192, 16384, 20000 and reports 40, 81, then 100.
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    listener.downLoadProgress(percent);
                }
            }
        }
    }
}
