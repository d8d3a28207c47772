/*
 * Loads an Android resource of the requested ResType by id and returns it as Object, so callers
 * must cast according to the type they asked for. A null context or an id below 1 returns null
 * without touching Resources.
 */
package org.dorvivia.lib.xutils.view;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {

	public static Object loadRes(ResType type, Context context, int id) {
		Object res = null;
		if(context == null || id < 1) {
			return res;
		}
		switch(type) {
			case Animation : res = AnimationUtils.loadAnimation(context, id);break;
			case IntArray : res = context.getResources().getIntArray(id);break;
			case Xml : res = context.getResources().getXml(id);break;
			case Text: res = context.getResources().getText(id);;break;
			case TextArray : res = context.getResources().getTextArray(id);break;
			case String : res = context.getResources().getString(id);break;
			case StringArray : res = context.getResources().getStringArray(id);break;
			// Primitive results such as int, boolean and float are autoboxed into Integer, Boolean
			// and Float in res.
			case Integer : res = context.getResources().getInteger(id);break;
			case Boolean : res = context.getResources().getBoolean(id);break;
			case Movie: res = context.getResources().getMovie(id);break;
			case Color : res = context.getResources().getColor(id);break;
			case ColorStateList : res = context.getResources().getColorStateList(id);break;
			case Drawable: res = context.getResources().getDrawable(id); break;
			case Dimension : res = context.getResources().getDimension(id);break;
			case DimensionPixelOffset : res = context.getResources().getDimensionPixelOffset(id); break;
			case DimensionPixelSize : res = context.getResources().getDimensionPixelSize(id);break;
			// A ResType with no case here leaves res null, so the caller gets null just as for a
			// bad id.
			default : break;
		}
		return res;
	}

}
