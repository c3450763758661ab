/*
 * Applies the bundled digital-display font to a TextView and sets a text size from a string such
 * as "14sp", using the unit table below.
 */
package com.syrorio.hellobaby.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtil {
	
	private final static Map<String, Integer> FONTSIZE = new HashMap<String, Integer>();
	
	static {
		FONTSIZE.put("dp", TypedValue.COMPLEX_UNIT_DIP);
		FONTSIZE.put("dip", TypedValue.COMPLEX_UNIT_DIP);
		FONTSIZE.put("sp", TypedValue.COMPLEX_UNIT_SP);
		FONTSIZE.put("pt", TypedValue.COMPLEX_UNIT_PT);
		FONTSIZE.put("in", TypedValue.COMPLEX_UNIT_IN);
		FONTSIZE.put("mm", TypedValue.COMPLEX_UNIT_MM);
	}

	public static void setDigitFont(Context context, TextView view) {
		AssetManager mgr = context.getAssets(); // 得到AssetManager
		Typeface typeFace = Typeface.createFromAsset(mgr, "fonts/DS-DIGI.TTF");
		view.setTypeface(typeFace);
	}
	
	public static void setTextSize(TextView view, String textSize){
		// For "14sp" the split gives ["14"] and the unit is "sp"; "sp14" splits into several parts
		// and is ignored. A missing or unknown unit makes the lookup null, whose unboxing throws
		// and is logged below, leaving the size unchanged.
		String[] props = textSize.split("[a-zA-Z]");
		if (props.length == 1) {
			int index = props[0].length();
			String unitString = textSize.substring(index);
			try {
				float length = Float.parseFloat(props[0]);
				Integer unit = FONTSIZE.get(unitString);
				view.setTextSize(unit, length);
			} catch (Exception e) {
				Log.e(FontUtil.class.getName(), e.getMessage());
			}
		}
	}
}
