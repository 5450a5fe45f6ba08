/*
 * Share screen for a saved snapshot image: it shows the file named in the intent, and either hands
 * it to the media scanner so it appears as a saved picture, or offers it to other apps through a
 * share chooser once age checks pass. The mSaved flag, set by either path, decides whether cleanup
 * deletes the file.
 */
package com.talnelix;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class SnapshotShareActivity extends ShareActivity implements
		MediaScannerConnection.MediaScannerConnectionClient, AgeCheck.CheckCompleteListener {

	public static final String EXTRA_SNAPSHOT_FILENAME = "snapshotfilename";
	private MediaScannerConnection mScanner = null;
	private String mSnapshotFilename = null;
	private boolean mSaved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView img = new ImageView(this);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Intent i = getIntent();
		Bundle b = i.getExtras();
		
		mSnapshotFilename = b.getString(EXTRA_SNAPSHOT_FILENAME);
		
		Bitmap bitmap = BitmapFactory.decodeFile(mSnapshotFilename);

		img.setImageBitmap(bitmap);
	

		mShareChildView.addView(img);

	}
	
	/**
	 * Called once connect in startSave succeeds; the scan result arrives later in onScanCompleted.
	 */
	public void onMediaScannerConnected() {
		 mScanner.scanFile(mSnapshotFilename , null);
	 }
	 
	public void startSave() {
		showPleaseWait(true);
		
		mScanner = new MediaScannerConnection(this, this);
		mScanner.connect();
	}

	public void startShare() {
		// When no age is known yet a dialog asks for it, and onAgeCheckComplete re-enters this
		// method so the checks below run with the answer.
		if (AgeCheck.needsAgeCheck(this)) {
			Dialog d = AgeCheck.getAgeCheckDialog(this, this);
			d.show();
		} else {
			// With the 13-or-over rule only under-13 users are refused; otherwise the minimum age
			// in mMinAgeForCountry decides.
			if ( mGlobal13Required ) { 
				if ( AgeCheck.isUnder13(this) ) {
					AgeCheck.getAgeCheckFailedDialog(this).show();
					return;
				}
			} else {
				if ( !AgeCheck.isPermittedForAgeSet(this, mMinAgeForCountry) ) {
					AgeCheck.getAgeCheckFailedDialog(this).show();
					return;
				}
					
			}			
			doShare();
		}
	}
	
	public void onAgeCheckComplete() {
		startShare();
	}
	
	public void doShare() {

	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    
	    Uri screenshotUri = Uri.parse("file://" +  mSnapshotFilename);
	    
	    // Marked saved before the chooser opens so cleanup keeps the file the receiving app will
	    // read.
	    mSaved = true;
	    
	    sharingIntent.setType("image/jpeg");
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
	
	    String packageName = getPackageName();
	    int shareString = getResources().getIdentifier("erShareImageUsing", "string", packageName);
	    startActivity( Intent.createChooser(sharingIntent,getString(shareString))  ); 
	}

	@Override
	public void onScanCompleted(final String path, final Uri uri) {

		// A null URI means the scanner did not add the file; the screen still reports it as saved.
		final boolean greatSuccess = uri != null;
		mScanner.disconnect();
		
		// The scanner calls back on its own thread; UI updates must run on the UI thread
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				onCompleteUIThread(greatSuccess);
			}
		});
		
	}
	
	private void onCompleteUIThread(boolean greatSuccess)
	{
		showPleaseWait(false);
		showSaved(true);
		if (greatSuccess) {
			Log.i("ASG", "Scanning file worked :-)");
		} else {
			Log.w("ASG", "Scanning file failed :-(");
		}
		mSaved = true;
		
	}
	
	@Override
	public void cleanup() {
		if ( !mSaved ) {
			File f = new File(mSnapshotFilename);
			f.delete();
		}
		
	}

}
