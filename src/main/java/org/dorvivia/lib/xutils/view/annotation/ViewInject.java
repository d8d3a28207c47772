/*
 * Runtime-visible field annotation holding an int value and an optional parentId defaulting to 0,
 * matching the two fields of ViewInjectInfo.
 */
package org.dorvivia.lib.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
	int parentId() default 0;
}
