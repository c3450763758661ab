/*
 * Base for row holders that keep views in a string-keyed map: fillTag stores them, fillView binds
 * one item.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class TemplateTag<T> {
	protected Map<String,View> viewMap = new HashMap<String,View>();
	
	public abstract void fillTag(View parent);
	public abstract void fillView(int position,T t);

}
