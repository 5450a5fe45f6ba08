/*
 * Reads raw frames from the file named in the launching intent on a background thread, packs each
 * frame's RGB bytes into opaque pixels, and streams them through a GIF encoder into a time-stamped
 * file in external storage. The first frame is kept as the on-screen preview. When encoding ends,
 * the UI thread either shows that preview or, after an I/O failure, cleans up and closes the
 * activity. Saving connects a media scanner and scans the GIF, and the scan callback marks it
 * saved. Sharing passes the age check first, then hands the GIF's file URI to a chooser, and
 * mSaved decides in cleanup whether the GIF file survives.
 */
package com.talnelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Turns the engine's frame file (totalframes frames of width x height RGBA bytes, one after the
 * other, each shown for its frametimes entry in milliseconds) into an animated GIF, then lets the
 * user save it to the media store or share it, gated by the age check.
 */
public class GifShareActivity extends ShareActivity implements
		MediaScannerConnection.MediaScannerConnectionClient, AgeCheck.CheckCompleteListener {

	/**
	 * Intent extra keys for the frames file path, the frame size, the frame count and the
	 * per-frame delay array; onCreate reads a missing int extra as 0.
	 */
	public static final String EXTRA_GIF_DATA = "gifdata";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_TOTAL_FRAMES = "totalframes";
	public static final String EXTRA_FRAME_TIMES = "frametimes";

	/**
	 * Created in startSave and used by both scanner callbacks, so those callbacks only work after
	 * startSave has run.
	 */
	private MediaScannerConnection mScanner = null;
	private String mFramesFilename = null;
	private String mGifFilename = null;
	/**
	 * Becomes true once the GIF has been scanned into the media store or handed to a share
	 * chooser; cleanup keeps the GIF file only when it is true.
	 */
	private boolean mSaved = false;
	private ImageView mPreview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPreview = new ImageView(this);
		mPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The preview fills the share container and stays empty until encoding succeeds.
		mShareChildView.addView(mPreview);

		Intent i = getIntent();
		mFramesFilename = i.getStringExtra(EXTRA_GIF_DATA);
		// With every size and count extra missing, total is 0, so no frame is read, first stays
		// null and the UI step cleans up and finishes.
		final int w = i.getIntExtra(EXTRA_WIDTH, 0);
		final int h = i.getIntExtra(EXTRA_HEIGHT, 0);
		final int total = i.getIntExtra(EXTRA_TOTAL_FRAMES, 0);
		final int[] times = i.getIntArrayExtra(EXTRA_FRAME_TIMES);
		// The file name embeds the current time down to milliseconds, so encodes started in
		// different milliseconds write different files.
		mGifFilename = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Velvaro-GIF-"
				+ new SimpleDateFormat("ddMMyy-hhmmss-SSS").format(new Date()) + ".gif";

		// Encoding takes a while: it runs on its own thread behind the progress bar.
		showPleaseWait(true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				encode(w, h, total, times);
			}
		}).start();
	}

	/**
	 * The frames file must hold at least total frames of w*h*4 bytes each; a shorter file makes
	 * readFully throw EOFException, an IOException, which takes the failure path.
	 */
	private void encode(int w, int h, int total, int[] times) {
		// Doubles as the success flag: it is non-null only if a frame was decoded and no
		// IOException followed.
		Bitmap first = null;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(mFramesFilename));
			OutputStream out = new BufferedOutputStream(new FileOutputStream(mGifFilename));
			try {
				// The last argument is the loop count; in a GIF loop extension, 0 means repeat
				// forever.
				GifEncoder encoder = new GifEncoder(out, w, h, 0);
				// One buffer of 4 bytes per pixel is reused for every frame; for example, 320x240
				// takes 307200 bytes.
				byte[] frame = new byte[w * h * 4];
				int[] rgb = new int[w * h];
				for (int f = 0; f < total; f++) {
					in.readFully(frame);
					for (int p = 0; p < rgb.length; p++) {
						// Bytes 0 to 2 of each 4-byte pixel become red, green and blue, byte 3 is
						// skipped and alpha is forced to 0xFF. The & 0xFF undoes Java's sign
						// extension, so a byte of -1 becomes 255; bytes 10, 20, 30, x give
						// 0xFF0A141E.
						rgb[p] = 0xFF000000 | (frame[p * 4] & 0xFF) << 16 | (frame[p * 4 + 1] & 0xFF) << 8 | (frame[p * 4 + 2] & 0xFF);
					}
					if (first == null) {
						first = Bitmap.createBitmap(rgb, w, h, Bitmap.Config.ARGB_8888);
					}
					// Each frame's delay comes from times at the same index, so times needs at
					// least total entries.
					encoder.addImage(rgb, w, new ImageOptions().setDelay(times[f], TimeUnit.MILLISECONDS));
					// This is the percentage done after this frame, using integer division: after
					// the third of 8 frames it is 300/8 = 37.
					mProgressBar.setProgress((f + 1) * 100 / total);
				}
				encoder.finishEncoding();
			} finally {
				// The streams close even when reading fails midway; the partial GIF is then
				// deleted by cleanup, because mSaved is still false.
				in.close();
				out.close();
			}
		} catch (IOException e) {
			Log.e("ASG", "Making the GIF failed", e);
			// Drops any preview already built, so the UI step treats the whole encode as failed.
			first = null;
		}

		// A final copy, so the anonymous Runnable can capture it.
		final Bitmap preview = first;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On failure both the frames file and the GIF are deleted and the screen closes.
				if (preview == null) {
					cleanup();
					finish();
					return;
				}
				showPleaseWait(false);
				mPreview.setImageBitmap(preview);
			}
		});
	}

	/**
	 * Connecting completes later: the scan request is sent from onMediaScannerConnected, and
	 * completion arrives in onScanCompleted.
	 */
	public void startSave() {
		showPleaseWait(true);
		mScanner = new MediaScannerConnection(this, this);
		mScanner.connect();
	}

	public void onMediaScannerConnected() {
		// Scans the encoded file as image/gif so it enters the media store.
		mScanner.scanFile(mGifFilename, "image/gif");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mScanner.disconnect();
		// The view changes are posted with runOnUiThread, so they run on the UI thread whichever
		// thread delivers this callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPleaseWait(false);
				showSaved(true);
				mSaved = true;
			}
		});
	}

	/**
	 * There are three outcomes. With no age recorded yet, the age dialog opens and its completion
	 * calls back into startShare. A failing age shows the failure dialog. Otherwise the GIF is
	 * shared.
	 */
	public void startShare() {
		if (AgeCheck.needsAgeCheck(this)) {
			AgeCheck.getAgeCheckDialog(this, this).show();
		} else if (mGlobal13Required ? AgeCheck.isUnder13(this) : !AgeCheck.isPermittedForAgeSet(this, mMinAgeForCountry)) {
			AgeCheck.getAgeCheckFailedDialog(this).show();
		} else {
			// Set before the chooser opens, so the GIF survives cleanup even if the user backs out
			// of the chooser.
			mSaved = true;
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/gif");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mGifFilename));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
			// Finds the chooser title's string resource by name at run time rather than through a
			// generated constant.
			int shareString = getResources().getIdentifier("erShareImageUsing", "string", getPackageName());
			startActivity(Intent.createChooser(sharingIntent, getString(shareString)));
		}
	}

	/**
	 * Re-enters startShare, so the newly entered age goes through the checks again.
	 */
	public void onAgeCheckComplete() {
		startShare();
	}

	/**
	 * The engine's frame file always goes; the GIF stays only when it was saved or shared.
	 */
	@Override
	public void cleanup() {
		new File(mFramesFilename).delete();
		if (!mSaved) {
			new File(mGifFilename).delete();
		}
	}
}
