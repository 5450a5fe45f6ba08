/*
 * Puts several payment SDK plugins behind one GameCombSDKBase: the channel plugins, whose names
 * start with "c", and one other plugin chosen for the SIM's operator. doInit sizes the toast and
 * may fetch priority and limit data from a server. doSubInit then reads the plugin list from
 * SdkConfig.args_json, creates each plugin class by reflection and starts all their inits. The
 * caller gets one combined result once both the channel side and the carrier side have answered.
 * doStartPayment sends each payment to the carrier SDK, gated by TimeLimit, or to the first
 * channel SDK, and can fall back from one to the other; activity lifecycle calls are passed to
 * every loaded SDK.
 */
package com.bw.gamecomb.nto1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.gamecomb.lite.model.OperatorsLimit;
import com.bw.gamecomb.lite.task.BwInitTask;
import com.bw.gamecomb.lite.util.BwRHelper;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.lite.util.TimeLimit;
import com.bw.gamecomb.payment.util.BwR;
import com.bw.gamecomb.payment.util.ProvinceCodes;
import com.bw.gamecomb.payment.util.SdkLog;
import com.bw.gamecomb.stub.Constants;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;
import com.bw.gamecomb.stub.impl.SdkConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All init and payment state lives in instance fields that doSubInit resets. The exceptions are
 * pluginOrderM/T/U and the two server strings, which carry over into a repeated init.
 */
public class GameCombSDKSub extends GameCombSDKBase
{
  /**
   * Plugin names from the "plugins" array of SdkConfig.args_json, in config order.
   * loadPluginConfig fills it, and every plugin selector falls back to plugins[0].
   */
  protected String[] plugins;
  /**
   * Preferred plugin names per operator letter M, T and U, matched case-insensitively against
   * plugins in array order. In this class only pluginOrderM is assigned, by initMobileOrder, and
   * it holds at most one name.
   */
  protected String[] pluginOrderM;
  protected String[] pluginOrderT;
  protected String[] pluginOrderU;
  
  /**
   * Payment-priority JSON. It is the server's respDataPriority when the server init succeeded,
   * otherwise the config's "channelFirst" value, and it is handed to PaymentTypesInfo.toMap.
   */
  protected String mPaymentTypesInfoJsonstr = null;
  /**
   * Operator limit data, from the server's respDataLimit or the config's "operatorsLimit".
   * doSubInit wraps it in operatorsLimit for the TimeLimit checks.
   */
  protected String mOperatorsLimitData = null;
  /**
   * The carrier-side SDK picked by resolvePlugin. It is null when the chosen plugin is one of the
   * channel plugins or its class failed to load.
   */
  private GameCombSDKBase selectedSdk = null;
  /**
   * Name of the plugin chosen by resolvePlugin; it is also passed to TimeLimit.needLimit with each
   * carrier payment.
   */
  protected String mPayType;
  private OperatorsLimit operatorsLimit;
  /**
   * Operator letter "T", "M" or "U" taken from the prefix of SDKHelper.getUUID(), or null when no
   * prefix matches. It drives both the plugin choice and isChannelPay.
   */
  protected String mOperatorsType;
  /**
   * Channel SDK instances in config order, with null for plugins whose class did not load. Index 0
   * is the one used for login and for every channel payment.
   */
  protected ArrayList<GameCombSDKBase> INSTARRAY = new ArrayList();
  /**
   * Lower-cased channel plugin names, filled in the same order as INSTARRAY, so an index into one
   * matches the other.
   */
  protected ArrayList<String> channelPluginNames = new ArrayList();
  /**
   * Index into channelPluginNames of the plugin chosen as mPayType, or -1.
   */
  protected int channelPluginIndex;
  
  /**
   * Toast size and top offset in pixels, computed in doInit from the display. They are 0 until the
   * first doInit runs.
   */
  protected static int toastWidth;
  protected static int toastHeight;
  protected static int toastTop;
  
  /**
   * Init state of each side: -1 pending, 0 succeeded, 1 failed. Whichever side finishes second
   * sends the combined result. initPaymentOk always starts pending, but initArrayOk starts pending
   * only when a channel plugin exists.
   */
  protected int initArrayOk = 0, initPaymentOk = -1;
  // Loaded channel SDKs whose init has not answered yet.
  protected int initArrayLeft;
  /**
   * Set once doSubInit has started all channel inits and, in turn, the carrier init.
   */
  protected boolean initArrayAlready = false, initPaymentAlready = false;
  /**
   * The carrier init result is kept here until the channel side finishes. paymentData is taken
   * from the last channel SDK first, and from the carrier only if nothing was stored.
   */
  private int paymentCode;
  private String paymentMessage, paymentData;
  /**
   * Reflective handles to GameCombSDKBase.doInit and doStartPayment. Method.invoke dispatches to
   * each plugin's own override, so this class can run those base methods on other SDK objects.
   */
  protected Method methodInit, methodPay;
  
