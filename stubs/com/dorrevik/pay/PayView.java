/*
 * Stand-in for the channel pay SDK's pay screen (com.dorrevik.pay.PayView, a Fragment). It holds the
 * progress dialog the processor shows while it asks the server; finishPay closes the screen.
 */
package com.dorrevik.pay;

import android.app.Fragment;
import android.app.ProgressDialog;

public class PayView extends Fragment {
    private ProgressDialog m_progress;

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
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
