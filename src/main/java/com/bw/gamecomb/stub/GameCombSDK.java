/*
 * Defines the abstract SDK surface a game calls: activity lifecycle hooks, init, login, payment
 * and channel id. It also supplies shared helpers for an exit dialog and for full-screen logo
 * bitmaps. getInstance builds one process-wide instance by reflection, using the class
 * GameCombSDKSub in the package named after SdkConfig.sdk_package, and falls back to ImplTest.
 * getLogoBitmap wraps getLogos in an iterator that loads a logo's missing bitmap from assets only
 * when that logo is reached. readLogo crops and scales each loaded image to fill the screen.
 */
package com.bw.gamecomb.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bw.gamecomb.stub.impl.ImplTest;
import com.bw.gamecomb.stub.impl.SdkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public abstract class GameCombSDK {

    /**
     * Protected so subclasses log under the same tag.
     */
    protected final static String TAG = "GCSDK";
    /**
     * Values for init's orientation argument.
     */
    public final static int ORIENTATION_PORTRAIT = 1;
    public final static int ORIENTATION_LANDSCAPE = 2;
    public final static int KEY_PAYMENT_PAYTYPE_SMS = 0;
    public final static int KEY_PAYMENT_PAYTYPE_ONLINE = 1;
    public final static int KEY_PAYMENT_PAYTYPE_ALL = 2;

    /**
     * 返回Gamecomb单例对象
     */
    public synchronized final static GameCombSDK getInstance() {
        // Only the first call creates the instance. Later calls return that same object, even when
        // it is the ImplTest fallback; the synchronized method keeps two first calls from each
        // building one.
        if(instance == null) {
            try {
                // Example: a package value of SMWYouxijidi gives
                // com.bw.gamecomb.smwyouxijidi.GameCombSDKSub.
                final String className = "com.bw.gamecomb." + SdkConfig.sdk_package.toLowerCase() + ".GameCombSDKSub";
                Log.i(TAG, "Load Impl<" + className + ">");
                Class<?> clazz = Class.forName(className);
                // Requires a public no-argument constructor. Any failure, including linkage
                // errors, falls back to ImplTest, so getInstance never returns null.
                instance = (GameCombSDK) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                instance = new ImplTest();         
            } catch (Exception e) {
                instance = new ImplTest();
            } catch (Error e) {
                instance = new ImplTest();
            }
        }
        return instance;
    }

    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static GameCombSDK instance = null;

    /**
     * 在Activity的OnCreate()方法中调用
     * @param context Activity对象
     */
    public abstract void onCreate(Activity context);

    /**
     * 在Activity的OnDestory()方法中调用
     * @param context Activity对象
     */
    public abstract void onDestory(Activity context);

    /**
     * 在Activity的OnStart()方法中调用
     * @param context Activity对象
     */
    public abstract void onStart(Activity context);

    /**
     * 在Activity的OnRestart()方法中调用
     * @param context Activity对象
     */
    public abstract void onRestart(Activity context);
    
    /**
     * 在Activity的OnResume()方法中调用
     * @param context Activity对象
     */
    public abstract void onResume(Activity context);

    /**
     * 在Activity的OnPause()方法中调用
     * @param context Activity对象
     */
    public abstract void onPause(Activity context);
    
    /**
     * 在Activity的OnStop()方法中调用
     * @param context Activity对象
     */
    public abstract void onStop(Activity context);

    /**
     * 在Activity的OnNewIntent()方法中调用
     * @param context Activity对象
     * @param intent  意图对象
     */
    public abstract void onNewIntent(Activity context, Intent intent);

    /**
     * 在Activity的onActivityResult()方法中调用
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public abstract void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    /**
     * 初始化Gamecomb
     * @param ctx 一般为Activity
     * @param gameId gameId
     * @param orientation ORIENTATION_PORTRAIT/ORIENTATION_LANDSCAPE
     * @param initHandler 结果handler
     */
    public abstract void init(Activity ctx, String gameId, int orientation, Callback initHandler);

    /**
     * 调起登陆界面
     * @param ctx 一般为Activity
     * @param loginHandler 结果handler
     */
    public abstract void startLogin(Activity ctx, Callback loginHandler);

    /**
     * 调起支付
     * @param ctx 一般为Activity
     * @param amount 金额
     * @param productCode 道具代码
     * @param gcOrderId 订单号
     * @param cbData 回调信息
     * @param paymentResult 结果handler
     */
    public abstract void startPayment(Activity ctx, int amount, String productCode, String gcOrderId, String cbData, int payType, Callback paymentResult);

    /**
     * 弹出退出确认对话框
     * @param ctx 一般为Activity
     * @param exitConfirmHandle 确认后的回调
     */
    public void openExitPopup(final Activity ctx, final Callback exitConfirmHandle) {
        // With a null handler no dialog is shown. Because the dialog is not cancelable, only a
        // button can close it, giving the handler 0 for exit or 1 for continue.
        if(exitConfirmHandle != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(false).setTitle("请确认").setMessage("请确认是否要退出游戏？").setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    exitConfirmHandle.onFinished(0, "", "");
                }
            }).setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    exitConfirmHandle.onFinished(1, "", "");
                }
            });
            builder.create().show();
        }
    }

    /**
     * 返回GameCombSDK初始化时的渠道ID
     * @return ChannelId
     */
    public abstract String getChannelId();

    /**
     * 返回CP指定的Logo图标列表
     * @return List<LogoBitmap>
     */
    protected abstract List<LogoBitmap> getLogos(Activity ctx);

    /**
     * 返回Logo列表的只读迭代器，图片在取出时按需加载
     */
    public Iterator<LogoBitmap> getLogoBitmap(final Activity ctx) {
        // A null list gives a null iterator, not an empty one.
        List<LogoBitmap> list = getLogos(ctx);
        return (list == null) ? null : new Iterator<LogoBitmap>() {

            // Calls getLogos a second time, so it relies on that call also returning a non-null
            // list.
            final Iterator<LogoBitmap> logos = getLogos(ctx).iterator();

            @Override
            public boolean hasNext() {
                return logos.hasNext();
            }

            @Override
            public LogoBitmap next() {
                // A bitmap that is already set is returned as is. On an IOException the bitmap
                // stays null, but the logo is still returned.
                LogoBitmap logo = logos.next();
                try {
                    if(logo.bitmap == null)
                        logo.bitmap = readLogo(ctx, logo.LogoName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return logo;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("This logo list is readonly.");
            }
        };
    }

    /**
     * Center-crops the asset image to the screen's aspect ratio, then scales it to the screen's
     * exact pixel size.
     */
    protected Bitmap readLogo(Context ctx, String LogoName) throws IOException {
        final float screenW;
        final float screenH;
        final float forceRatio;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        // Screen width over height; for example, a 1080 by 1920 screen gives 0.5625.
        forceRatio = screenW / screenH;

        InputStream is = ctx.getAssets().open(LogoName);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        final float imgW = bitmap.getWidth();
        final float imgH = bitmap.getHeight();
        final float imgRatio = imgW / imgH;
        final float cropW;
        final float cropH;
        // A relatively wider image loses width and a taller one loses height. Example: a 1000x1000
        // image has ratio 1.0, so cropW = 1000 - 1080*1000/1920 = 437.5 and cropH = 0.
        if(imgRatio > forceRatio) {
            cropW = (imgW - (screenW * imgH / screenH));
            cropH = 0.0f;
        } else if (imgRatio < forceRatio) {
            cropW = 0.0f;
            cropH = (imgH - (screenH * imgW / screenW));
        } else {
            cropW = cropH = 0.0f;
        }
        // Half the crop comes off each side. The cast binds before the shift, so in the example x
        // = 437 >> 1 = 218 and the width is (int) 562.5 = 562.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (int) cropW >> 1, (int) cropH >> 1, (int) (imgW - cropW), (int) (imgH - cropH));
        // Stretches the crop with filtering to the full screen size, for example from 562x1000 to
        // 1080x1920.
        return Bitmap.createScaledBitmap(cropped, (int) screenW, (int) screenH, true);
    }
}
