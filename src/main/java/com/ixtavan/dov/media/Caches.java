/*
 * Process-wide holder for the app files directory path; getCaches lazily creates the single
 * instance under the class lock, and the path stays null until setAppPath runs.
 */
package com.ixtavan.dov.media;

public class Caches {
    private static Caches mCahces;
    private String mAppPath;
    public static synchronized Caches getCaches(){
        if(mCahces != null){
            return mCahces;
        }else{
            mCahces = new Caches();
        }
        return mCahces;
    }

    private Caches() {
    }

    /**
     * app files dir
     */
    public void setAppPath(String appPath) {
        this.mAppPath = appPath;
    }

    /**
     * app files dir
     */
    public String getAppFileDirPath() {
        return mAppPath;
    }
}
