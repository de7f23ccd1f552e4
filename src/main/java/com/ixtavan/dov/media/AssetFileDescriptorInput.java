/*
 * Wraps an AssetFileDescriptor as a FileDescriptorInput by handing its file descriptor to the
 * parent and keeping the asset descriptor.
 */
package com.ixtavan.dov.media;

import android.content.res.AssetFileDescriptor;

public class AssetFileDescriptorInput extends FileDescriptorInput {
    AssetFileDescriptor mAssetFileDescriptor;
    public AssetFileDescriptorInput(AssetFileDescriptor assetFileDescriptor) {
        super(assetFileDescriptor.getFileDescriptor());
        mAssetFileDescriptor = assetFileDescriptor;
    }
}
