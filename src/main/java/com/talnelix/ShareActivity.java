/*
 * An abstract base screen for saving or sharing a snapshot, with Save, Share and back buttons.
 * onCreate inflates the layout by resource name, looks up its views and reads the subject,
 * message, social flag, age flag and a country-to-minimum-age map from the intent. Subclasses
 * implement startSave, startShare and cleanup, and can use the protected fields and showPleaseWait
 * and showSaved to drive the progress and saved indicators. The activity result always holds two
 * flags recording whether Save or Share was tapped, and it is rebuilt on every such tap. Leaving
 * through the left button or back calls cleanup first.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;

public abstract class ShareActivity
    extends FragmentActivity
    implements View.OnClickListener {

    /**
     * Input extras read in onCreate; the two below are the result extras.
     */
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_SOCIALENABLED = "socialenabled";
    public static final String EXTRA_GLOBAL13REQUIRED = "global13required";
    public static final String EXTRA_MINAGEFORCOUNTRY = "minageforcountry";

    /**
     * Boolean result extras set by updateReturn from didSave and didShare.
     */
    public static final String EXTRA_DIDSAVE = "didsave";
    public static final String EXTRA_DIDSHARE = "didshare";

    /**
     * These ids are kept because onClick matches the tapped view by getId().
     */
    private int mSaveButtonId;
    private int mShareButtonId;
    private int mSavedId;
    private int mPleaseWaitId;
    private int mProgressCircleId;
    private int mProgressBarId;
    private int mLeftButtonId;
    private int mProgressBarHolderId;
    private int mShareChildViewId;

    // Data used by sub class.
    protected String mSubject = "";
    /**
     * Both start empty but become null when the intent lacks the extra.
     */
    protected String mMessage = "";

    /**
     * Field defaults apply only when there is no intent. With an intent, a missing social flag
     * reads as true and a missing age flag as false.
     */
    protected boolean mSocialEnabled = true;
    protected boolean mGlobal13Required = true;
    /**
     * Maps a country key to a minimum age. When an intent is present it is replaced, falling back
     * to an empty map, never null.
     */
    protected HashMap<String, Integer> mMinAgeForCountry = new HashMap<String, Integer>();

    /**
     * Container subclasses can fill with their own share content.
     */
    protected RelativeLayout mShareChildView = null;

    // Elements of the view that need updating.
    private Button mSaveButton = null;
    private Button mShareButton = null;
    private View mSaved = null;
    private View mPleaseWait = null;
    private View mProgressCircle = null;
    private View mProgressBarHolder = null;
    /**
     * Exposed so subclasses can report determinate progress when showPleaseWait is called with
     * circle false.
     */
    protected ProgressBar mProgressBar = null;

    private ImageButton mLeftButton = null;

    /**
     * Reported to the caller through the result intent; set true on the first tap and never reset.
     */
    private boolean didSave = false;
    private boolean didShare = false;

    /**
     * Applications should perform everything required for initial startup in this method.
     *
     * Typically directly after the call to super.onCreate().
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the content view to the layout (see res/layout/ersnapshot.xml)
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets a result of both flags false before any view work, so leaving without tapping
        // anything still returns it.
        updateReturn();

        String resPackage = getPackageName();
        Resources res = getResources();
        setContentView(res.getIdentifier("ersnapshot", "layout", resPackage));

        // Cache the layout IDs.
        mShareChildViewId = res.getIdentifier("erShareChildView", "id", resPackage);

        mSaveButtonId = res.getIdentifier("erSaveButton", "id", resPackage);
        mShareButtonId = res.getIdentifier("erShareButton", "id", resPackage);
        mSavedId = res.getIdentifier("erSaved", "id", resPackage);
        mPleaseWaitId = res.getIdentifier("erSharePleaseWait", "id", resPackage);
        mProgressCircleId = res.getIdentifier("erShareProgressCircle", "id", resPackage);
        mProgressBarHolderId = res.getIdentifier("erShareProgressBarHolder", "id", resPackage);
        mProgressBarId = res.getIdentifier("erShareProgressBar", "id", resPackage);
        mLeftButtonId = res.getIdentifier("erLeftButton", "id", resPackage);

        // Get the elements that need updating.
        mShareChildView = (RelativeLayout)findViewById(mShareChildViewId);

        mSaveButton = (Button)findViewById(mSaveButtonId);
        mShareButton = (Button)findViewById(mShareButtonId);
        mSaved = findViewById(mSavedId);
        mPleaseWait = findViewById(mPleaseWaitId);
        mProgressCircle = findViewById(mProgressCircleId);
        mProgressBarHolder = findViewById(mProgressBarHolderId);
        mProgressBar = (ProgressBar)findViewById(mProgressBarId);

        mLeftButton = (ImageButton)findViewById(mLeftButtonId);

        mSaveButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);

        // Load the data from the intent
        Intent data = getIntent();
        if (data != null) {
            mSubject = data.getStringExtra(EXTRA_SUBJECT);
            mMessage = data.getStringExtra(EXTRA_MESSAGE);

            mSocialEnabled = data.getBooleanExtra(EXTRA_SOCIALENABLED, true);
            // Note the default here is false, not the field's initial true.
            mGlobal13Required = data.getBooleanExtra(EXTRA_GLOBAL13REQUIRED, false);

            // The cast is checked only against HashMap. Another serialized type throws
            // ClassCastException and falls through to an empty map.
            try {
                mMinAgeForCountry = (HashMap<String, Integer>)data.getSerializableExtra(EXTRA_MINAGEFORCOUNTRY);
            } catch (ClassCastException e) {
                mMinAgeForCountry = null;
            }

            if (mMinAgeForCountry == null) {
                mMinAgeForCountry = new HashMap<String, Integer>();
            }
        }

        // INVISIBLE keeps the button's space in the layout while hiding it.
        if (mSocialEnabled == false) {
            mShareButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onClick(View v) {
        // The flag and result are updated before the subclass starts its work, so the result
        // records the tap even if the subclass finishes the activity.
        if (v.getId() == mSaveButtonId) {
            didSave = true;
            updateReturn();
            startSave();
        } else if (v.getId() == mShareButtonId) {
            didShare = true;
            updateReturn();
            startShare();
        } else if (v.getId() == mLeftButtonId) {
            // The left button acts as a close button: subclass cleanup first, then finish.
            cleanup();
            finish();
        }
    }

    /**
     * Builds a new intent each time with both flags.
     */
    private void updateReturn() {
        Intent returnIntent = new Intent();

        returnIntent.putExtra(EXTRA_DIDSAVE, didSave);
        returnIntent.putExtra(EXTRA_DIDSHARE, didShare);

        setResult(Activity.RESULT_OK, returnIntent);
    }
    protected void showPleaseWait(boolean show) {
        showPleaseWait(show, true);
    }
    /**
     * show controls the whole panel; circle chooses between spinner and bar. For example, (true,
     * false) shows the panel and bar holder and hides the spinner.
     */
    protected void showPleaseWait(boolean show, boolean circle) {
        mPleaseWait.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressCircle.setVisibility(circle ? View.VISIBLE : View.GONE);
        mProgressBarHolder.setVisibility(circle ? View.GONE : View.VISIBLE);
    }

    /**
     * The saved indicator takes the place of the Save button, so the two are never shown together.
     */
    protected void showSaved(boolean show) {
        mSaved.setVisibility(show ? View.VISIBLE : View.GONE);
        mSaveButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public abstract void startSave();
    public abstract void startShare();

    /**
     * Back also runs subclass cleanup before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        cleanup();

        super.onBackPressed();
    }

    /**
     * Called before the activity is left by the left button or back; subclasses release whatever
     * startSave or startShare began.
     */
    public abstract void cleanup();
}
