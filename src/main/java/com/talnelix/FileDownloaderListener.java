package com.talnelix;

/**
 * Receives the status changes (1 transferring, 2 failed, 3 finished) and progress of a
 * FileDownloader; both are called on the downloader's own thread.
 */
public interface FileDownloaderListener {
	/**
	 * Called on the downloader's thread; hand any UI work to the main thread.
	 */
	void onDownloadStatusChange(int status, FileDownloader downloader);

	void onProgressUpdate(int percentage, FileDownloader downloader);
}
