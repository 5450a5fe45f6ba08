/*
 * Builds a sharing panel inside a RelativeLayout, inflated from a layout resource looked up by
 * name, with each widget found by its tag. The constructor loads the preview image in the
 * background, fills in the title and editable message, and removes any service control whose entry
 * in SocialServiceManager.sServiceConfigurationInfo is not Boolean.TRUE. It also wires the
 * remaining buttons. The selected Facebook/Weibo services live in mSelectedServices, and every
 * selection change goes through updateServiceButtonImage, which also shows or hides the share
 * button. Sharing hands mRequest and the selected service names to SocialServiceManager and relays
 * its start and completion to the Callback.
 */
package com.cydevan.rcs.socialnetwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Social Sharing View, the layout of it depend on the real resource
public class SocialSharingView extends RelativeLayout {
    private static final boolean ENABLE_LOGGING = false;

    private Context mContext;
    private SocialServiceManager mServiceManager;
    /**
     * The request is shared with the manager, and onShareClicked overwrites its text with whatever
     * the user typed before starting it.
     */
    private SocialServiceRequest.SocialSharingRequest mRequest;
    private String mPackageName;
    /**
     * Written by LoadImage on a background thread and read in onPostExecute on the UI thread; it
     * stays null if the download or decode fails.
     */
    private Bitmap mBitmapImg = null;

    /**
     * Holds only the services left enabled by configuration, keyed by "Facebook" or "Weibo"; the
     * value is whether that service is currently selected.
     */
    private Map<String, Boolean> mSelectedServices;
    private Callback mCallback = null;
    private ImageButton mShareButton;
    private ImageView mVideoImage;

    /**
     * When true, every drawable name gets a "_t" suffix so the tablet artwork is used.
     */
    private boolean m_isTablet10 = false;;

    public SocialSharingView(Context context, SocialServiceManager manager, SocialServiceRequest.SocialSharingRequest request, boolean isTablet10, Callback callback) {
        super(context);
        mContext = context;
        mServiceManager = manager;
        mRequest = request;
        m_isTablet10 = isTablet10;
        mCallback = callback;
        mPackageName = mContext.getPackageName();
        mSelectedServices = new HashMap<String, Boolean>();
        // get the view from the resource
        LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("social_sharing_view", "layout", mContext.getPackageName()), this, true);
        mVideoImage = (ImageView)findViewWithTag("video_image");
        new LoadImage().execute(mRequest.imageURL());

        TextView titleTv = (TextView)findViewWithTag("video_Title");
        // The title is appended after a space to whatever label text the layout already holds.
        if ((request.title() != null)) {
            titleTv.append(" " + request.title());
        }
        EditText messageEdit = (EditText)findViewWithTag("edit_text");
        messageEdit.setText(mRequest.text());
        messageEdit.setSelectAllOnFocus(true);

