/*
 * Image span that carries a LabelType, so code holding the span can tell which kind of label it
 * marks.
 */
package com.zenberix.playback.chat.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PlaceHolderImageSpan extends ImageSpan {
	private LabelType type;

	public PlaceHolderImageSpan(Drawable b, LabelType type) {
		super(b);
		this.type = type;
	}

	public LabelType getType() {
		return type;
	}
}
