/*
 * Shows a modal loading dialog whose bee image cycles through four frames while its text is
 * revealed one character more on each tick. showLoading builds the dialog and stores the context,
 * views, frames and message in static fields. show then starts a background thread that posts an
 * empty message to the handler about every 300 ms until dismiss clears the running flag. The
 * handler runs on the thread that constructed the dialog, so the background thread never touches
 * the views itself.
 */
package com.bw.gamecomb.lite.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bw.gamecomb.lite.SdkConfig2;

public class LoadingDialog extends Dialog {
    private static Context context;
    private static LoadingDialog instance = null;
    private static ImageView imageView;
    private static TextView messageView;
    private static int[] frames;
    private static String message;

    static int dialogWidth;
    static int dialogHeight;
    /**
     * Starts at 1 because showLoading already sets frame 0, so the first tick shows the second
     * frame.
     */
    int frameIndex = 1;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("后台"+frameIndex);
        	 
            imageView.setImageDrawable(context.getResources().getDrawable(
                    frames[frameIndex % frames.length]));
            // The index cycles from 0 to length-1. A 10-character message is therefore shown as
            // prefixes of 0 to 9 characters and then restarts; the full text appears only as set
            // in showLoading.
            int index = frameIndex % message.length();
			messageView.setText(message.subSequence(0, index));
            frameIndex++;
            super.handleMessage(msg);
        }

    };
    boolean running = true;

    /**
     * The context must be an Activity or the cast fails. Writes the size into static fields that
     * showLoading reads right after construction. Portrait 480x800 gives 420x60 and landscape
     * 800x480 gives 480x60.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width < height) {
            dialogWidth = width * 420 / 480;
            dialogHeight = height * 60 / 800;
        } else {
            dialogWidth = width * 480 / 800;
            dialogHeight = height * 60 / 480;
        }

    }

    /**
     * Each call replaces the static instance and views, so any handler still ticking from an
     * earlier dialog updates the newest dialog's views. The caller must still call show.
     */
    public static LoadingDialog showLoading(final Context context) {
        LoadingDialog.context = context;
        instance = new LoadingDialog(context, BwR.style.dialog);

        instance.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth,
                dialogHeight);
        View view = inflater.inflate(BwR.layout.bw_loadinginfo, null);
        view.setLayoutParams(params);

        instance.setContentView(view);
        WindowManager.LayoutParams localLayoutParams = instance.getWindow()
                .getAttributes();
        localLayoutParams.gravity = Gravity.CENTER;

        imageView = (ImageView) instance.findViewById(BwR.id.bw_loadingimage);
        frames = new int[] { BwR.drawable.bw_loadingbee1,
                BwR.drawable.bw_loadingbee2, BwR.drawable.bw_loadingbee3,
                BwR.drawable.bw_loadingbee4

        };
        imageView.setImageDrawable(context.getResources().getDrawable(
                frames[0]));
        messageView = (TextView) instance.findViewById(BwR.id.bw_loadingmsg);
        message = SdkConfig2.getInstance().getLoadingText();
        messageView.setText(message);

        return instance;
    }

    /**
     * Changes the text the animation takes prefixes of from the next tick on, not the text already
     * shown.
     */
    public void setMessage(String message) {
        LoadingDialog.message = message;
    }

    @Override
    public void dismiss() {

        // The loop sees the flag at its next check after waking, so one more tick may still be
        // posted.
        running = false;
       
        super.dismiss();
    }

    @Override
    public void show() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                     
                    e.printStackTrace();
                }
                while (running) {
                     
                    handler.sendEmptyMessage(0);
                     
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                         
                        e.printStackTrace();
                    }
                }
                // Restores the flag after the loop ends, so the same dialog can animate again on a
                // later show.
                running = true;

            }
        }).start();

        super.show();
    }
}
