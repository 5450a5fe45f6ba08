/*
 * Picks an EGL configuration by trying four requirement sets in order of preference: depth at
 * least 24 with no stencil, depth at least 24 with any stencil, then the same two with depth at
 * least 16. Each set also needs at least 8 red bits. The first listed configuration that meets a
 * set wins, and null is returned if none does.
 */
package com.talnelix;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig conf;
		if((conf = getConfigFor(egl, display, 24, 8, 0)) != null)
			return conf;
		if((conf = getConfigFor(egl, display, 24, 8, -1)) != null)
			return conf;
		if((conf = getConfigFor(egl, display, 16, 8, 0)) != null)
			return conf;
		if((conf = getConfigFor(egl, display, 16, 8, -1)) != null)
			return conf;
		return null;
	}

	private EGLConfig getConfigFor(EGL10 egl, EGLDisplay display, int depthSize, int colorSize, int stencilSize) {
		int[] num_conf = new int[1];
		// The first call only counts the configurations; the second fills an array of that size.
		egl.eglGetConfigs(display, null, 0, num_conf);
		
		int configurations = num_conf[0];
		EGLConfig[] conf = new EGLConfig[configurations];
		egl.eglGetConfigs(display, conf, configurations, num_conf);
		
		for(int i = 0; i < configurations; i++) {
			int[] depth = new int[1];
			int[] color = new int[1];
			int[] stencil = new int[1];
			egl.eglGetConfigAttrib(display, conf[i], EGL10.EGL_DEPTH_SIZE, depth);
			// Only the red channel size is compared as the colour requirement.
			egl.eglGetConfigAttrib(display, conf[i], EGL10.EGL_RED_SIZE, color);
			egl.eglGetConfigAttrib(display, conf[i], EGL10.EGL_STENCIL_SIZE, stencil);
			// A value of -1 accepts any stencil size; otherwise the size must match exactly, so 0
			// excludes stencil buffers.
			if(stencilSize == -1) {
				if(depth[0] >= depthSize && color[0] >= colorSize) 
					return conf[i];
			} else {
				if(depth[0] >= depthSize && color[0] >= colorSize && stencil[0] == stencilSize) 
					return conf[i];
			}
		}
		
		return null;
	}
}
