// Stand-in for LitePal's Connector (the LitePal ORM is served by no reachable registry): opens
// the database named in assets/litepal.xml (<dbname value>, <version value>) and, when it is
// created or upgraded, creates the tables of its <mapping class> entries (see crud.Table).
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.Table;
import org.litepal.exceptions.DataSupportException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Connector {

	private static Context openedWith;
	private static Helper helper;

	private Connector() {
	}

	/** The one writable database every DataSupport call goes through. */
	public static synchronized SQLiteDatabase getDatabase() {
		Context context = LitePal.getContext();
		if (helper == null || openedWith != context) {
			// A new context (LitePal.initialize called again) gets its own helper.
			if (helper != null) {
				helper.close();
			}
			helper = readConfig(context);
			openedWith = context;
		}
		return helper.getWritableDatabase();
	}

	private static Helper readConfig(Context context) {
		String name = null;
		int version = 1;
		List<String> classes = new ArrayList<String>();
		try {
			InputStream in = context.getAssets().open("litepal.xml");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("dbname".equals(parser.getName())) {
						name = parser.getAttributeValue(null, "value");
					} else if ("version".equals(parser.getName())) {
						version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
					} else if ("mapping".equals(parser.getName())) {
						classes.add(parser.getAttributeValue(null, "class").trim());
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			throw new DataSupportException("cannot read assets/litepal.xml: " + e, e);
		}
		if (name == null || name.trim().length() == 0) {
			throw new DataSupportException("assets/litepal.xml has no <dbname value=...>");
		}
		name = name.trim();
		return new Helper(context, name.endsWith(".db") ? name : name + ".db", version, classes);
	}

	private static class Helper extends SQLiteOpenHelper {

		private final List<String> classes;

		Helper(Context context, String name, int version, List<String> classes) {
			super(context, name, null, version);
			this.classes = classes;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		/**
		 * LitePal's own upgrade also drops the tables and columns the mapping no longer has; this
		 * one keeps them.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Adds the tables and columns the new mapping has; nothing is dropped.
			createTables(db);
		}

		private void createTables(SQLiteDatabase db) {
			for (String className : classes) {
				try {
					Table.ensureTable(db, Class.forName(className, false, Connector.class.getClassLoader()));
				} catch (ClassNotFoundException e) {
					throw new DataSupportException("litepal.xml maps unknown class " + className, e);
				}
			}
		}
	}
}
