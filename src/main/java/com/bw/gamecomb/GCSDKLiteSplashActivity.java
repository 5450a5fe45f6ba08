/*
 * Shows the SDK's logo bitmaps one after another, full screen in a single black-backed ImageView,
 * and then closes itself. onStart fetches an iterator of logos from GameCombSDK and posts the
 * first message to switchHandler. Each message shows the next logo and posts the following message
 * after that logo's showSeconds. When no logos remain, or none existed, the activity tells
 * GCSDKLiteUnityProxy that the splash finished and calls finish(). mIsPaused is shared between
 * onStart and the handler and stops the chain once it ends.
 */
package com.bw.gamecomb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.LogoBitmap;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

public class GCSDKLiteSplashActivity extends Activity {    
    /**
     * Each message moves the iterator one logo forward and schedules the next message after
     * logo.showSeconds * 1000 ms, so a logo with showSeconds 3 stays for 3000 ms. The message
     * after the last logo sets mIsPaused, so any message still queued does nothing.
     */
    final Handler switchHandler = new Handler() {
        public void handleMessage(Message msg) {
           if (!mIsPaused) {
               if (!mImagesIterator.hasNext()) {
                   mIsPaused = true;
                   GCSDKLiteUnityProxy.getInstance().onSplashActivityFinished();
                   finish();
               }
              else {
                 LogoBitmap logo = mImagesIterator.next();
                 try {
                     Bitmap  bm = logo.bitmap;
                     Log.i("GCSSDKLite", String.format("Splash Bitmap:{%d,%d}", bm.getWidth(), bm.getHeight()));
                     mImageView.setImageBitmap(bm);
                 }
                 catch (Exception ex) {
                     ex.printStackTrace();
                 }
                   this.sendEmptyMessageDelayed(0, logo.showSeconds * 1000);
              }
           }
        }
    };
    
    /**
     * Starts true so the handler ignores messages until onStart has found at least one logo.
     */
    private boolean mIsPaused = true;
    private ImageView mImageView;
    private Iterator<LogoBitmap> mImagesIterator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        mImageView = new ImageView(this);
        mImageView.setBackgroundColor(Color.BLACK);
        
        setContentView(mImageView);
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        System.out.println("Splash Activity start!");
        
        // A chain left from an earlier start stops here, and the logos start again from the first.
        switchHandler.removeMessages(0);
        Activity context = UnityPlayer.currentActivity;
        mImagesIterator = GameCombSDK.getInstance().getLogoBitmap(context);
        
        // With a null or empty iterator the proxy is still notified, so Unity's SHOW_LOGO_IMAGES
        // callback fires even when no logo was shown.
        if (mImagesIterator != null && mImagesIterator.hasNext()) {
            mIsPaused = false;
            // start
            switchHandler.sendEmptyMessage(0);
        }
        else {
            System.out.println("No images to show!");
            GCSDKLiteUnityProxy.getInstance().onSplashActivityFinished();
            finish();
        }
    }
    
}
