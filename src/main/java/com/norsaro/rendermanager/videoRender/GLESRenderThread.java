/*
 * Runs an OpenGL ES 2 render loop on its own Looper thread and draws into a SurfaceTexture through
 * EGL. The public methods are called from other threads and only post messages to mHandler. The
 * handler then runs onInit, onDrawFrame, onUnInit and the other handlers on this thread, so EGL
 * state is touched only here. SurfaceTextureChange blocks its caller until run() has created the
 * handler. The other public methods simply return while mHandler is still null. mInited gates
 * drawing and makes context teardown a no-op once it has run.
 */
package com.norsaro.rendermanager.videoRender;

import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.minotec.Logger;

class GLESRenderThread extends Thread {
	private static final String TAG = "GLESRenderThread: ";

	final private static int INIT_OPENGLES_CONTENT = 1;
	final private static int DRAW_FRAME = 2;
	/**
	 * Tears down EGL and stops the looper, so any message posted after it is never handled.
	 */
	final private static int DESTORY_ANDQUIT = 3;
	final private static int UNINIT_OPENGLES_CONTENT = 4;
	final private static int SURFACETEXTURE_CHANGED = 5;
	final private static int SURFACETEXTURESIZE_CHANGED = 6;

	private EGL10 mEgl;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098; // missing in EGL10
	private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
	private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
	private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;

	private IGLESRender mRenderer = null;
	private boolean mInited = false;

	/**
	 * Written on the render thread in run() and read from caller threads; null until run() creates
	 * it and null again after onDestory.
	 */
	public Handler mHandler = null;

	private SurfaceTexture mSurfaceTexture;
	/**
	 * Starts with zero permits; run() adds one after the handler exists, and each caller of
	 * SurfaceTextureChange takes it and puts it back.
	 */
	private Semaphore signal;
	private int mRendererMode = 1;

	public GLESRenderThread(SurfaceTexture surfaceTexture, IGLESRender renderer) {
		mSurfaceTexture = surfaceTexture;
		mRenderer = renderer;
		signal = new Semaphore(0);
	}

