package org.dorvivia.lib.xutils;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.dorvivia.lib.app.LogCat;
import org.dorvivia.lib.xutils.view.ResLoader;
import org.dorvivia.lib.xutils.view.annotation.ContentView;
import org.dorvivia.lib.xutils.view.annotation.PreferenceInject;
import org.dorvivia.lib.xutils.view.annotation.ResInject;
import org.dorvivia.lib.xutils.view.annotation.ViewInject;

/**
 * 注解注入: sets the layout from @ContentView and fills @ViewInject, @ResInject and
 * @PreferenceInject fields by reflection.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Sets the activity's layout from @ContentView when its class has one, then fills its fields
	 * from the activity's views.
	 */
	public static void inject(Activity activity) {
		ContentView contentView = findContentView(activity.getClass());
		if (contentView != null) {
			// The layout is set before injection, so the decor view already holds the views the
			// fields look up.
			activity.setContentView(contentView.value());
		}
		injectObject(activity, activity.getWindow().getDecorView(), activity);
	}

	/**
	 * Fills the handler's fields from the views under view; resources come from the view's
	 * context.
	 */
	public static void inject(Object handler, View view) {
		injectObject(handler, view, view.getContext());
	}

	private static ContentView findContentView(Class<?> clazz) {
		// The annotation nearest the subclass wins; the search stops at java., javax. and android.
		// classes.
		for (Class<?> c = clazz; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				return contentView;
			}
		}
		return null;
	}

	/**
	 * Walks the handler's class and its own superclasses, stopping at the framework classes.
	 */
	private static void injectObject(Object handler, View root, Context context) {
		// getDeclaredFields covers one class only, so each superclass is walked in turn; this
		// reaches private fields too.
		for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static fields are never injected.
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				// A field takes only one annotation: ViewInject first, then ResInject, then
				// PreferenceInject; continue skips the rest.
				if (viewInject != null) {
					setField(handler, field, findView(root, viewInject.value(), viewInject.parentId()));
					continue;
				}
				ResInject resInject = field.getAnnotation(ResInject.class);
				if (resInject != null) {
					setField(handler, field, ResLoader.loadRes(resInject.type(), context, resInject.id()));
					continue;
				}
				PreferenceInject preferenceInject = field.getAnnotation(PreferenceInject.class);
				if (preferenceInject != null) {
					setField(handler, field, findPreference(handler, preferenceInject.value()));
				}
			}
		}
	}

	/**
	 * With a parentId the parent is found first and the view is looked up inside it only; a
	 * missing parent gives null.
	 */
	private static View findView(View root, int id, int parentId) {
		if (root == null) {
			return null;
		}
		// A parentId of 0 means the view is searched for under root directly.
		if (parentId != 0) {
			View parent = root.findViewById(parentId);
			return parent == null ? null : parent.findViewById(id);
		}
		return root.findViewById(id);
	}

	@SuppressWarnings("deprecation")
	private static Preference findPreference(Object handler, String key) {
		// Other handlers get null, which leaves their PreferenceInject fields untouched.
		if (handler instanceof PreferenceActivity) {
			return ((PreferenceActivity) handler).findPreference(key);
		} else if (handler instanceof PreferenceFragment) {
			return ((PreferenceFragment) handler).findPreference(key);
		}
		return null;
	}

	/**
	 * A null value leaves the field as it is; a value of the wrong type is logged and skipped.
	 */
	private static void setField(Object handler, Field field, Object value) {
		if (value == null) {
			return;
		}
		try {
			// Lets private fields be set.
			field.setAccessible(true);
			field.set(handler, value);
		} catch (Exception e) {
			LogCat.e("inject " + field.getName() + " failed: " + e.getMessage(), e);
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		// Support-library classes start with "android." and end the walk too; "androidx." does not
		// match.
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
	}
}
