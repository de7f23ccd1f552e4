package com.valravia.weishi;

import java.io.File;

import com.valravia.weishi.utils.DeployUtil;

/**
 * The App as the test host starts it. Two things a device does before App.onCreate are done here:
 * the package manager sets the folder of the app's native libraries (SoLoader reads it; here the
 * folder that the tests load the native stand-ins from), and the stored deploy setting, here the
 * Test type ("DEBUG"), whose hosts are on this machine (AppConstants). The crash reporter that
 * App starts ends the process after an uncaught exception on any thread, as on a device; the test
 * JVM runs every later test in that process, so the JVM's own handler is put back afterwards.
 */
public class TestHostApp extends App {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.library.path")).getAbsolutePath();
        DeployUtil.setDeployType(this, AppConstants.DeployType.Test);
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }
}