	@Override
	public void run() {
		// Looper.prepare must come before a Handler can be bound to this thread's looper.
		Looper.prepare();
		Logger.LogE(TAG + " start new handler " + hashCode());
		mHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

					case INIT_OPENGLES_CONTENT:
						onInit();
						break;
					case UNINIT_OPENGLES_CONTENT:
						onUnInit();
						break;
					case DESTORY_ANDQUIT:
						onDestory();
						break;
					case DRAW_FRAME:
						onDrawFrame();
						break;
					case SURFACETEXTURE_CHANGED:
						onSurfaceTextureChange((SurfaceTexture) msg.obj, msg.arg1, msg.arg2);
						break;
					case SURFACETEXTURESIZE_CHANGED:
						onSurfaceTextureSizeChanged((SurfaceTexture) msg.obj, msg.arg1, msg.arg2);
						break;
				}
			}
		};
		// lets SurfaceTextureChange proceed once the handler exists
		signal.release();
		Logger.LogE(TAG + " end new handler " + hashCode());
		// Blocks here handling messages until onDestory quits the looper.
		Looper.loop();
	}

	private void onInit() {
		InitGLESContext();

		if (mRenderer != null) {
			mRenderer.onSurfaceCreated();
		}

		// Set only after the renderer's onSurfaceCreated, so onDrawFrame never draws before the
		// renderer is set up.
		mInited = true;
	}

	private void onUnInit() {
		Logger.LogE(TAG + "onUnInit " + hashCode());
		// Runs while mInited is still true, because destoryGLESContext skips everything when it is
		// false.
		destoryGLESContext();

		if (mSurfaceTexture != null) {
			// After this, a later Init has no texture to bind unless SurfaceTextureChange supplies
			// a new one.
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}

		mInited = false;
	}

	private void onDrawFrame() {
		if (!mInited) {
			return;
		}

		if (mRenderer != null && mEgl != null) {
			int[] w = new int[1];
			int[] h = new int[1];
			// The size is read on every frame, so the renderer sees the surface's current size
			// even if no size message arrived.
			mEgl.eglQuerySurface(mEglDisplay, mEglSurface, EGL10.EGL_WIDTH, w);
			mEgl.eglQuerySurface(mEglDisplay, mEglSurface, EGL10.EGL_HEIGHT, h);
			mRenderer.onSurfaceChanged(w[0], h[0]);
			mRenderer.onDrawFrame();

			// Presents the finished frame to the SurfaceTexture.
			mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
		}
	}

	private void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		Logger.LogE(TAG + "onSurfaceTextureSizeChanged " + hashCode());
		// Ignores size changes that belong to a texture other than the one currently held.
		if (mHandler == null || mSurfaceTexture != surfaceTexture) return;

		if (mRenderer != null) {
			mRenderer.onSurfaceChanged(width, height);
		}
	}

	private void onSurfaceTextureChange(SurfaceTexture surfaceTexture, int width, int height) {
		Logger.LogE(TAG + "onSurfaceTextureChange " + hashCode());
		if (mHandler == null) return;

		// Only swaps the stored texture; the existing EGL surface stays bound, and the new texture
		// is used at the next InitGLESContext.
		this.mSurfaceTexture = surfaceTexture;

		if (mRenderer != null) {
			mRenderer.onSurfaceChanged(width, height);
		}
	}

	private void onDestory() {
		destoryGLESContext();
		// Quitting makes Looper.loop return, which ends run() and the thread.
		Looper.myLooper().quit();
		mHandler = null;
	}

	private void InitGLESContext() {
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException("eglGetdisplay failed : " +
					GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}

		int[] version = new int[2];
		if (!mEgl.eglInitialize(mEglDisplay, version)) {
			throw new RuntimeException("eglInitialize failed : " +
					GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}

		// Key/value pairs ending in EGL_NONE: 8 bits per RGBA channel (32 in total), ES 2
		// renderable, window surface.
		int[] configAttributes = {
				EGL10.EGL_BUFFER_SIZE, 32,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
				EGL10.EGL_NONE
		};
		int[] configNum = new int[1];
		EGLConfig[] configs = new EGLConfig[1];

		// Asks for at most one config, and configs[0] is used below as the chosen one.
		if (!mEgl.eglChooseConfig(mEglDisplay, configAttributes, configs, 1, configNum)) {
			throw new RuntimeException("eglChooseConfig failed : " +
					GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}

		// Requests an ES 2 context, matching the renderable bit chosen above.
		int[] contextAttr = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
		mEglContext = mEgl.eglCreateContext(mEglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, contextAttr);

		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, configs[0], mSurfaceTexture, null);
		// A single check covers both context and surface creation; a bad native window gets its
		// own message.
		if (mEglSurface == EGL10.EGL_NO_SURFACE || mEglContext == EGL10.EGL_NO_CONTEXT) {
			int error = mEgl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
				throw new RuntimeException(
						"eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. " + hashCode());
			}
			throw new RuntimeException("eglCreateWindowSurface failed : " +
					GLUtils.getEGLErrorString(error) + " id:" + hashCode());
		}

		if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
			throw new RuntimeException("eglMakeCurrent failed : " +
					GLUtils.getEGLErrorString(mEgl.eglGetError()) + " id:" + hashCode());
		}
	}

	private void destoryGLESContext() {
		// Makes teardown run once, so UnInit followed by Destroy does not destroy the same context
		// twice.
		if (!mInited) {
			return;
		}
		Logger.LogE(TAG + "destoryGLESContext " + hashCode());

		if (mRenderer != null) {
			mRenderer.onDestorySurface();
		}

		// Unbinds the context from the thread before the context and surface are destroyed.
		mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
		mEgl.eglDestroyContext(mEglDisplay, mEglContext);

		mEgl.eglDestroySurface(mEglDisplay, mEglSurface);

		if (null != mEglDisplay) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}
		mEglContext = EGL10.EGL_NO_CONTEXT;
		mEglSurface = EGL10.EGL_NO_SURFACE;
		mEgl = null;
		mInited = false;
	}

	public void SurfaceTextureChange(SurfaceTexture surfaceTexture, int width, int height) {
		// wait until run() has created the handler
		try {
			// Blocks until run() has released the permit; the finally block returns it so later
			// calls do not block.
			signal.acquire();
		} catch (Exception e) {
			Logger.LogE(TAG + "signal acquire exception:  " + e.getMessage());
		} finally {
			signal.release();
		}
		Logger.LogE(TAG + "SurfaceTextureChange " + hashCode());


		// Still null here if the thread has since been destroyed.
		if (mHandler == null) return;

		Message msg = Message.obtain();
		msg.what = SURFACETEXTURE_CHANGED;
		msg.arg1 = width;
		msg.arg2 = height;
		msg.obj = surfaceTexture;
		mHandler.sendMessage(msg);
	}

	public void SurfaceTextureSizeChange(SurfaceTexture surfaceTexture, int width, int height) {

		if (mHandler == null) return;

		Message msg = Message.obtain();
		msg.what = SURFACETEXTURESIZE_CHANGED;
		msg.arg1 = width;
		msg.arg2 = height;
		msg.obj = surfaceTexture;
		mHandler.sendMessage(msg);
	}

	public void setRenderMode(int mode) {
		mRendererMode = mode;
	}

	public void requestRender() {
		if (mHandler == null) return;

		// Drops any pending draw so requests coalesce; three calls before the thread wakes give
		// one frame.
		mHandler.removeMessages(DRAW_FRAME);

		Message msg = Message.obtain();
		msg.what = DRAW_FRAME;
		mHandler.sendMessage(msg);
	}

	/**
	 * Context creation runs later on the render thread; a call made before run() creates the
	 * handler is silently dropped.
	 */
	public void Init() {
		Logger.LogE(TAG + "Init" + hashCode());

		if (mHandler == null) return;

		Message msg = Message.obtain();
		msg.what = INIT_OPENGLES_CONTENT;
		mHandler.sendMessage(msg);
		Logger.LogE(TAG + "Init end " + hashCode());
	}

	public void UnInit() {
		Logger.LogE(TAG + "UnInit " + hashCode());

		if (mHandler == null) return;

		Message msg = Message.obtain();
		msg.what = UNINIT_OPENGLES_CONTENT;
		mHandler.sendMessage(msg);
		Logger.LogE(TAG + "UnInit end" + hashCode());
	}

	/**
	 * Teardown and quit happen on the render thread after any messages already queued.
	 */
	public void Destroy() {
		Logger.LogE(TAG + "Destroy " + hashCode());
		if (mHandler == null) return;

		Message msg = Message.obtain();
		msg.what = DESTORY_ANDQUIT;
		mHandler.sendMessage(msg);
	}
}
