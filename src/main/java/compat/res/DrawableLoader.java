package compat.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads a drawable resource with the context's theme.
 */
public class DrawableLoader {

	public static Drawable getDrawable(Context context, int resId) {
		// Context.getDrawable needs API level 21 or later.
		return context.getDrawable(resId);
	}
}
