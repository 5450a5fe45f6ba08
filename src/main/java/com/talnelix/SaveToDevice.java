/*
 * Downloads the URL given in an intent extra to a timestamped file in external storage, then
 * registers that file with the media scanner so it shows up in the gallery. Control flows from
 * onCreate to startDownload, then to the downloader's completion Runnable, which reposts to the UI
 * thread and picks the complete, file-error or network-error path. Completion connects a
 * MediaScannerConnection, whose onMediaScannerConnected and onScanCompleted callbacks scan the
 * file and choose the success or unsupported-file dialog. mFilename and mMimeType carry data from
 * the download step to the scan step. Each dialog can't be dismissed except through its buttons,
 * and each button but Retry finishes the activity.
 */
package com.talnelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This activity is used to download a URL and save it to device.
 */
public class SaveToDevice
    extends Activity
    implements FileDownloaderListener,
        MediaScannerConnection.MediaScannerConnectionClient {

    // URL to download can be passed in via this extra parameter.
    //
    // This extra parameter is a String.
    public static final String EXTRA_URL = "url";

    // Cached resource IDs of localized text.
    private int mDownloadingLabelString;
    /**
     * These hold ids looked up by name in onCreate; getString turns them into text when needed.
     */
    private int mMediaSavedString;
    private int mOKString;
    private int mPhotoInGalleryString;
    private int mSaving;

    // Downloader system (used to access the URL files).
    private FileDownloader mDownloader = null;

    // Progress bar elements.
    private int mLabelId;
    private TextView mLabel;

    private int mProgressId;
    private ProgressBar mProgressView;

    // Data
    private URL mUrl;
    /**
     * Absolute path the download is written to, later handed to the scanner.
     */
    private String mFilename;
    /**
     * Guessed from the URL text alone and passed to scanFile; it may be null when the name has no
     * known type.
     */
    private String mMimeType;

    // Connection to the media scanner (used after the download is complete).
    private MediaScannerConnection mScanner = null;

    /**
     * Applications should perform everything required for initial startup in this method.
     *
     * Typically directly after the call to super.onCreate().
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String resPackage = getPackageName();
        Resources res = getResources();

        // Set the content view to the layout (see res/layout/ersavetodevice.xml)
        setContentView(res.getIdentifier("ersavetodevice", "layout", resPackage));

        // Cache the resources IDs.
        mProgressId = res.getIdentifier("erSaveProgress", "id", resPackage);
        mLabelId = res.getIdentifier("erSaveLabel", "id", resPackage);

        mPhotoInGalleryString = res.getIdentifier("erPhotoInGallery", "string", resPackage);
        mDownloadingLabelString = res.getIdentifier("erDownloadingLabel", "string", resPackage);
        mOKString = res.getIdentifier("erOK", "string", resPackage);
        mMediaSavedString = res.getIdentifier("erMediaSaved", "string", resPackage);
        mSaving = res.getIdentifier("erSaving", "string", resPackage);

        // Get access to the elements that need to be updated.
        mProgressView = (ProgressBar)findViewById(mProgressId);
        mLabel = (TextView)findViewById(mLabelId);

        // Start the download if the URL extra was provided.
        Intent data = getIntent();
        if (data != null) {
            try {
                // A string that doesn't parse as a URL shows the invalid-URL dialog, and the
                // download never starts.
                this.mUrl = new URL(data.getStringExtra(EXTRA_URL));
            } catch (MalformedURLException e) {
                onInvalidUrl();
                return;
            }

            startDownload();
        } else {
            // Without an intent there is nothing to download, so the activity closes.
            finish();
        }
    }

    private void startDownload() {
        mLabel.setText(getString(mDownloadingLabelString));
        // Shows some progress at once, before the downloader reports any.
        mProgressView.setProgress(10);

        mMimeType = URLConnection.guessContentTypeFromName(mUrl.toString());
        String urlLowerCase = mUrl.toString().toLowerCase();
        String fileExtension = ".mp4";

        if (urlLowerCase.contains(".jpg")) {
            fileExtension = ".jpg";
        } else if (urlLowerCase.contains(".jpeg")) {
            fileExtension = ".jpeg";
        } else if (urlLowerCase.contains(".png")) {
            fileExtension = ".png";
        } else if (urlLowerCase.contains(".gif")) {
            fileExtension = ".gif";
        } else if (urlLowerCase.contains(".m4v")) {
            fileExtension = ".m4v";
        }

        Date now = new Date();
        // Day, month, two-digit year, then 12-hour hours, minutes and seconds, then milliseconds,
        // so two saves only share a name when they start in the same millisecond of the same
        // 12-hour reading.
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
        // The file goes in the root of external storage, under a fixed prefix plus the timestamp
        // and extension.
        mFilename = Environment.getExternalStorageDirectory().getAbsoluteFile() +
                            "/Velvaro-Saved-" + fmt.format(now) + fileExtension;

        // The Runnable reposts its check through runOnUiThread, so the label, progress bar and
        // dialogs below are only touched on the UI thread.
        mDownloader = new FileDownloader(
            mUrl.toString(),
            mFilename,
            this,
            new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status 3: download completed.
                            if (mDownloader.getStatus() == 3) {
                                onDownloadComplete();
                            } else if (mDownloader.isFileError()) {
                                onFileError();
                            } else {
                                onError();
                            }
                        }
                    });
                }
            }
        );
    }
    /**
     * Status changes are ignored here; the completion Runnable decides the outcome.
     */
    @Override public void onDownloadStatusChange(int status, FileDownloader fileDownloader){}

    /**
     * Passes the downloader's percentage straight to the progress bar.
     */
    @Override public void onProgressUpdate(final int percentage, FileDownloader fileDownloader) {
        mProgressView.setProgress(percentage);
    }

    /**
     * The only button finishes the activity; no retry is offered for storage failures.
     */
    public void onFileError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You need free space on your internal storage or SD card.")
                .setCancelable(false)
                .setTitle("Unable to Save")
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SaveToDevice.this.finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Retry calls startDownload again, which builds a new timestamped filename and a new
     * FileDownloader that replaces mDownloader.
     */
    public void onError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please check that you have a good Wifi or 3G connection.")
                .setCancelable(false)
                .setTitle("Unable to Download")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SaveToDevice.this.finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Shown from onCreate when the URL extra doesn't parse; OK closes the activity.
     */
    public void onInvalidUrl() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("The value specified is not a valid URL.")
                .setCancelable(false)
                .setTitle("Invalid URL")
                .setNegativeButton(getString(mOKString),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SaveToDevice.this.finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown after the scanner returns a Uri for the file.
     */
    public void onSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(mPhotoInGalleryString))
                .setCancelable(false)
                .setTitle(getString(mMediaSavedString))
                .setNegativeButton(getString(mOKString),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SaveToDevice.this.finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onScanError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Unfortunately file is not supported by your device.")
                .setCancelable(false)
                .setTitle("Unsupported File")
                .setNegativeButton(getString(mOKString),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SaveToDevice.this.finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Scanning can't start yet; it begins in onMediaScannerConnected once the connection is up.
     */
    public void onDownloadComplete() {
        mLabel.setText(getString(mSaving));

        // Run the file scanner.
        mScanner = new MediaScannerConnection(this, this);
        mScanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // Runs only after connect() succeeds, using the path and type stored by startDownload.
        mScanner.scanFile(mFilename, mMimeType);
    }

    @Override
    public void onScanCompleted(String path, final Uri uri) {
        // A null Uri means the scanner did not add the file to the media store, which gives the
        // unsupported-file dialog.
        final boolean greatSuccess = uri != null;
        mScanner.disconnect();

        // The dialog is posted to the UI thread, since this callback is not on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (greatSuccess) {
                    onSuccess();
                } else {
                    onScanError();
                }
            }
        });
    }

}
