/*
 * Stand-in for the channel pay SDK's pay screen (com.dorrevik.pay.PayView, a Fragment in
 * PayActivity). It shows one plain button per channel that the pay processor serves; a tap makes
 * a processor for the order and starts that channel. It holds the progress dialog the processor
 * shows while it asks the server, hands the payment apps' results to the processor, and
 * finishPay closes the screen.
 */
package com.dorrevik.pay;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrevik.data.to.PayChannelTo;
import com.dorrevik.data.to.PayTo;
import com.google.gson.Gson;

public class PayView extends Fragment {
    private static final String[] CHANNELS = { "SMS", "Alipay", "Alipay agreement: sign", "Alipay agreement: pay",
            "UnionPay", "NFC", "WeChat wallet" };
    private static final int[] CHANNEL_IDS = { PayProcessor.PAY_TYPE_SMS, PayProcessor.PAY_TYPE_ALIPAY,
            PayProcessor.PAY_TYPE_ALIPAY, PayProcessor.PAY_TYPE_ALIPAY, PayProcessor.PAY_TYPE_UNIONPAY,
            PayProcessor.PAY_TYPE_NFC, PayProcessor.PAY_TYPE_WXQT };

    PayTo m_payTo;
    private PayProcessor m_processor;
    private ProgressDialog m_progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_payTo = new Gson().fromJson(getActivity().getIntent().getStringExtra(PayActivity.EXTRA_PAY_TO), PayTo.class);
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < CHANNELS.length; i++) {
            final int channel = i;
            Button button = new Button(getActivity());
            button.setText(CHANNELS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay(channel);
                }
            });
            buttons.addView(button);
        }
        return buttons;
    }

    /** Pays the order through CHANNELS[channel]. */
    private void pay(int channel) {
        PayChannelTo channelTo = new PayChannelTo();
        channelTo.setId(String.valueOf(CHANNEL_IDS[channel]));
        m_processor = new PayProcessor(this, m_payTo);
        switch (channel) {
        case 0: m_processor.startSmsPay(channelTo); break;
        case 1: m_processor.startAlipayPay(channelTo); break;
        case 2: m_processor.startAlipaySign(channelTo); break;
        case 3: m_processor.startAlipayAgreement(channelTo); break;
        case 4: m_processor.startUnionPayRequest(channelTo); break;
        case 5: m_processor.startNfcPay(channelTo); break;
        default: m_processor.startWxqtPay(channelTo); break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_processor.handlePayResult(requestCode, data);
    }

    public void showProgress(String message, boolean cancelable) {
        hideProgress();
        m_progress = ProgressDialog.show(getActivity(), null, message, true, cancelable);
    }

    public void hideProgress() {
        if (m_progress != null) {
            m_progress.dismiss();
            m_progress = null;
        }
    }

    public void finishPay() {
        hideProgress();
        getActivity().finish();
    }
}
