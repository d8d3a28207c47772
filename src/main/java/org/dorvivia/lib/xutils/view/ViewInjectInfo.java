/*
 * Pairs an injected value with a parent id for use as a key: equals compares both fields, with a
 * null value matching only another null.
 */
package org.dorvivia.lib.xutils.view;

public class ViewInjectInfo {
	public Object value;
	public int parentId;

	@Override
	public boolean equals(Object o) {
		return o == this || (o instanceof ViewInjectInfo
				&& parentId == ((ViewInjectInfo) o).parentId
				&& (value == null ? (value == ((ViewInjectInfo) o).value)
						: value.equals(((ViewInjectInfo) o).value)));
	}

	@Override
	public int hashCode() {
		int hash = value.hashCode();
		hash = hash * 31 + parentId;
		return hash;
	}
}
