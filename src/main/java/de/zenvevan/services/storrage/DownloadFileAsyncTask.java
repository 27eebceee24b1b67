/*
 * Streams one HTTP body into a file on a background thread while a dialog shows percent progress.
 * onPreExecute shows the dialog before the work starts, doInBackground copies the body and
 * publishes percentages, and onPostExecute dismisses the dialog and hands the boolean result to
 * the listener on the main thread. A cancelled task goes to onCancelled instead, which only
 * dismisses the dialog, so the listener is not called at all.
 */
package de.zenvevan.services.storrage;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL's body into a file, shows the progress in a dialog and tells the listener
 * at the end whether it worked.
 */
public class DownloadFileAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    public interface OnDownloadFileCompletionListener {
        void onDownloadFileCompletion(boolean success);
    }

    private final String mUrl;
    private final File mDestinationFile;
    private final ProgressDialog mProgressDialog;
    private final OnDownloadFileCompletionListener mOnDownloadFileCompletionListener;

    public DownloadFileAsyncTask(String url, File destinationFile, ProgressDialog progressDialog,
                                 OnDownloadFileCompletionListener onDownloadFileCompletionListener) {
        mUrl = url;
        mDestinationFile = destinationFile;
        mProgressDialog = progressDialog;
        mOnDownloadFileCompletionListener = onDownloadFileCompletionListener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                // Any status other than 200, such as a 404, fails before the body is read, and the
                // destination file is not opened.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // Is -1 when the server sends no Content-Length; in that case no progress is ever
                // published.
                long length = connection.getContentLengthLong();
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(mDestinationFile)) {
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        // Checked once per chunk, so cancelling stops the copy at the next read;
                        // AsyncTask then calls onCancelled rather than onPostExecute.
                        if (isCancelled()) {
                            return false;
                        }
                        output.write(buffer, 0, count);
                        total += count;
                        if (length > 0) {
                            // Computed in long before the cast, so large files can't overflow; for
                            // example, a 20000-byte body gives 8192 * 100 / 20000 = 40 after the
                            // first full chunk and 100 once all bytes are written.
                            publishProgress((int) (total * 100 / length));
                        }
                    }
                }
                return true;
            } finally {
                // Runs on every return path, including the early false returns inside the try.
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        mProgressDialog.dismiss();
        mOnDownloadFileCompletionListener.onDownloadFileCompletion(success);
    }

    @Override
    protected void onCancelled() {
        mProgressDialog.dismiss();
    }
}
