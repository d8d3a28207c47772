// Stand-in for LitePal's BaseUtility (the LitePal ORM is served by no reachable registry): the
// one helper the app uses, turning class and field names into table and column names.
package org.litepal.util;

import java.util.Locale;

public class BaseUtility {

	private BaseUtility() {
	}

	/** Table and column names are the lower-cased Java names. */
	public static String changeCase(String name) {
		// LitePal follows the cases setting of litepal.xml, lower by default; this stub always
		// lowers.
		return name == null ? null : name.toLowerCase(Locale.US);
	}
}
