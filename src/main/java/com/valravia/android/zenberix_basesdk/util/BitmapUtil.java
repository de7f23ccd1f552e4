/*
 * Bitmap helpers: mirror an image top to bottom, cut out a rectangle, and write an image under the
 * DCIM camera folder before asking the media scanner to index it. Each returns a new bitmap or a
 * success flag, and only the mirror recycles its input.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * @purpose 垂直翻转bitmap，生成新图时回收原图
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(180);
		// The matrix ends as a plain scale of (1, -1), so the copy is mirrored top to bottom.
		matrix.setScale(1, -1);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
				false);
		// If createBitmap handed back the source object, recycling it would destroy the result, so
		// it is returned as is.
		if (newBitmap.equals(bitmap)) {
			return newBitmap;
		}
		bitmap.recycle();
		return newBitmap;
	}

	public static Bitmap cropBitmap(Bitmap bitmap,int cropX, int cropY, int tw, int th){
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The rectangle starting at (cropX, cropY) with size tw by th must lie inside the source,
		// or createBitmap throws IllegalArgumentException.
		return Bitmap.createBitmap(bitmap,cropX,cropY,tw,th,null,false);
	}

	public static boolean saveImage(Activity act, String dirName, Bitmap bitmap,
	                                Bitmap.CompressFormat format) {
		try {
			// The file goes to DCIM/Camera/dirName. A failed write or any other exception is logged
			// and returns false.
			File appDir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + Environment.DIRECTORY_DCIM + File.separator
					+ "Camera" + File.separator, dirName);
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			// Millisecond timestamp plus an extension chosen from the format; any format other
			// than JPEG or PNG gets .webp.
			String fileName = System.currentTimeMillis()
					+ (format == Bitmap.CompressFormat.JPEG ? ".jpg"
					: format == Bitmap.CompressFormat.PNG ? ".png" : ".webp");
			File file = new File(appDir, fileName);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// Quality 100 keeps JPEG and WEBP output at the highest quality setting; PNG
				// ignores the value.
				bitmap.compress(format, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 最后通知图库更新
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
			act.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