  /**
   * Passes the call to every non-null channel SDK in INSTARRAY order, then to the carrier SDK. The
   * lifecycle methods below use the same order.
   */
  public void onActivityResult(Activity host, int requestCode, int resultCode, Intent data) {
    super.onActivityResult(host, requestCode, resultCode, data);
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onActivityResult(host, requestCode, resultCode, data);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onActivityResult(host, requestCode, resultCode, data);
    }
  }
  
  public void onCreate(Activity host) {
    super.onCreate(host);
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onCreate(host);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onCreate(host);
    }
  }
  
  public void onDestory(Activity host) {
    super.onDestory(host);
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onDestory(host);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onDestory(host);
    }
  }
  
  public void onNewIntent(Activity host, Intent intent) {
    super.onNewIntent(host, intent);
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onNewIntent(host, intent);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onNewIntent(host, intent);
    }
  }
  
  public void onPause(Activity host) {
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onPause(host);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onPause(host);
    }
  }
  
  public void onRestart(Activity host) {
    super.onRestart(host);
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onRestart(host);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onRestart(host);
    }
  }
  
  public void onResume(Activity host) {
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onResume(host);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onResume(host);
    }
  }
  
  public void onStart(Activity host) {
    super.onStart(host);
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onStart(host);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onStart(host);
    }
  }
  
  public void onStop(Activity host) {
    super.onStop(host);
    for (int i = 0; i < this.INSTARRAY.size(); i++) {
      if (this.INSTARRAY.get(i) != null) {
        this.INSTARRAY.get(i).onStop(host);
      }
    }
    if (this.selectedSdk != null) {
      this.selectedSdk.onStop(host);
    }
  }
  
  public void openExitPopup(Activity host, com.bw.gamecomb.stub.Callback exitCallback) {
    // Only the first non-null channel SDK gets the exit popup. The carrier SDK is used only when
    // no channel SDK exists, and the plain exit popup when there is no carrier SDK either.
    boolean popupShown = false;
    for (int i = 0; (i < this.INSTARRAY.size()) && (!popupShown); i++) {
      if ((this.INSTARRAY.get(i) != null) && (!popupShown)) {
        this.INSTARRAY.get(i).openExitPopup(host, exitCallback);
        popupShown = true;
      }
    }
    if (!popupShown && this.selectedSdk != null) {
      this.selectedSdk.openExitPopup(host, exitCallback);
    } else if (!popupShown) {
      super.openExitPopup(host, exitCallback);
    }
  }
  
  /**
   * Login goes only through the first channel SDK. With no channel plugin, or when that call
   * throws (for example on a null slot), the callback gets status 0 with an empty message and
   * empty data.
   */
  public void startLogin(Activity host, com.bw.gamecomb.stub.Callback callback) {
    try {
      if (this.INSTARRAY.size() > 0) {
        this.INSTARRAY.get(0).startLogin(host, callback);
      } else {
        notifyFinished(callback, 0, "", "");
      }
    } catch (Exception e) {
      notifyFinished(callback, 0, "", "");
    }
  }
  
  /**
   * Runs first. It sets the toast geometry, loads BwR resource ids and the province tables, then
   * fetches init data with BwInitTask when the network is up. doSubInit runs in every case, either
   * after the task answers with any code or at once when offline, so a failed fetch only means the
   * config values are used.
   */
  protected void doInit(final Activity host, final String gameId, final String channelId, final int orientation, final boolean testMode, final Map<String, String> extraArgs, final com.bw.gamecomb.stub.Callback callback) {
    DisplayMetrics metric = new DisplayMetrics();
    host.getWindowManager().getDefaultDisplay().getMetrics(metric);
    int wMetrics = metric.widthPixels;
    int hMetrics = metric.heightPixels;
    if (wMetrics < hMetrics) {
      // The toast size is derived from the screen size. For example, a 720x1280 portrait screen
      // gives toastWidth 630, toastHeight 96 and toastTop 610. The values are static, so every
      // instance shares the last init.
      toastWidth = wMetrics * 420 / 480;
      toastHeight = hMetrics * 60 / 800;
      toastTop = hMetrics / 2 - 30;
    } else {
      // Landscape case. For example, 1280x720 gives toastWidth 1280*480/800 = 768, toastHeight
      // 720*60/480 = 90 and toastTop 330.
      toastWidth = wMetrics * 480 / 800;
      toastHeight = hMetrics * 60 / 480;
      toastTop = hMetrics / 2 - 30;
    }
    try {
      BwRHelper.init(host, BwR.class);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    Log.i("GCSDK", "nto1 doInit gameId = " + gameId + " channelId = " + channelId);
    ProvinceCodes.loadProvinceByIdCode();
    ProvinceCodes.loadProvinceByAltCode();
    if (SDKHelper.isNetworkAvailable(host)) {
      new BwInitTask(host, 
        new BwInitTask.InitTaskListener()
      {
        public void onFinished(int code, String message, String respDataPriority, String respDataLimit, String respDataUserLimit)
        {
          SdkLog.log("init return code ----->   " + code);
          // On success the server strings replace the earlier values. loadPluginConfig falls back
          // to the config only while they are empty.
          if (code == 0) {
            GameCombSDKSub.this.mPaymentTypesInfoJsonstr = respDataPriority;
            GameCombSDKSub.this.mOperatorsLimitData = respDataLimit;
            SdkLog.log("mOperatorsLimitData --->   " + GameCombSDKSub.this.mOperatorsLimitData);
            GameCombSDKSub.this.doSubInit(host, gameId, channelId, orientation, testMode, extraArgs, callback);
          }
          else
          {
            // On failure the fields keep what they held, which is null on the first init, so the
            // config values apply.
            SdkLog.log("服务器连接失败");
            GameCombSDKSub.this.doSubInit(host, gameId, channelId, orientation, testMode, extraArgs, callback);
          }
        }
      }).execute(new String[] { "1" });
    } else {
      doSubInit(host, gameId, channelId, orientation, testMode, extraArgs, callback);
    }
  }
  
  /**
   * Chooses a payment route and runs it through methodPay. The cases are checked in order:
   * payMethod 0, payMethod 1, isChannelPay true, then the default carrier-first route. Within this
   * method only an InvocationTargetException sends status 32 to the caller; the other reflection
   * errors are just printed.
   */
  protected void doStartPayment
    (final Activity host, final int payMoney, 
    final String productName, 
    final String orderId, 
    final String extraData, 
    final int payMethod, 
    final com.bw.gamecomb.stub.Callback callbackResult)
  {
    try
    {
      // Looked up again on every call. The same handle is used by the listener callbacks below.
      this.methodPay = GameCombSDKBase.class.getDeclaredMethod("doStartPayment", 
        new Class[] { Activity.class, Integer.TYPE, String.class, String.class, String.class, Integer.TYPE, com.bw.gamecomb.stub.Callback.class });
      this.methodPay.setAccessible(true);
      SdkLog.log("mOperatorsType --->  " + this.mOperatorsType);
      // Computed on every call but read only when payMethod is neither 0 nor 1.
      boolean ischannelpay = isChannelPay(productName, this.mOperatorsType);
      SdkLog.log("ischannelpay  --->  " + ischannelpay);
      // payMethod 0 always pays through the carrier SDK, subject to TimeLimit. payMethod 1 always
      // pays through the first channel SDK, and fails without one or without a network.
      if (payMethod == 0) {
        if (this.selectedSdk != null) {
          // TimeLimit decides from mPayType and operatorsLimit whether the carrier payment may go
          // ahead. State 0 allows it; any other state ends with a toast and status 32.
          TimeLimit.needLimit(host, this.mPayType, this.operatorsLimit, 
            new TimeLimit.LimitListener() {
              public void onFinish(int state) {
                // Re-enabled here because the outer method makes methodPay inaccessible again as
                // soon as needLimit returns, which may happen before this listener runs.
                GameCombSDKSub.this.methodPay.setAccessible(true);
                if (state == 0) {
                    try {
                      SdkLog.log("--------start pay with payType------");
                      // The caller's callback is wrapped so that a toast is shown first. Any
                      // non-zero carrier status becomes status 32 with null data.
                      GameCombSDKSub.this.methodPay.invoke(GameCombSDKSub.this.selectedSdk, new Object[] { host, Integer.valueOf(payMoney), productName, orderId, extraData, Integer.valueOf(payMethod), new com.bw.gamecomb.stub.Callback()
                        {
                          public void onFinished(int status, String message, String data) {
                            if (status == 0) {
                              GameCombSDKSub.showInfoToast(host, "支付完成");
                              GameCombSDKSub.this.notifyFinished(callbackResult, 0, message, data);
                            } else {
                              GameCombSDKSub.showInfoToast(host, "支付失败");
                              GameCombSDKSub.this.notifyFinished(callbackResult, 32, "支付失败", null);
                            }
                          }
                      } });
                    } catch (IllegalAccessException e) {
                      e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                      e.printStackTrace();
                    } catch (InvocationTargetException e) {
                      e.printStackTrace();
                      GameCombSDKSub.this.notifyFinished(callbackResult, 32, "支付失败", null);
                    }
                } else {
                    GameCombSDKSub.showInfoToast(host, "短信支付超限。。。");
                    GameCombSDKSub.this.notifyFinished(callbackResult, 32, "短信支付超限。。。", null);
                } 
                GameCombSDKSub.this.methodPay.setAccessible(false);
              }
          });
        } else {
          notifyFinished(callbackResult, 32, "支付失败", null);
        } 
      } else if (1 == payMethod) {
        // Channel route. It needs a non-null first channel SDK and a network, and the caller's
        // callback goes straight to the plugin, so its result reaches the caller unchanged.
        if (firstChannelSdk() == null)
          notifyFinished(callbackResult, 32, "支付失败", null);
        else if (SDKHelper.isNetworkAvailable(host))
          this.methodPay.invoke(this.INSTARRAY.get(0), new Object[] { host, Integer.valueOf(payMoney), productName, orderId, extraData, Integer.valueOf(payMethod), callbackResult });
        else {
          showInfoToast(host, "请链接网络。。。");
          notifyFinished(callbackResult, 32, "请链接网络。。。", null);
        } 
      } else if (ischannelpay) {
        if (firstChannelSdk() == null)
          notifyFinished(callbackResult, 32, "支付失败", null);
        else if (SDKHelper.isNetworkAvailable(host))
          this.methodPay.invoke(this.INSTARRAY.get(0), new Object[] { host, Integer.valueOf(payMoney), productName, orderId, extraData, Integer.valueOf(payMethod), callbackResult });
        else {
          showInfoToast(host, "请链接网络。。。");
          notifyFinished(callbackResult, 32, "请链接网络。。。", null);
        } 
      } else {
        // Default carrier-first route. If TimeLimit allows it and a carrier SDK exists, it pays
        // through that SDK, and on failure offers a dialog to retry through the first channel SDK.
        // If the limit blocks or there is no carrier SDK, it goes to the channel SDK when the
        // network is up.
        TimeLimit.needLimit(host, this.mPayType, this.operatorsLimit, 
          new TimeLimit.LimitListener() {
            public void onFinish(int state) {
              GameCombSDKSub.this.methodPay.setAccessible(true);
              if ((state == 0) && (GameCombSDKSub.this.selectedSdk != null)) {
                try {
                  SdkLog.log("--------start pay------");
                  GameCombSDKSub.this.methodPay.invoke(GameCombSDKSub.this.selectedSdk, new Object[] { host, Integer.valueOf(payMoney), productName, orderId, extraData, Integer.valueOf(payMethod), new com.bw.gamecomb.stub.Callback()
                    {
                      public void onFinished(int status, String message, String data) {
                        if (status == 0) {
                          GameCombSDKSub.showInfoToast(host, "支付完成");
                          GameCombSDKSub.this.notifyFinished(callbackResult, 0, message, data);
                        }
                        else if (GameCombSDKSub.this.firstChannelSdk() != null) {
                          // The fallback is offered only when a channel SDK exists and the network
                          // is up; otherwise the carrier failure is reported at once.
                          if (SDKHelper.isNetworkAvailable(host)) {
                              // The custom layout is set on the dialog window after show(). It
                              // must contain btn_ok and btn_cancel, which are looked up next.
                              final AlertDialog dialog = new AlertDialog.Builder(host).create();
                              dialog.show();
                              Window window = dialog.getWindow();
                              window.setContentView(BwR.layout.dialog_choose_item);
                              Button btnOk = (Button)window.findViewById(BwR.id.btn_ok);
                              btnOk.setOnClickListener(new View.OnClickListener() {
                                // OK retries the same order through the first channel SDK with the
                                // caller's own callback, so no toast wraps the channel result.
                                public void onClick(View v) {
                                  dialog.dismiss();
                                  dialog.cancel();
                                  GameCombSDKSub.this.methodPay.setAccessible(true);
                                  try {
                                    GameCombSDKSub.this.methodPay.invoke(GameCombSDKSub.this.INSTARRAY.get(0), new Object[] { host, Integer.valueOf(payMoney), productName, orderId, extraData, Integer.valueOf(payMethod), callbackResult });
                                  }
                                  catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                  } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                  } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                    GameCombSDKSub.this.notifyFinished(callbackResult, 32, "支付失败", null);
                                  }
                                  GameCombSDKSub.this.methodPay.setAccessible(false);
                                }
                              });
                              Button btnCancle = (Button)window.findViewById(BwR.id.btn_cancel);
                              btnCancle.setOnClickListener(new View.OnClickListener() {
                                // Cancel reports the carrier failure to the caller as status 32.
                                public void onClick(View v) {
                                  GameCombSDKSub.showInfoToast(host, "支付失败");
                                  GameCombSDKSub.this.notifyFinished(callbackResult, 32, "支付失败", null);
                                  dialog.dismiss();
                                  dialog.cancel();
                                }
                              });
                          } else {
                            GameCombSDKSub.showInfoToast(host, "请链接网络。。。");
                            GameCombSDKSub.this.notifyFinished(callbackResult, 32, "请链接网络。。。", null);
                          } 
                        } else {
                          GameCombSDKSub.showInfoToast(host, "支付失败");
                          GameCombSDKSub.this.notifyFinished(callbackResult, 32, "支付失败", null);
                        }
                      }
                     } });
                    } catch (IllegalAccessException e) {
                      e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                      e.printStackTrace();
                    } catch (InvocationTargetException e) {
                      e.printStackTrace();
                      GameCombSDKSub.this.notifyFinished(callbackResult, 32, "支付失败", null);
                    } 
              } else if (SDKHelper.isNetworkAvailable(host)) {
                  if (GameCombSDKSub.this.firstChannelSdk() != null) {
                    try {
                      GameCombSDKSub.this.methodPay.invoke(GameCombSDKSub.this.INSTARRAY.get(0), new Object[] { host, Integer.valueOf(payMoney), productName, orderId, extraData, Integer.valueOf(payMethod), callbackResult });
                    } catch (IllegalAccessException e) {
                      e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                      e.printStackTrace();
                    } catch (InvocationTargetException e) {
                      e.printStackTrace();
                      GameCombSDKSub.this.notifyFinished(callbackResult, 32, "支付失败", null);
                    } 
                  } else {
                    GameCombSDKSub.showInfoToast(host, "请链接网络。。。");
                    GameCombSDKSub.this.notifyFinished(callbackResult, 32, "请链接网络。。。", null);
                  } 
              } else {
                GameCombSDKSub.showInfoToast(host, "请链接网络。。。");
                GameCombSDKSub.this.notifyFinished(callbackResult, 32, "请链接网络。。。", null);
              } 
              GameCombSDKSub.this.methodPay.setAccessible(false);
            }
        });
      }
      // Runs as soon as needLimit returns, which is why each listener re-enables methodPay itself.
      this.methodPay.setAccessible(false);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      notifyFinished(callbackResult, 32, "支付失败", null);
    }
  }
  
  /**
   * Resets all init state, reads the plugin config and starts every init, channel SDKs first and
   * the carrier SDK last. initArrayOk must be reset to 0 before loadPluginConfig, which sets it to
   * -1 only when a channel plugin exists. operatorsLimit is built afterwards because
   * loadPluginConfig may fill mOperatorsLimitData from the config.
   */
  protected void doSubInit(final Activity host, final String gameId, final String channelId, final int orientation, final boolean testMode, final Map<String, String> extraArgs, final com.bw.gamecomb.stub.Callback callback) {
    Log.i("GCSDK", "nto1 doSubInit gameId = " + gameId + " channelId = " + channelId);
    this.INSTARRAY.clear();
    this.channelPluginNames.clear();
    // channelPluginIndex -1 means the selected plugin is not one of the channel plugins held in
    // INSTARRAY.
    this.channelPluginIndex = -1;
    this.initArrayOk = 0;
    this.initPaymentOk = -1;
    this.initArrayAlready = false;
    this.initPaymentAlready = false;
    this.paymentCode = -1;
    this.paymentMessage = null;
    this.paymentData = null;
    loadPluginConfig();
    this.operatorsLimit = new OperatorsLimit(this.mOperatorsLimitData);
    this.methodInit = null;
    try {
      this.methodInit = GameCombSDKBase.class.getDeclaredMethod("doInit", new Class[] { Activity.class, String.class, String.class, Integer.TYPE, Boolean.TYPE, Map.class, com.bw.gamecomb.stub.Callback.class });
      this.methodInit.setAccessible(true);
      this.mPayType = resolvePlugin(host);
      SdkLog.log("mPayType ---->   " + this.mPayType);
      // For a channel plugin this gives null, so no carrier SDK runs and payments rely on
      // INSTARRAY.
      this.selectedSdk = findSdkForPlugin(this.mPayType);
      
      Log.i("GCSDK", "nto1 methodInit.invoke gameId = " + gameId + " channelId = " + channelId);
      
      // Counts only the non-null channel SDKs, because only they are sent an init and can call
      // back.
      this.initArrayLeft = this.INSTARRAY.size() - Collections.frequency(this.INSTARRAY, null);
      for (int i = 0; i < this.INSTARRAY.size(); i++) {
        if (this.INSTARRAY.get(i) != null) {
          this.methodInit.invoke(this.INSTARRAY.get(i), new Object[] { host, gameId, channelId, Integer.valueOf(orientation), Boolean.valueOf(testMode), extraArgs, new com.bw.gamecomb.stub.Callback() {
            public void onFinished(int status, String message, String data) {
              Log.i("GCSDK", "渠道初始化结果, state = " + status + " msg = " + message + " data = " + data);
              // Once one channel SDK has failed the channel side stays failed; it succeeds when the
              // last loaded channel SDK succeeds. So the combined result is reported only once.
              if (GameCombSDKSub.this.initArrayOk == 1 || (status == 0 && --GameCombSDKSub.this.initArrayLeft > 0)) {
                return;
              }
              // For example, with two channel SDKs that both succeed, initArrayLeft starts at 2.
              // The first callback lowers it to 1 and returns; the second lowers it to 0 and
              // reaches this point. If the carrier already succeeded, the caller gets the carrier
              // code and message with this data; if the carrier failed, STATUS_UNKNOWN_ERROR; if
              // it is still pending, the carrier callback reports later.
              if (status == 0) {
                Log.i("GCSDK", "arg0 === Constants.STATUS_OK");
                GameCombSDKSub.this.initArrayOk = 0;
                GameCombSDKSub.this.paymentData = data;
                if (GameCombSDKSub.this.initPaymentOk == 0) {
                  Log.i("GCSDK", "arg0 === Constants.STATUS_OK initPaymentOk == 0");
                  GameCombSDKSub.this.notifyFinished(callback, GameCombSDKSub.this.paymentCode, GameCombSDKSub.this.paymentMessage, GameCombSDKSub.this.paymentData);
                } else if (GameCombSDKSub.this.initPaymentOk == 1) {
                  Log.i("GCSDK", "arg0 === Constants.STATUS_OK initPaymentOk == 1");
                  GameCombSDKSub.this.notifyFinished(callback, Constants.STATUS_UNKNOWN_ERROR, "", null);
                } 
              } else {
                GameCombSDKSub.this.initArrayOk = 1;
                Log.i("GCSDK", "arg0 !== Constants.STATUS_OK");
                // A failed channel side reports at once only when the carrier has already
                // answered. Otherwise the carrier callback later sees initArrayOk 1 and reports
                // the error.
                if (GameCombSDKSub.this.initPaymentOk != -1) {
                  Log.i("GCSDK", "arg0 !== Constants.STATUS_OK initPaymentOk != -1");
                  GameCombSDKSub.this.notifyFinished(callback, Constants.STATUS_UNKNOWN_ERROR, "", null);
                }
                Log.i("GCSDK", "arg0 !== Constants.STATUS_OK initPaymentOk ==!= -1");
              } 
            } 
          } });
        } else {
          // A channel plugin whose class could not be loaded fails the channel side.
          this.initArrayOk = 1;
        }
      } 
      
      this.initArrayAlready = true;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } 
    // The carrier init follows the channel loop, so a channel plugin that failed to load has
    // already set initArrayOk to 1 by the time this callback checks it.
    try {
      if (this.selectedSdk != null) {
        this.methodInit.invoke(this.selectedSdk, new Object[] { host, gameId, channelId, Integer.valueOf(orientation), Boolean.valueOf(testMode), extraArgs, new com.bw.gamecomb.stub.Callback() {
          public void onFinished(int status, String message, String data) {
            Log.i("GCSDK", "运营商初始化结果, state = " + status + " msg = " + message + " data = " + data);
            if (status == 0) {
              Log.i("GCSDK", "arg0 == Constants.STATUS_OK");
              GameCombSDKSub.this.initPaymentOk = 0;
              GameCombSDKSub.this.paymentCode = status;
              GameCombSDKSub.this.paymentMessage = message;
              // Channel data takes precedence over carrier data when both exist.
              if (GameCombSDKSub.this.paymentData == null) {
                GameCombSDKSub.this.paymentData = data;
              }
              // While initArrayOk is still -1 nothing is sent here; the last channel callback
              // sends the combined result.
              if (GameCombSDKSub.this.initArrayOk == 0) {
                Log.i("GCSDK", "arg0 == Constants.STATUS_OK initArrayOk == 0");
                GameCombSDKSub.this.notifyFinished(callback, GameCombSDKSub.this.paymentCode, GameCombSDKSub.this.paymentMessage, GameCombSDKSub.this.paymentData);
              } else if (GameCombSDKSub.this.initArrayOk == 1) {
                Log.i("GCSDK", "arg0 == Constants.STATUS_OK initArrayOk == 1");
                GameCombSDKSub.this.notifyFinished(callback, Constants.STATUS_UNKNOWN_ERROR, "", null);
              } 
            } else {
              Log.i("GCSDK", "arg0 != Constants.STATUS_OK");
              GameCombSDKSub.this.initPaymentOk = 1;
              if (GameCombSDKSub.this.initArrayOk != -1) {
                Log.i("GCSDK", "arg0 != Constants.STATUS_OK initArrayOk != -1");
                GameCombSDKSub.this.notifyFinished(callback, Constants.STATUS_UNKNOWN_ERROR, "", null);
              }
              Log.i("GCSDK", "arg0 != Constants.STATUS_OK initArrayOk == -1");
            } 
          } 
        } });
      } else {
        // Without a carrier SDK, the carrier side counts as succeeded with code 0 and an empty
        // message. For example, with no channel plugins either, initArrayOk is 0 and the caller is
        // told at once: code 0, empty message, null data.
        this.initPaymentOk = 0;
        this.paymentCode = 0;
        this.paymentMessage = "";
        if (this.initArrayOk == 0) {
          Log.i("GCSDK", "arg0 == Constants.STATUS_OK initArrayOk == 0");
          notifyFinished(callback, this.paymentCode, this.paymentMessage, this.paymentData);
        } else if (this.initArrayOk == 1) {
          Log.i("GCSDK", "arg0 == Constants.STATUS_OK initArrayOk == 1");
          notifyFinished(callback, Constants.STATUS_UNKNOWN_ERROR, "", null);
        } 
      } 
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } 
    this.initPaymentAlready = true;
    if (this.initArrayAlready) {
      this.methodInit.setAccessible(false);
    }
    if (this.initPaymentAlready)
      this.methodInit.setAccessible(false);
  }

  /**
   * Sets mOperatorsType whenever SDKHelper.getUUID() is non-null, even when only one plugin is
   * configured, because isChannelPay still reads it. It then returns the single configured plugin,
   * or the operator-specific choice.
   */
  private String resolvePlugin(Activity host)
  {
    String imsi = SDKHelper.getUUID();
    System.out.println("imsi ----->  " + imsi);
    if (imsi != null) {
      this.mOperatorsType = getOperatorType(imsi);
    }
    if ((this.plugins != null) && (this.plugins.length == 1)) {
      return this.plugins[0];
    }
    return selectPluginForOperator();
  }
  
  /**
   * A null operator letter, or any other letter, falls back to plugins[0].
   */
  private String selectPluginForOperator() {
    if (this.mOperatorsType == null)
      return this.plugins[0];
    if (this.mOperatorsType.equals("T"))
      return selectTelecomPlugin();
    if (this.mOperatorsType.equals("M"))
      return selectMobilePlugin();
    if (this.mOperatorsType.equals("U")) {
      return selectUnicomPlugin();
    }
    return this.plugins[0];
  }
  
  /**
   * Priority order: the first pluginOrderT entry that names a configured plugin
   * (case-insensitive), then the first plugin whose lower-cased name contains "aiyouxi", then
   * plugins[0]. Without a pluginOrderT list only the last two steps apply.
   */
  private String selectTelecomPlugin()
  {
    if ((this.pluginOrderT != null) && (this.pluginOrderT.length > 0)) {
      for (int i = 0; i < this.pluginOrderT.length; i++) {
        for (int j = 0; j < this.plugins.length; j++) {
          if (this.pluginOrderT[i].equalsIgnoreCase(this.plugins[j]))
            return this.plugins[j];
        }
      }
      for (int i = 0; i < this.plugins.length; i++) {
        if (this.plugins[i].toLowerCase().contains("aiyouxi"))
          return this.plugins[i];
      }
      return this.plugins[0];
    }
    for (int i = 0; i < this.plugins.length; i++) {
      if (this.plugins[i].toLowerCase().contains("aiyouxi")) {
        return this.plugins[i];
      }
    }
    return this.plugins[0];
  }
  
  /**
   * Same scheme as selectTelecomPlugin, with pluginOrderM and two substring fallbacks, "youxijidi"
   * before "mm". For example, plugins [cA, x_mm, youxijidi_b] with pluginOrderM [x_mm] give x_mm;
   * without pluginOrderM they give youxijidi_b.
   */
  private String selectMobilePlugin() {
    SdkLog.log("移动");
    if ((this.pluginOrderM != null) && (this.pluginOrderM.length > 0)) {
      SdkLog.log("int i = 0; i < pluginOrderM.length; i ++");
      for (int i = 0; i < this.pluginOrderM.length; i++) {
        for (int j = 0; j < this.plugins.length; j++) {
          if (this.pluginOrderM[i].equalsIgnoreCase(this.plugins[j])) {
            return this.plugins[j];
          }
        }
      }
      SdkLog.log("for(int i = 0; i < plugins.length; i++)");
      for (int i = 0; i < this.plugins.length; i++) {
        if (this.plugins[i].toLowerCase().contains("youxijidi"))
          return this.plugins[i];
      }
      SdkLog.log("int i = 0; i < plugins.length; i++");
      for (int i = 0; i < this.plugins.length; i++) {
        if (this.plugins[i].toLowerCase().contains("mm"))
          return this.plugins[i];
      }
      SdkLog.log("plugins[0]");
      return this.plugins[0];
    }
    SdkLog.log("int i = 0; i < plugins.length; i++");
    for (int i = 0; i < this.plugins.length; i++) {
      if (this.plugins[i].toLowerCase().contains("youxijidi")) {
        return this.plugins[i];
      }
    }
    SdkLog.log("int i = 0; i < plugins.length; i++");
    for (int i = 0; i < this.plugins.length; i++) {
      if (this.plugins[i].toLowerCase().contains("mm")) {
        return this.plugins[i];
      }
    }
    return this.plugins[0];
  }
  
  /**
   * Maps the first five characters to an operator letter: 46003, 46005 and 46011 give T; 46000,
   * 46002, 46007 and 46020 give M; 46001 and 46006 give U; anything else gives null. For example,
   * "460011234567890" starts with 46001, so it gives U.
   */
  private String getOperatorType(String imsi)
  {
    String operatorType = null;
    if ((imsi.startsWith("46003")) || (imsi.startsWith("46011")) || (imsi.startsWith("46005"))) {
      operatorType = "T";
    } else if ((imsi.startsWith("46000")) || (imsi.startsWith("46002")) || (imsi.startsWith("46007")) || (imsi.startsWith("46020")))
    {
      operatorType = "M";
    } else if ((imsi.startsWith("46001")) || (imsi.startsWith("46006")))
    {
      operatorType = "U";
    }
    else
    {
      operatorType = null;
    }
    SdkLog.log("mOperatorsType ---->  " + operatorType);
    return operatorType;
  }
  
  /**
   * Same scheme as selectTelecomPlugin, with pluginOrderU and the "woshangdian" substring
   * fallback.
   */
  private String selectUnicomPlugin()
  {
    SdkLog.log("联通");
    if ((this.pluginOrderU != null) && (this.pluginOrderU.length > 0)) {
      for (int i = 0; i < this.pluginOrderU.length; i++) {
        for (int j = 0; j < this.plugins.length; j++) {
          if (this.pluginOrderU[i].equalsIgnoreCase(this.plugins[j]))
            return this.plugins[j];
        } 
      }
      for (int i = 0; i < this.plugins.length; i++) {
        if (this.plugins[i].toLowerCase().contains("woshangdian"))
          return this.plugins[i];
      }
      return this.plugins[0];
    }
    for (int i = 0; i < this.plugins.length; i++) {
      if (this.plugins[i].toLowerCase().contains("woshangdian")) {
        return this.plugins[i];
      }
    }
    return this.plugins[0];
  }
  
  /**
   * Returns true to send the payment through the channel SDK. With no operator letter, the result
   * is true when INSTARRAY has entries and false otherwise. For M, U and T the province comes from
   * the ICCID through a different ProvinceCodes lookup per operator, and the result is false when
   * PaymentTypesInfo.getCarrierOperatorFirst holds for that province and product.
   */
  private boolean isChannelPay(String productName, String mOperatorsType)
  {
    boolean isChannel = true;
    if ((mOperatorsType == null) && (this.INSTARRAY.size() > 0)) {
      return isChannel;
    }
    if ((mOperatorsType != null) && (mOperatorsType.equals("M"))) {
      String province = ProvinceCodes.getProvinceByIdCode(SDKHelper.getICCID());
      if (PaymentTypesInfo.getCarrierOperatorFirst(province, productName, mOperatorsType))
        isChannel = false;
      else {
        isChannel = true;
      }
    } else if ((mOperatorsType != null) && (mOperatorsType.equals("U"))) {
      String province = ProvinceCodes.getProvinceByAltCode(SDKHelper.getICCID());
      if (PaymentTypesInfo.getCarrierOperatorFirst(province, productName, mOperatorsType))
        isChannel = false;
      else
        isChannel = true;
    }
    else if ((mOperatorsType != null) && (mOperatorsType.equals("T"))) {
      String province = ProvinceCodes.getProvinceByAreaCode(SDKHelper.getICCID());
      if (PaymentTypesInfo.getCarrierOperatorFirst(province, productName, mOperatorsType))
        isChannel = false;
      else
        isChannel = true;
    }
    else {
      isChannel = false;
    }
    return isChannel;
  }
  
  /**
   * Parses SdkConfig.args_json. Channel plugins are collected while the list is read, before
   * "channelFirst" and "operatorsLimit" are read. So if either key is needed but missing,
   * getString throws, INSTARRAY stays filled, toMap and initMobileOrder are skipped, and the
   * method returns false. With no "plugins" key, plugins keeps its previous value.
   */
  private boolean loadPluginConfig()
  {
    try {
      JSONObject json = new JSONObject(SdkConfig.args_json);
      if (json.has("plugins")) {
        JSONArray plugins_json = json.getJSONArray("plugins");
        this.plugins = new String[plugins_json.length()];
        for (int i = 0; i < plugins_json.length(); i++) {
          this.plugins[i] = plugins_json.getString(i);
          // Names starting with "c" (any case) are channel plugins. Each one is instantiated up
          // front and marked pending (initArrayOk -1). A plugin whose class cannot be loaded still
          // adds a null entry, which doSubInit counts as a failed channel init. Every loop over
          // INSTARRAY therefore skips nulls.
          if(this.plugins[i].toLowerCase().startsWith("c")) {
            this.INSTARRAY.add(loadSubSdk(this.plugins[i]));
            this.channelPluginNames.add(this.plugins[i].toLowerCase());
            initArrayOk = -1;
          }
        }
      }
      if (TextUtils.isEmpty(this.mPaymentTypesInfoJsonstr)) {
        this.mPaymentTypesInfoJsonstr = json.getString("channelFirst");
      }
      // Loaded before initMobileOrder, because its isMMFirst check queries PaymentTypesInfo.
      PaymentTypesInfo.toMap(this.mPaymentTypesInfoJsonstr);
      if (TextUtils.isEmpty(this.mOperatorsLimitData)) {
        this.mOperatorsLimitData = json.getString("operatorsLimit");
      }
      initMobileOrder();
      return true;
    } catch (JSONException e) {}
    return false;
  }
  
  private GameCombSDKBase findSdkForPlugin(String pluginName)
  {
    this.channelPluginIndex = -1;
    GameCombSDKBase sdk = null;
    // A channel plugin that is already in channelPluginNames is not loaded twice and no payment SDK
    // is returned for it. The result is null and channelPluginIndex points at its slot. Any other
    // name gets a fresh instance.
    if ((pluginName.startsWith("C")) || (pluginName.startsWith("c"))) {
      // If a name appears twice, the last matching index wins.
      for (int i = 0; i < this.channelPluginNames.size(); i++) {
        if (this.channelPluginNames.get(i).toLowerCase().equals(pluginName.toLowerCase()))
          this.channelPluginIndex = i;
      }
    }
    if (this.channelPluginIndex == -1)
    {
      sdk = loadSubSdk(pluginName);
    }
    return sdk;
  }
  
  /** The first channel SDK; null when no channel plugin is configured or its class did not load. */
  private GameCombSDKBase firstChannelSdk()
  {
    return this.INSTARRAY.isEmpty() ? null : this.INSTARRAY.get(0);
  }
  
  /**
   * Builds the class name from the lower-cased plugin name, so "CFoo" becomes
   * com.bw.gamecomb.cfoo.GameCombSDKSub. The class needs an accessible no-argument constructor; a
   * missing class or a failed instantiation is printed and yields null.
   */
  private GameCombSDKBase loadSubSdk(String pluginName)
  {
    GameCombSDKBase sdk = null;
    try {
      String subsdkClassName = "com.bw.gamecomb." + pluginName.toLowerCase() + ".GameCombSDKSub";
      if (subsdkClassName != null) {
        Log.i("GCSDK", "Will load " + subsdkClassName);
        Class subclazz = Class.forName(subsdkClassName);
        sdk = (GameCombSDKBase)subclazz.newInstance();
      } else {
        sdk = null;
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
    return sdk;
  }
  
  /**
   * Sets pluginOrderM to the first plugin whose name contains "mm" when isMMFirst holds, otherwise
   * to the first one containing "youxijidi". If no plugin matches, pluginOrderM keeps its previous
   * value.
   */
  private void initMobileOrder()
  {
    boolean isMM = isMMFirst();
    if (isMM) {
      for (int i = 0; i < this.plugins.length; i++) {
        if (this.plugins[i].toLowerCase().contains("mm")) {
          this.pluginOrderM = new String[1];
          this.pluginOrderM[0] = this.plugins[i];
          return;
        }
      }
    }
    else {
      for (int i = 0; i < this.plugins.length; i++) {
        if (this.plugins[i].toLowerCase().contains("youxijidi"))
        {
          this.pluginOrderM = new String[1];
          this.pluginOrderM[0] = this.plugins[i];
          return;
        }
      }
    }
  }
  
  /**
   * Only an ICCID longer than 10 characters is looked up. Shorter ones give false, which makes
   * initMobileOrder prefer the "youxijidi" plugin.
   */
  private boolean isMMFirst() {
    boolean isMMFirst = false;
    if (SDKHelper.getICCID().length() > 10) {
      String province = ProvinceCodes.getProvinceByIdCode(SDKHelper.getICCID());
      isMMFirst = PaymentTypesInfo.getMMFirst(province);
    }
    return isMMFirst;
  }
  
  /**
   * Uses the static toast geometry set by doInit, and the layout must provide the four ids looked
   * up below. The image gets a drawable only for the two exact strings compared; any other message
   * keeps the layout's default image.
   */
  public static void showInfoToast(Activity host, String showString) {
    LayoutInflater inflater = host.getLayoutInflater();
    LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(toastWidth, toastHeight);
    View layout = inflater.inflate(BwR.layout.bw_toastshow, (ViewGroup)host.findViewById(BwR.id.bw_logintoastlayout));
    LinearLayout mLinearLayout = (LinearLayout)layout.findViewById(BwR.id.bw_loginlinearlayout);
    mLinearLayout.setLayoutParams(tParams);
    TextView text = (TextView)layout.findViewById(BwR.id.bw_logintoasttext);
    ImageView image = (ImageView)layout.findViewById(BwR.id.pay_image);
    if ("支付成功".equals(showString)) {
      image.setBackgroundResource(BwR.drawable.pay_ok);
    }
    if ("支付失败".equals(showString)) {
      image.setBackgroundResource(BwR.drawable.pay_fail);
    }
    text.setText(showString);
    Toast toast = new Toast(host.getApplicationContext());
    // The toast sits at the top centre, offset down by toastTop, and stays up long.
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toastTop);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    toast.show();
  }
  
  /**
   * These getters return the arrays themselves, not copies, so callers share them with the plugin
   * selectors.
   */
  public String[] getPluginOrderM()
  {
    return this.pluginOrderM;
  }
  
  public String[] getPluginOrderT()
  {
    return this.pluginOrderT;
  }
  
  public String[] getPluginOrderU()
  {
    return this.pluginOrderU;
  }
  
  public String[] getPlugins()
  {
    return this.plugins;
  }
}
