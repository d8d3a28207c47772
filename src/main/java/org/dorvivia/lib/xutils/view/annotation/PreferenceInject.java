/*
 * Runtime-visible field annotation carrying one string key, as the inline example shows, readable
 * through reflection.
 */
package org.dorvivia.lib.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferenceInject {
	String value();//ex: @PreferenceInject("key")
}
