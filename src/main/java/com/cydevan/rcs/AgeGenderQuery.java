/*
 * Shows an age and gender prompt for native code that holds a handle. Every public setter posts
 * its work to the UI thread and does nothing once the view is gone. The constructor posts
 * createView the same way, so setters called after it run after the view exists. When the user
 * cancels or completes, the view is removed first and the result is then posted to the GL thread
 * with the stored handle.
 */
package com.cydevan.rcs;

import android.util.Log;
import android.widget.RelativeLayout;

import com.cydevan.fusion.Globals;

public class AgeGenderQuery {
    
    private static final String TAG = "AgeGenderQuery";
    private static final boolean VERBOSE_LOGGING = true;

    /**
     * Opaque value from the native side, passed unchanged to both native callbacks so that side
     * can tell which query answered.
     */
    private long m_handle = 0;

    /**
     * Null before createView has run and after removeView, which is why each posted setter checks
     * it first.
     */
    private AgeGenderQueryUI m_ageGenderQueryUI = null;
    
    /**
     * The view is not built here but posted to the UI thread, so this constructor may be called
     * from another thread.
     */
    public AgeGenderQuery (long handle) {
        
        m_handle = handle;
        
        // Setup on UI thread:
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() { createView(); } });
    }
    
    /**
     * Does nothing if the view was already removed by a cancel or completion.
     */
    public void show () {
        
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
            if(m_ageGenderQueryUI != null)
                m_ageGenderQueryUI.show();
        }});
    }
    
    public void setCancellable (final boolean cancellable) {
        
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
            if(m_ageGenderQueryUI != null)
                m_ageGenderQueryUI.setCancellable(cancellable);
        }});
    }

    public void setTitleText (final String text) {
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
            if(m_ageGenderQueryUI != null)
                m_ageGenderQueryUI.setTitleText(text);
        }});
    }
    
    public void setTextColor (final int r, final int g, final int b, final int a) {
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
            if(m_ageGenderQueryUI != null)
                m_ageGenderQueryUI.setTextColor(r, g, b, a);
        }});
    }
    
    public void setButtonTextColor (final int r, final int g, final int b, final int a) {
        
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
            if(m_ageGenderQueryUI != null)
                m_ageGenderQueryUI.setButtonTextColor(r, g, b, a);
        }});
    }
    
    public void setHighlightColor (final int r, final int g, final int b, final int a) {
        
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
            if(m_ageGenderQueryUI != null)
                m_ageGenderQueryUI.setHighlightColor(r, g, b, a);
        }});
    }
    
    public void setRequiresGender (final boolean requiresGender) {
        
        Globals.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
            if(m_ageGenderQueryUI != null)
                m_ageGenderQueryUI.setRequiresGender(requiresGender);
        }});
    }
    
    /**
     * Clears the field after detaching, so a second call does nothing.
     */
    public void removeView () {
        // Call on UI thread:
        if(m_ageGenderQueryUI != null)
        {
            Globals.getRootViewGroup().removeView(m_ageGenderQueryUI);
            m_ageGenderQueryUI = null;
        }
    }
    
    /**
     * Builds the view only if none exists, so repeated calls leave a single view attached to the
     * root group. It fills the parent in both directions and is centred.
     */
    public void createView () {
        // Call on UI thread:
        if(m_ageGenderQueryUI == null)
        {
            m_ageGenderQueryUI = new AgeGenderQueryUI(Globals.getActivity());
            
            RelativeLayout.LayoutParams ageGenderQueryUIlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            m_ageGenderQueryUI.setHandle(this);
            ageGenderQueryUIlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            Globals.getRootViewGroup().addView(m_ageGenderQueryUI, ageGenderQueryUIlp);
            
        }
    }
    
    /**
     * Removes the view before notifying native code, and the notification is posted to the GL
     * thread rather than called directly.
     */
    public void onCancel () {
        removeView();
        Globals.runOnGLThread(new Runnable() { @Override public void run() { onNativeCancel(m_handle); } });
    }
    
    /**
     * Age, date of birth and gender are captured as finals and forwarded unchanged with the handle
     * on the GL thread.
     */
    public void onCompleted (final int age, final String dateOfBirth, final String gender) {
        removeView();
        Globals.runOnGLThread(new Runnable() { @Override public void run() { onNativeCompleted(m_handle, age, dateOfBirth, gender); } });
    }
    
    /**
     * Only logs when verbose logging is on; it neither removes the view nor clears the handle.
     */
    public void destroy() {
        if (VERBOSE_LOGGING) Log.d(TAG, "destroy()");
    }
    
    // java -> c++ callbacks
    private native void onNativeCancel (long handle);
    private native void onNativeCompleted (long handle, int age, String dateOfBirth, String gender);
    
}
