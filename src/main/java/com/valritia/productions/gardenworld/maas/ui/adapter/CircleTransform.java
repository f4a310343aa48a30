/*
 * Picasso transformation that crops a bitmap to a circle with ImageTool.transformCircle.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.valritia.productions.gardenworld.maas.image.ImageTool;

/**
 * Picasso 圆形头像裁剪
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = ImageTool.transformCircle(source);
		// Picasso requires the source to be recycled when a new bitmap is returned.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		// Picasso uses this key to cache circled results apart from plain ones.
		return "circle";
	}
}
