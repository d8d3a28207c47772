/*
 * Runtime-visible field annotation naming a resource's ResType and id, the same two inputs
 * ResLoader.loadRes takes besides a Context.
 */
package org.dorvivia.lib.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.dorvivia.lib.xutils.view.ResType;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResInject {
	//ex: @ResInject(type = ResType.String, id = R.string.host)
	ResType type();
	int id()  ;
}
