/*
 * Supplies an array of Uri values through a single getter, getUriList.
 */
package org.dorvivia.lib.mobile;

import android.net.Uri;

public interface ApnUriGetter {

	public Uri[]  getUriList();
	
}
