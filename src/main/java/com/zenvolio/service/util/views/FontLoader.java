package com.zenvolio.service.util.views;

import android.content.Context;
import android.graphics.Typeface;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.lang.reflect.Field;

/**
 * Replaces one of the static system typefaces (Typeface.DEFAULT, MONOSPACE, SANS_SERIF, ...)
 * with a font from the assets, so that every view that uses it shows the application's font.
 */
public class FontLoader {

	private static final Logger LOG = LogManager.createLogger("util.views.FontLoader");

	private FontLoader() {
	}

	/**
	 * @param staticTypefaceFieldName name of the static Typeface field to replace, e.g. "DEFAULT"
	 * @param fontAssetName path of the font in the assets, e.g. "fonts/OpenSans-Regular.ttf"
	 */
	public static void replaceFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		try {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, typeface);
		} catch (Exception e) {
			LOG.warn("Unable to replace font " + staticTypefaceFieldName + " with " + fontAssetName + " : " + e);
		}
	}
}
