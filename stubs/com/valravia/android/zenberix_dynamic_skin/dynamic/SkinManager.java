// Stand-in for the dynamic skin library (com.valravia.android.zenberix_dynamic_skin), not in the sources: loads a skin
// resource package and takes colours, drawables and assets from it, falling back to the app's.
package com.valravia.android.zenberix_dynamic_skin.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dynamic skin: a skin is a resource package (an APK file, e.g. "weishi.sk") kept in the app's
 * files folder or shipped in its assets. Once one is loaded, colours, drawables and assets are
 * taken from it where it has a resource of the same type and name, and from the app otherwise.
 * Activities that are attached are recreated when a skin has been loaded, so they show it.
 */
public class SkinManager {
    private static final SkinManager instance = new SkinManager();

    private Context context;
    private Resources skinResources;
    private String skinPackageName;
    private final List<Activity> attachedActivities = new ArrayList<>();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void attach(Activity activity) {
        if (!attachedActivities.contains(activity)) {
            attachedActivities.add(activity);
        }
    }

    public void detach(Activity activity) {
        attachedActivities.remove(activity);
    }

    /**
     * Loads the skin file of this name: from the files folder, or first copied there from the
     * assets. On failure the skin in use stays.
     */
    public void load(String skinName, ILoaderListener listener) {
        listener.onSkinLoadStart();
        try {
            File skinFile = new File(context.getFilesDir(), skinName);
            if (!skinFile.exists()) {
                copyFromAssets(skinName, skinFile);
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(skinFile.getAbsolutePath(), 0);
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                listener.onSkinLoadFailed("not a skin package: " + skinName);
                return;
            }
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            applicationInfo.sourceDir = skinFile.getAbsolutePath();
            applicationInfo.publicSourceDir = skinFile.getAbsolutePath();
            skinResources = packageManager.getResourcesForApplication(applicationInfo);
            skinPackageName = packageInfo.packageName;
        } catch (Exception e) {
            listener.onSkinLoadFailed(String.valueOf(e.getMessage()));
            return;
        }
        for (Activity activity : new ArrayList<>(attachedActivities)) {
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        }
        listener.onSkinLoadComplete();
    }

    private void copyFromAssets(String skinName, File skinFile) throws IOException {
        InputStream in;
        try {
            in = context.getAssets().open(skinName);
        } catch (IOException e) {
            throw new FileNotFoundException("no skin " + skinName);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(skinFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * The id of the skin's resource with the type and name of this app resource, or 0.
     */
    private int getSkinId(int resId) {
        if (skinResources == null) {
            return 0;
        }
        Resources resources = context.getResources();
        return skinResources.getIdentifier(resources.getResourceEntryName(resId),
                resources.getResourceTypeName(resId), skinPackageName);
    }

    public int getColor(int resId) {
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            return skinResources.getColor(skinId);
        }
        return context.getResources().getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            return skinResources.getDrawable(skinId);
        }
        return context.getResources().getDrawable(resId);
    }

    /**
     * Null when neither the skin nor the app has the asset.
     */
    public InputStream getAssetsInputStream(String path) {
        if (skinResources != null) {
            try {
                return skinResources.getAssets().open(path);
            } catch (IOException e) {
                // not in the skin: the app's own asset is used
            }
        }
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }
}
