/*
 * Stand-in for the channel pay SDK's pay screen activity: it holds the pay screen (PayView) for
 * the order that Dorrevik.pay hands it, and the payment apps answer to it: their results go to
 * the screen's processor. Leaving it with Back without paying reports payFailed to the game.
 */
package com.dorrevik.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrevik.ConstantsListener;

public class PayActivity extends Activity {
    public static final String EXTRA_PAY_TO = "payTo";

    private PayView m_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_view = (PayView) getFragmentManager().findFragmentByTag("pay");
        if (m_view == null) {
            m_view = new PayView();
            getFragmentManager().beginTransaction().add(android.R.id.content, m_view, "pay").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_view.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ConstantsListener.resultListener.payFailed(m_view.m_payTo, "cancel");
        finish();
    }
}
