/*
 * Initializes the dcLoader payment SDK when the application is created, before GameCombSDKSub can
 * pay. The listener passed here does nothing, because each pay call supplies its own.
 */
package com.bw.gamecomb.suwwoshangdian;

import android.content.Context;

import com.bw.gamecomb.stub.ctx.GamecombApplication;
import com.unicom.dcLoader.Utils;

public class GamecombApplicationSub extends GamecombApplication {

    @Override
    public void initInOnCreate(Context context) {
        Utils.getInstances().initSDK(context,  new Utils.UnipayPayResultListener() {
            //支付回调接口
            @Override
            public void PayResult(String paycode, int i, int j, String msg) {
              
            }
          });
    }

}
