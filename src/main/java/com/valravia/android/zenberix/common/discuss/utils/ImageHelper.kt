/*
 * Loads an image URL through Glide as a bitmap and passes it to an optional callback, wrapped in a
 * BitmapDrawable built from the context's resources.
 */
package com.valravia.android.zenberix.common.discuss.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ImageHelper {

    companion object {

        fun getDrawableFromUrl(context: Context, url: String, listener: ((drawable:Drawable?) -> Unit)?) {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object :CustomTarget<Bitmap>(){
                    // Only a successful load reaches the listener, so it is never given null and
                    // never hears about a failed load.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        listener?.invoke(BitmapDrawable(context.resources,resource))
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                })
        }
    }
}
