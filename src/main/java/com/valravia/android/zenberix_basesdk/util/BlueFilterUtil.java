/*
 * Turns a rating into an overlay color: the rating is clamped to 10–80, then scaled so alpha rises
 * while each color channel falls.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.graphics.Color;

public class BlueFilterUtil {
	public static int getColor(int rating){
		if(rating<10){
			rating = 10;
		}else if(rating>80){
			rating = 80;
		}
		// Rating 40 gives d = 0.5 and argb(90, 105, 95, 30); rating 80 gives argb(180, 10, 10, 0).
		float d = (rating)/80.0f;
		return Color.argb((int)(180*d),(int)(200-190*d),(int)(180-170*d),(int)(60-60*d));
	}
}
