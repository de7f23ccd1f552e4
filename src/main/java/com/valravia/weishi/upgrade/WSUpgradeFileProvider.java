/*
 * An empty FileProvider subclass that the upgrade code uses to build content URIs for the
 * downloaded APK.
 */
package com.valravia.weishi.upgrade;

import androidx.core.content.FileProvider;

public class WSUpgradeFileProvider extends FileProvider {
}
