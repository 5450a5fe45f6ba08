package com.cydevan.rcs.socialnetwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;

import com.cydevan.fusion.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialSharingViewWrapper extends Activity 
{
	private static final boolean ENABLE_LOGGING = false;
	
	private SocialServiceManager mServiceManager = null;
	private SharingDialog mDialog = null;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog mAlertDialog = null;
	private String mPackageName = null;
	private String mSharingTitle = null;
	private String mSharingText = null;
	private String mSharingUrl = null;
	private String mSharingImageUrl = null;
	private String mSharingWeiboMention = null;
	private Context mContext = null;
	private boolean mShowSuccess = false;
	private boolean m_isTablet10 = false;
	private long mHandle = 0;   // Sharing view's instance handle in engine side 
	
	private final int SHARING_OK_TIMERLENGTH = 2000;
	private final int SHARING_FAIL_TIMERLENGTH = 3000;
	private static boolean sIsActRestarted = false;
	private boolean mIsShared = false;
	
	static void createSharingView(final String title, final String text, final String url, final String imageURL, final String weiboMention, final long handle) {
		Activity activity = Globals.getActivity();

	    activity.runOnUiThread(new Runnable() {
	        @SuppressLint("NewApi")
			@Override
	        public void run() {
	        	Activity activity = Globals.getActivity();
				
				Intent intent = new Intent(activity,
	        			SocialSharingViewWrapper.class);
				intent.putExtra("SharingTitle", title);
				intent.putExtra("SharingText", text);
	        	intent.putExtra("SharingUrl", url);
	        	intent.putExtra("SharingImageUrl", imageURL);
	        	intent.putExtra("SharingWeiboMention", weiboMention);
	        	intent.putExtra("Handle", handle);
	        	// Cleared before each launch so that onCreate of the new activity builds the
	        	// dialog. onRestart and onDestroy set it, so a recreated activity does not build a
	        	// second dialog.
	        	sIsActRestarted = false;
				activity.startActivity(intent);
	        }
	    });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIsShared = false;
		mServiceManager = new SocialServiceManager(this);
		
		// Pick Up the API arguments
		Bundle extra = getIntent().getExtras();
		mSharingTitle = extra.getString("SharingTitle");
		mSharingText = extra.getString("SharingText");
		mSharingUrl = extra.getString("SharingUrl");
		mSharingImageUrl = extra.getString("SharingImageUrl");	
		// The lowercase prefix maps the Weibo mention into serviceMentions under the "Weibo" key;
		// a null extra is passed through as a null value.
		mSharingWeiboMention = extra.getString("SharingWeiboMention");
		mHandle = extra.getLong("Handle");
		
		//Determine xlarge(10 inch tablet) or similar 
		if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    m_isTablet10 = true;
		}
		
		//Get Package name
		mPackageName = mContext.getPackageName();
		
        /// Setup and Create main Sharing Dialog
        if(!sIsActRestarted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        createDialog(m_isTablet10);
                }
            });
        }
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		sIsActRestarted = true;
		mIsShared = false;
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		mServiceManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mServiceManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServiceManager.onDestroy();

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		
        // Set on destroy so that a recreation of the activity, for example after a configuration
        // change, does not open a new dialog. Only createSharingView clears it again.
        sIsActRestarted = true;
	}

	// Handle onActivityResult() callback from SDK
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		mServiceManager.onActivityResult(requestCode, resultCode, data);
	}

	// Create and draw a social sharing dialog content
	private void createDialog(boolean isTablet10) {
		// Setup and Create Sharing Dialog
		int resId_dlgStyle = mContext.getResources().getIdentifier("ShareDialog", "style", mPackageName);
		final SharingDialog dialog = new SharingDialog (mContext, resId_dlgStyle);
		mDialog = dialog;
		// Setup and Create ProgressDialog & AlertDialog
		mProgressDialog = new ProgressDialog(this);

        int resId_title = mContext.getResources().getIdentifier("SharingProgressDlgTitle", "string", mPackageName);
        mProgressDialog.setTitle(getString(resId_title));

        int resId_content = mContext.getResources().getIdentifier("SharingProgressDlgContent", "string", mPackageName);
        mProgressDialog.setMessage(getString(resId_content));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);

        mAlertDialog = new AlertDialog.Builder(this).create();
		
		
		SocialServiceRequest.SocialSharingRequest.SharingType  sharingType = SocialServiceRequest.SocialSharingRequest.SharingType.SHARING_TYPE_VIDEO;
		HashMap<String, String> serviceMentions = new HashMap<String, String>();
		serviceMentions.put("Weibo", mSharingWeiboMention);
		
		SocialServiceRequest.SocialSharingRequest  request = new SocialServiceRequest.SocialSharingRequest(sharingType, mSharingTitle, mSharingText, mSharingUrl, mSharingImageUrl, serviceMentions);
		
		SocialSharingView sharingView = new SocialSharingView(this, mServiceManager, request, m_isTablet10, new SocialSharingView.Callback() {
			public void onStartSharing() {
				notifySharingViewStartSharing();
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.hide();
						if (mProgressDialog != null)
							mProgressDialog.show();
					}
				});
			}

			public void onShared(SocialServiceResponse[] responses) {
				String completeMessage = "";
		        int resId_okmsg = mContext.getResources().getIdentifier("SharingCompleteDlgOk", "string", mPackageName);
				String okMessage = getBaseContext().getString(resId_okmsg);

				boolean sharingSuccess = false;
				boolean sharingFail = false;
				List<String> failServices = new ArrayList<String>();
				int cancelledRequestNum = 0;

				for (SocialServiceResponse response : responses) {
					if (response != null) {
						if (response.error() == null) {
							sharingSuccess = true;
						}
						else {
							// Failed services are collected for cancelled, ignored and other
							// errors alike; every error but a cancel sets sharingFail and so
							// selects the partial-failure message.
							if (response.error().code() == SocialServiceResponse.Error.ErrorCode.SocialServiceErrorRequestCancelled) {
								cancelledRequestNum++;
							}
							else {
								sharingFail = true;
							}
							failServices.add(response.serviceName());
						}
					}

				} // of for loop
				// A null response counts neither as cancelled nor as failed, so with any null
				// entry this test is true even if every other request was cancelled. When all
				// responses are cancelled nothing is reported: the progress dialog is hidden and the
				// sharing dialog shown again for another try.
				if (cancelledRequestNum != responses.length) { // Not all cancelled
					runOnUiThread(new Runnable() {
					    public void run() {
							dialog.hide();
					    }
					});
		
					// With no success the all-fail message is shown whatever the error codes were;
					// success with no error other than a cancel counts as full success even if some
					// requests were cancelled.
					if (!sharingSuccess) {
				        int resId_dlgAllFail = mContext.getResources().getIdentifier("SharingCompleteDlgAllfail", "string", mPackageName);
						completeMessage = mContext.getString(resId_dlgAllFail);
						mShowSuccess = false;
					}
					else {
						if (!sharingFail) {
							completeMessage = mContext.getString(resId_okmsg);
							mShowSuccess = true;
						}
						else {
							String serviceNames = "";
							// Each failed name is followed by a space, e.g. ["Weibo", "Twitter"]
							// gives "Weibo Twitter ", and that string fills the format placeholder
							// of SharingCompleteDlgError.
							for (int ii=0; ii<failServices.size(); ii++) {
								serviceNames = serviceNames + failServices.get(ii);
								serviceNames = serviceNames + " ";
							}
					        int resId_dlgErr = mContext.getResources().getIdentifier("SharingCompleteDlgError", "string", mPackageName);
							completeMessage = String.format(mContext.getString(resId_dlgErr), serviceNames);
							mShowSuccess = false;
						}
					}
	
					if (mAlertDialog != null)
						mAlertDialog.setMessage(completeMessage);
	
					// notifySharingViewShared reports a null response with an empty name and post id.
					notifySharingViewShared(responses);
					
					runOnUiThread(new Runnable() {
						public void run() {
							if (mProgressDialog != null)
								mProgressDialog.hide();

                            // The sleep runs off the UI thread so the result alert stays visible
                            // for 2 or 3 seconds before the activity finishes.
                            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                protected void onPreExecute() {
                                	if (mAlertDialog != null)
                                		mAlertDialog.show();
                                }
                                protected Void doInBackground(Void... unused) {
                                    try {
										// Keep the result message on screen for a while
										if (mShowSuccess) {
	                                        Thread.sleep(SHARING_OK_TIMERLENGTH);
										} else {
                                            Thread.sleep(SHARING_FAIL_TIMERLENGTH);
										}
                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace(System.err);
                                    }
                                    return (null);
                                }
                                protected void onPostExecute(Void unused) {
                                	try {
										if (mAlertDialog != null) {
											mAlertDialog.dismiss();
											mAlertDialog = null;
										}
                                        // finish() runs only after the alert is dismissed, so
                                        // leaving the activity never leaves the alert on screen.
                                        finish();
                                    }
                                    catch (IllegalArgumentException e) {
										e.printStackTrace(System.err);
                                    }
                                }
                            };
                            task.execute((Void [])null);
						}
					});
				}
				else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mProgressDialog != null)
								mProgressDialog.hide();
							dialog.show();
						}
					});
				}
			}

			public void onClosed() {
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.cancel();
					}
				});
			}
		});
		
		dialog.addContentView(sharingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				notifySharingViewClosed();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Cancel already reports the close through the cancel listener; a later dismiss
                // reports it again only when mIsShared is false, and mHandle being reset to 0
                // stops the second native call.
                if(!mIsShared) {
                    notifySharingViewClosed();
                }
            }
		});
		
		// Showing is posted to the activity's window so the dialog appears once that window is
		// attached; the sharing view itself is attached only when the dialog shows.
		getWindow().getDecorView().post(new Runnable() {
			public void run() {
				dialog.show();
			}
		});
	}
	
	private void notifySharingViewStartSharing() {
		// A zero handle means there is no engine-side instance, or it has already been told that
		// the view closed.
		if(mHandle != 0)
			onSharingViewStartSharing(mHandle);
	}
	private void notifySharingViewShared(SocialServiceResponse[] responses) {
		if(mHandle != 0) {
			String[] serviceNames = new String[responses.length];
			// Both arrays are indexed like responses; a response without a result gets an empty
			// post id, and a null response an empty name too, so the arrays always have the same
			// length.
			String[] sharedPostIds = new String[responses.length];

			for (int ii=0; ii<responses.length; ii++) {
			    serviceNames[ii] = responses[ii] != null ? responses[ii].serviceName() : "";
			    SocialServiceObject.SocialSharingResult result = responses[ii] != null ? (SocialServiceObject.SocialSharingResult)responses[ii].result() : null;
				if(result != null)
                    sharedPostIds[ii] = result.sharedPostId();
				else
                    sharedPostIds[ii] = "";
			}

            onSharingViewShared(mHandle, serviceNames, sharedPostIds);
			// Setting mIsShared here keeps the dismiss listener from also reporting a close after
			// a share has been reported.
			mIsShared = true;
        }
	}
	
	private void notifySharingViewClosed() {
		int numOfServices = mServiceManager.numOfServices();
		String[] serviceNames = mServiceManager.getServiceNames();

		if(mHandle != 0) {
            onSharingViewClosed(mHandle, numOfServices, serviceNames);
            // Zeroing the handle makes the close callback fire at most once per engine instance,
            // and it also silences any later start or shared notification.
            mHandle = 0;
        }

		finish();
	}
	
	// Native callbacks for events of the sharing view
	
	// Signals that sharing has started
	private native void onSharingViewStartSharing(long handle);

	// Signals that the user has tried to share, with the specified service names and shared post ids. 
	private native void onSharingViewShared(long handle, String[] serviceNames, String[] sharedPostIds);

	// Signals that the sharing view has been closed.
	private native void onSharingViewClosed(long handle, int numOfServices, String[] serviceNames);


	public class SharingDialog extends Dialog{
		Context mContext = null;
		int mWin_width = 0;
		int mWin_height = 0;

		@SuppressLint("NewApi")
		public SharingDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
			Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
			// Display.getSize exists only from API 13 on; older devices fall back to the getWidth
			// and getHeight calls.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
				Point size = new Point();   //Only available in HONEYCOMB_MR2 (API 13) and above
				display.getSize(size); 
				mWin_width = size.x;
				mWin_height = size.y;
			} else {
				mWin_width = display.getWidth();
				mWin_height = display.getHeight();
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			ViewGroup.LayoutParams params = getWindow().getAttributes();
			final int screenLayoutSize = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// Integer division happens first, so the result is slightly below the stated share,
			// e.g. 1280 / 10 * 8 = 1024 and 800 / 8 * 6 = 600.
			if (screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE && screenLayoutSize < Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// Large resolutions
				params.width = mWin_width / 10 * 8; // 80% width of screen width
				params.height = mWin_height / 8 * 6; // 75% height of screen height
			} else if (screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// XLarge resolutions
				params.width = mWin_width / 11 * 7;  // 63% width of screen width
				params.height = mWin_height / 9 * 5;  // 55% height of screen height
			} else {
				// For rest resolutions
				params.width = mWin_width / 10 * 8; // 80% width of screen width
				params.height = mWin_height / 8 * 6; // 75% height of screen height
			}
		}
	}
}
