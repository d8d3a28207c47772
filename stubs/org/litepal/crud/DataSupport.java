// Stand-in for LitePal's DataSupport (the LitePal ORM is served by no reachable registry): the
// base of the stored beans, with the saves, updates, deletes and queries the app calls. Every
// statement goes through Connector.getDatabase(), so a caller's transaction on that database
// covers them; a failure is thrown as DataSupportException.
package org.litepal.crud;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collection;

import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;

public abstract class DataSupport {

	/** Row id of this object's table row; 0 until saved or read. Transient so Gson leaves it out. */
	transient long baseObjId;

	public long getBaseObjId() {
		return baseObjId;
	}

	/**
	 * The match key saveOrUpdate looks for: {whereClause, args...}. Null (the default) means the
	 * object is matched by its base id.
	 */
	public String[] getUnique() {
		return null;
	}

	/** Inserts this object as a new row and takes the new row's id. */
	public boolean save() {
		// Throws DataSupportException on failure, where LitePal's save() returns false and only
		// saveThrows() throws.
		Table table = Table.of(getClass());
		try {
			baseObjId = Connector.getDatabase().insertOrThrow(table.name, "id", table.values(this));
			return true;
		} catch (SQLException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
	}

	/**
	 * Updates the rows getUnique() matches and takes the first one's id, or inserts when none
	 * matches. Without a getUnique() key, updates the row of the base id, or inserts when there is
	 * none.
	 */
	public boolean saveOrUpdate() {
		// LitePal's saveOrUpdate takes its match conditions as arguments; this one reads them from
		// getUnique().
		String[] unique = getUnique();
		if (unique == null || unique.length == 0 || isEmpty(unique[0])) {
			return store();
		}
		Table table = Table.of(getClass());
		String[] args = Arrays.copyOfRange(unique, 1, unique.length);
		try {
			SQLiteDatabase db = Connector.getDatabase();
			long id;
			Cursor c = Table.query(db, "select id from " + table.name + " where " + unique[0] + " order by id", args);
			try {
				if (!c.moveToFirst()) {
					return save();
				}
				id = c.getLong(0);
			} finally {
				c.close();
			}
			updateAll(unique);
			baseObjId = id;
			return true;
		} catch (SQLException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
	}

	/** Updates the row with the given id from this object's fields; returns the rows changed. */
	public int update(long id) {
		Table table = Table.of(getClass());
		try {
			// Writes fields left at default values too; LitePal's update and updateAll skip those
			// unless setToDefault names them.
			return Connector.getDatabase().update(table.name, table.values(this), "id=?",
					new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
	}

	/**
	 * Updates the rows the conditions match (conditions[0] the where clause, the rest its ?
	 * arguments) from this object's fields, every row when there is no clause; returns the count.
	 */
	public int updateAll(String... conditions) {
		Table table = Table.of(getClass());
		try {
			return Connector.getDatabase().update(table.name, table.values(this), clause(conditions), args(conditions));
		} catch (SQLException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
	}

	/** Updates the row of the base id when there is one, else inserts. */
	private boolean store() {
		if (baseObjId > 0 && update(baseObjId) > 0) {
			return true;
		}
		return save();
	}

	/**
	 * Starts a query: conditions[0] is the where clause (raw SQL, may be empty), the rest are its
	 * ? arguments.
	 */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	/** Deletes the rows the conditions match, every row when there is no clause; returns the count. */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		try {
			return Connector.getDatabase().delete(Table.of(modelClass).name, clause(conditions), args(conditions));
		} catch (SQLException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
	}

	/** Saves each object (update by base id or insert) in one transaction: all or none. */
	public static void saveAll(Collection<? extends DataSupport> collection) {
		SQLiteDatabase db = Connector.getDatabase();
		db.beginTransaction();
		try {
			for (DataSupport model : collection) {
				if (model != null) {
					model.store();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 || isEmpty(conditions[0]) ? null : conditions[0];
	}

	static String[] args(String[] conditions) {
		return clause(conditions) == null ? new String[0] : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