        TextView shareTo = (TextView)findViewWithTag("text_shareTo");
        TextView shareToOthers = (TextView)findViewWithTag("text_shareToOthers");
        // Any value other than Boolean.TRUE, including a missing entry, detaches the "Others"
        // label from its parent.
        if (SocialServiceManager.sServiceConfigurationInfo.get("Others") != Boolean.TRUE) {
            ViewGroup parentView = (ViewGroup)(shareToOthers.getParent());
            if (parentView != null) {
                parentView.removeView(shareToOthers);
            }
        } else {
            // share to others view
            shareToOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareToOthersClicked(v);
                }
            });
            try {
                // Assigns the asset font to the title, message and both share labels; a missing
                // font or any exception leaves the default typefaces.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts"+"/"+"AngryBirdsText-Regular.ttf");
                if (tf != null) {
                    titleTv.setTypeface(tf);
                    messageEdit.setTypeface(tf);

                    shareTo.setTypeface(tf);
                    shareToOthers.setTypeface(tf);
                }
            } catch (Exception ex) {}

            // A long press swaps in the pressed icon, and the touch listener below restores the
            // normal icon on ACTION_UP; both return false so the view's own click handling still
            // runs.
            shareToOthers.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!m_isTablet10) {
                        ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(getDrawableId("share_icon_onpress"), 0, 0, 0);
                    } else {
                        ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(getDrawableId("share_icon_onpress_t"), 0, 0, 0);
                    }
                    return false;
                }
            });
            shareToOthers.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!m_isTablet10) {
                            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(getDrawableId("share_icon"), 0, 0, 0);
                        } else {
                            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(getDrawableId("share_icon_t"), 0, 0, 0);
                        }
                    }
                    return false;
                }
            });
        }

        // Share button
        mShareButton = (ImageButton)findViewWithTag("button_share");
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(v);
            }
        });
        mShareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!m_isTablet10) {
                    ((ImageView)v).setImageResource(getDrawableId("check_press_state"));
                } else {
                    ((ImageView)v).setImageResource(getDrawableId("check_press_state_t"));
                }
                return false;
            }
        });
        mShareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!m_isTablet10) {
                        ((ImageView)v).setImageResource(getDrawableId("check_normal_state"));
                    } else {
                        ((ImageView)v).setImageResource(getDrawableId("check_normal_state_t"));
                    }
                }
                return false;
            }
        });

        // close layout
        ImageButton imgButton = (ImageButton)findViewWithTag("button_close");
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClosedClicked();
            }
        });
        imgButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!m_isTablet10) {
                    ((ImageView)v).setImageResource(getDrawableId("close_press_state"));
                } else {
                    ((ImageView)v).setImageResource(getDrawableId("close_press_state_t"));
                }
                return false;
            }
        });
        imgButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!m_isTablet10) {
                        ((ImageView)v).setImageResource(getDrawableId("close_normal_state"));
                    } else {
                        ((ImageView)v).setImageResource(getDrawableId("close_normal_state_t"));
                    }
                }
                return false;
            }
        });

        // Service buttons setup
        imgButton = (ImageButton)findViewWithTag("button_facebook");
        // Same rule as "Others": the Facebook button stays only when the configuration holds
        // Boolean.TRUE.
        if (SocialServiceManager.sServiceConfigurationInfo.get("Facebook") != Boolean.TRUE) {
            ViewGroup parentView = (ViewGroup)(imgButton.getParent());
            if (parentView != null) {
                parentView.removeView(imgButton);
            }
        } else {
            // Facebook view setup
            boolean isLoggedIn = isServiceLoggedIn("Facebook");
            mSelectedServices.put("Facebook", isLoggedIn);
            updateServiceButtonImage("Facebook", imgButton, isLoggedIn);
            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFacebookSelected(v);
                }
            });
        }

        imgButton = (ImageButton)findViewWithTag("button_weibo");
        if (SocialServiceManager.sServiceConfigurationInfo.get("Weibo") != Boolean.TRUE) {
            ViewGroup parentView = (ViewGroup)(imgButton.getParent());
            if (parentView != null) {
                parentView.removeView(imgButton);
            }
        } else {
            // weibo view setup
            boolean isLoggedIn = isServiceLoggedIn("Weibo");
            mSelectedServices.put("Weibo", isLoggedIn);
            updateServiceButtonImage("Weibo", imgButton, isLoggedIn);
            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWeiboSelected(v);
                }
            });
        }
    }

    /**
     * The host receives onStartSharing when the manager starts a sharing request, onShared with
     * the manager's responses, and onClosed when the close button is tapped.
     */
    public interface Callback {
        public void onStartSharing();
        public void onShared(SocialServiceResponse[] responses);
        public void onClosed();
    }

    /**
     * Returns false when the manager has no service under that name.
     */
    private boolean isServiceLoggedIn(String serviceName) {
        BaseSocialService socialService = mServiceManager.getSocialServiceForName(serviceName);
        return socialService != null && socialService.isLoggedIn();
    }

    private void onFacebookSelected(View view) {
        onServiceSelected("Facebook", view);
    }

    private void onWeiboSelected(View view) {
        onServiceSelected("Weibo", view);
    }

    /**
     * Flips the stored selection and redraws the button at once; if the service is newly selected
     * but not logged in, it starts a login and reverts the flip when login fails.
     */
    private void onServiceSelected(final String serviceName, View view) {
        final ImageButton button = (ImageButton)view;
        final BaseSocialService socialService = mServiceManager.getSocialServiceForName(serviceName);

        if (socialService != null) {
            // Unboxing is safe here because this handler is only attached to buttons whose service
            // was put into mSelectedServices by the constructor.
            final boolean selected = !mSelectedServices.get(serviceName);
            mSelectedServices.put(serviceName, selected);
            updateServiceButtonImage(serviceName, button, selected);

            // Example: Facebook not logged in, so it starts false; a tap makes it true and shows
            // "facebook" plus the share button; a failed login then sets it back to false, showing
            // "facebook_disabled" and hiding the share button.
            if (!socialService.isLoggedIn() && selected) {
                Map<String, String> permissionPairs = new HashMap<String, String>();
                permissionPairs.put("permission_request_birthday", "false");
                socialService.login(new BaseSocialService.LoginCallback() {
                    @Override
                    public void onCompleted(String identifier, boolean success) {
                        if (!success) {
                            mSelectedServices.put(serviceName, !selected);
                            updateServiceButtonImage(serviceName, button, !selected);
                        }
                    }
                }, permissionPairs);
            }
        }
    }

    /**
     * Does nothing when no service is selected; otherwise it copies the edited message into the
     * request and starts it for every selected service.
     */
    private void onShareClicked(View v) {
        String[] services = getSelectedServices();

        if (services != null) {
            if (services.length != 0) {
                EditText messageEdit = (EditText)findViewWithTag("edit_text");
                mRequest.setText(messageEdit.getText().toString());
                mServiceManager.startRequest(mRequest, services, new SocialServiceManager.Callback() {
                    @Override
                    public void onStarted(SocialServiceRequest request) {
                        // Only sharing requests trigger onStartSharing, so other request types the
                        // manager reports are not forwarded.
                        if (request instanceof SocialServiceRequest.SocialSharingRequest) {
                            if (mCallback != null) {
                                mCallback.onStartSharing();
                            }
                        }
                    }

                    @Override
                    public void onCompleted(SocialServiceResponse[] responses) {
                        if (mCallback != null) {
                            mCallback.onShared(responses);
                        }
                    }
                });
            }
        }
    }

    private void onShareToOthersClicked(View v) {
        EditText messageEdit = (EditText)findViewWithTag("edit_text");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The shared text is the current message, a space, then the request URL, handed to the
        // system chooser titled "Share To".
        intent.putExtra(Intent.EXTRA_TEXT, messageEdit.getText().toString() + " " + mRequest.url());
        intent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(intent, "Share To"));
    }

    /**
     * Builds the drawable name from the service name plus "_disabled" for unselected and "_t" for
     * tablet, then recomputes the share button's visibility from the whole selection map.
     */
    private void updateServiceButtonImage(String serviceName, ImageButton button, boolean selected) {
        if (selected) {
            if (!m_isTablet10) {
                button.setImageResource(getDrawableId(serviceName));
            } else {
                button.setImageResource(getDrawableId(serviceName + "_t"));
            }
        } else {
            if (!m_isTablet10) {
                button.setImageResource(getDrawableId(serviceName + "_disabled"));
            } else {
                button.setImageResource(getDrawableId(serviceName + "_disabled_t"));
            }
        }

        if (isAnyServiceSelected()) {
            mShareButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so neighbouring
            // views don't shift when selection changes.
            mShareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Never returns null; with nothing selected the array is empty. The order follows HashMap
     * iteration, so it is not fixed.
     */
    private String[] getSelectedServices() {
        List<String> services = new ArrayList<String>();
        for (Map.Entry<String, Boolean> entry : mSelectedServices.entrySet()) {
            if (entry.getValue()) {
                services.add(entry.getKey());
            }
        }
        return services.toArray(new String[0]);
    }

    private boolean isAnyServiceSelected() {
        for (Map.Entry<String, Boolean> entry : mSelectedServices.entrySet()) {
            if (entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name is lowercased with the default locale, so "Weibo_disabled_t" resolves to
     * "weibo_disabled_t"; getIdentifier returns 0 when no such drawable exists.
     */
    private int getDrawableId(String name) {
        return mContext.getResources().getIdentifier(name.toLowerCase(Locale.getDefault()), "drawable", mPackageName);
    }

    private void onClosedClicked() {
        if (mCallback != null) {
            mCallback.onClosed();
        }
    }

    /**
     * Downloads the first URL passed to execute and decodes it into mBitmapImg off the UI thread,
     * then shows it in mVideoImage.
     */
    public class LoadImage extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
             HttpURLConnection connection = null;
             try {
               URL url = new URL(urls[0]);
               connection = (HttpURLConnection) url.openConnection();
               connection.setDoInput(true);
               connection.connect();
               InputStream input = connection.getInputStream();
               // decodeStream returns null for data it can't decode, and onPostExecute then sets a
               // null bitmap, clearing the image.
               mBitmapImg = BitmapFactory.decodeStream(input);
               input.close();
             } catch (IOException e) {
               e.printStackTrace();
             } finally {
               // The connection is disconnected whether the download succeeded or threw.
               if (connection != null)
                 connection.disconnect();
             }
             return null;
        }

      @Override
      protected void onPostExecute(Void result) {
        // Runs on the UI thread, so it can touch the view created by the constructor.
        mVideoImage.setImageBitmap(mBitmapImg);
      }
   }

}
