/*
 * Downloads an image into Glide's cache as a background task, copies the cached file to a
 * requested path, and reports the outcome on the UI thread. onPreExecute shows a non-cancelable
 * progress dialog. doInBackground returns the destination path on success or an empty string on
 * any failure. onPostExecute dismisses the dialog and then either shares the file or shows a
 * toast. In save mode the written or deleted file is also broadcast to the media scanner.
 */
package app.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import utils.ShareHelper;

public class DownloadImageTask extends AsyncTask {
    public final Context context;
    /**
     * Selects the follow-up: 0 shares the file in onPostExecute, and ShareHelper.saveMode has the
     * file scanned in doInBackground.
     */
    public int mode;
    public ProgressDialog progressDialog;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Please wait ...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    public DownloadImageTask(Context context, int mode, Activity callback) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public Object doInBackground(Object[] params) {
        if (params == null || params.length < 2) {
            throw new IllegalArgumentException("You should offer 2 params, the first for the image source url, and the other for the destination file save path");
        }
        String url = (String) params[0];
        String path = (String) params[1];
        File downloadedFile;
        File file;
        try {
            // Passing Integer.MIN_VALUE for both sizes asks Glide for the original size. get()
            // blocks this background thread until the file is in Glide's cache.
            downloadedFile = Glide.with(this.context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            file = new File(path);
            // An existing file is kept and then truncated and overwritten by the FileOutputStream
            // below; a missing file is created first.
            if (!file.exists() && !file.createNewFile()) {
                // The empty string is the result onPostExecute reports as "Failed to download",
                // here and on every other failure. Only a complete copy returns path.
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (InterruptedException | ExecutionException e) {
            return "";
        }
        InputStream inputStream = null;
        BufferedOutputStream outputStream;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(downloadedFile));
            outputStream = new BufferedOutputStream(new FileOutputStream(path));
        } catch (Exception e) {
            // If opening the output fails, the input stream that was already opened is closed
            // before giving up.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeError) {
            }
            return "";
        }
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    // At end of stream both streams are flushed and closed before the scan, so the
                    // scanner sees the complete file.
                    outputStream.flush();
                    inputStream.close();
                    outputStream.close();
                    if (this.mode == ShareHelper.saveMode) {
                        scanMediaFile(this.context, file);
                    }
                    return path;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            try {
                // If closing throws, control jumps to the inner catch, which skips the delete and
                // the scan.
                inputStream.close();
                outputStream.close();
                // The partial file is removed; the scan then drops it from the media index.
                file.delete();
                if (this.mode == ShareHelper.saveMode) {
                    scanMediaFile(this.context, file);
                }
            } catch (Exception closeError) {
            }
            return "";
        }
    }

    @Override
    public void onPostExecute(Object result) {
        String path = (String) result;
        super.onPostExecute(path);
        // This runs on the UI thread, which is what allows dismissing the dialog and showing
        // toasts here.
        this.progressDialog.dismiss();
        // Mode 0 casts context to Activity, so the task must have been created with an Activity in
        // that mode. A failed download is reported in every mode.
        if (this.mode == 0 && !path.isEmpty()) {
            ShareHelper.share((Activity) this.context, path);
        } else if (path.isEmpty()) {
            Toast.makeText(this.context, "Failed to download", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, "Download successfully", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the system media scanner to index the file at this path, through a broadcast carrying a
     * file URI.
     */
    public static void scanMediaFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
