/*
 * Base activity that declares the static JNI entry points for lifecycle, touch and surface events,
 * and loads the native libraries that implement them when the class is initialized.
 */
package com.gs.android;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import java.io.FileDescriptor;

public class NativeCallbacksActivity extends Activity
{
		protected static native void responseResource(FileDescriptor fd, long offset, String id);
		
	    protected static native void initJNI(String pathToInternalDir, AssetManager am);

	    protected static native void nativeOnCreate();
	    protected static native void nativeOnDestroy();
	    protected static native void nativeOnPause();
	    protected static native void nativeOnResume();
	    protected static native void nativeOnStart();
	    protected static native void nativeOnStop();

	    protected static native void nativeOnTouch(float x, float y, int action, int id);

	    protected static native void nativeSurfaceChanged(Surface surface, int width, int height);
	    protected static native void nativeSurfaceCreated(Surface surface);
	    protected static native void nativeSurfaceDestroyed(Surface surface);

	    static {
			// The static block runs before any subclass can call these methods; fmodex is loaded
			// before NI.
			System.loadLibrary("fmodex");
	    	System.loadLibrary("NI");
	    }
	
}
