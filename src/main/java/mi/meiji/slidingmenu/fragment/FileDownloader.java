/*
 * Downloads a URL into a Meiji folder under the public Pictures directory while a dialog shows the
 * running byte count. download() builds the dialog and starts an AsyncTask, which shows the dialog
 * before it starts and streams the file on a background thread. On completion the task closes the
 * dialog and reports the saved path and content type, or an error, to the listener. The Cancel
 * button asks the task to stop; a cancelled task ends in onCancelled, which only closes the
 * dialog.
 */
package mi.meiji.slidingmenu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvenia.android.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import mi.meiji.slidingmenu.R;

public class FileDownloader {

    private static final String TAG = FileDownloader.class.getName();
    /**
     * Set on the background thread when the URL is malformed or I/O fails; once it is set,
     * progress updates are skipped and the listener gets an error.
     */
    boolean hasError = false;
    AlertDialog dialog;
    TextView tvMessage;
    FileDownloaderListener downloadListener;
    Activity activity;
    String filename;

    public FileDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call replaces the listener, file name, message view and dialog held in the fields,
     * which the task reads as it runs.
     */
    public void download(String url, String filename, FileDownloaderListener listener) {

        this.downloadListener = listener;
        this.filename = filename;

        LayoutInflater inflater = activity.getLayoutInflater();

        final DownloadAsync downloadAsync = new DownloadAsync();

        View dialogView = inflater.inflate(R.layout.download_progress_dialog, null);
        tvMessage = (TextView) dialogView.findViewById(R.id.messageTextView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);

        builder.setTitle("Downloading file...").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog) dialog).setMessage("Cancelling...");
                // Interrupts the worker thread; the read loop also checks isCancelled() between
                // chunks and stops copying.
                downloadAsync.cancel(true);
            }
        });

        dialog = builder.create();
        downloadAsync.execute(url);
    }

    class DownloadAsync extends AsyncTask<String, long[], String[]> {
        @Override
        protected String[] doInBackground(String... sUrl) {
            int count;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lengthOfFile = connection.getContentLength();
                String contentType = connection.getContentType();
                // Without a content type from the server, the result reports application/pdf.
                if (contentType == null || contentType.trim().length() == 0)
                    contentType = "application/pdf";
                // download the file
                input = new BufferedInputStream(url.openStream());

                File picDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File picDirectory1 = new File(picDirectory, "Meiji");
                // Creates the Meiji folder if it is missing; if that fails, the failure shows up
                // when the output stream cannot be opened.
                picDirectory1.mkdirs();
                File file = new File(picDirectory1, filename);

                output = new FileOutputStream(new File(picDirectory1, filename));
                String filePath = file.getAbsolutePath();

                byte data[] = new byte[1024];

                long total = 0;
                // Copies 1 KB at a time; read() returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    publishProgress(new long[][]{{total, lengthOfFile}});
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // Returned as {absolute path, content type}, which onPostExecute unpacks.
                return new String[]{filePath, contentType};
            } catch (MalformedURLException e) {
                hasError = true;
                e.printStackTrace();
            } catch (IOException e) {
                hasError = true;
                e.printStackTrace();
            } finally {
                // A failed download closes its streams here too.
                IOUtils.close(output);
                IOUtils.close(input);
            }
            // Reached only after an exception, so onPostExecute reports an error.
            return null;
        }

        @Override
        protected void onProgressUpdate(long[]... values) {
            super.onProgressUpdate(values);

            if (!hasError) {
                Log.d(TAG, "bytes " + values[0][0]);
                // values[0][0] is the running byte total.
                tvMessage.setText(values[0][0] + " bytes downloaded.");
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            tvMessage.setText("0 bytes downloaded.");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            Log.d(TAG, "completed");
            dialog.dismiss();

            // Without a listener, the outcome is only logged.
            if (downloadListener != null) {
                if (result == null || hasError)
                    downloadListener.downloadError("Download Error");
                else {
                    downloadListener.downloadCompleted(result[0], result[1]);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Log.d(TAG, "Cancelled");
            dialog.dismiss();
        }
    }


    public interface FileDownloaderListener {
        void downloadCompleted(String path, String fileMimeType);

        void downloadError(String errorMessage);
    }

}
