// Stand-in for LitePal's ClusterQuery (the LitePal ORM is served by no reachable registry): the
// query DataSupport.where(...) starts, ended by find, sum or min.
package org.litepal.crud;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;
import org.litepal.util.BaseUtility;

public class ClusterQuery {

	private final String where;
	private final String[] args;
	private String orderBy;

	ClusterQuery(String[] conditions) {
		where = DataSupport.clause(conditions);
		args = DataSupport.args(conditions);
	}

	/** Sorts find's rows by the given SQL order clause, e.g. "repaymentdate ASC". */
	public ClusterQuery order(String column) {
		orderBy = column == null || column.trim().length() == 0 ? null : column.trim();
		return this;
	}

	/** The matching rows of the model's table as objects, with their base ids set. */
	public <T> List<T> find(Class<T> modelClass) {
		Table table = Table.of(modelClass);
		String sql = "select * from " + table.name + whereSql() + (orderBy == null ? "" : " order by " + orderBy);
		List<T> list = new ArrayList<T>();
		try {
			Cursor c = Table.query(Connector.getDatabase(), sql, args);
			try {
				while (c.moveToNext()) {
					list.add(table.read(c, modelClass));
				}
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
		return list;
	}

	/** Sum of the column over the matching rows; 0 when none match. */
	public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
		return aggregate("sum", modelClass, columnName, columnType);
	}

	/** Smallest value of the column over the matching rows; 0, or null for non-numbers, when none match. */
	public <T> T min(Class<?> modelClass, String columnName, Class<T> columnType) {
		return aggregate("min", modelClass, columnName, columnType);
	}

	@SuppressWarnings("unchecked")
	private <T> T aggregate(String function, Class<?> modelClass, String columnName, Class<T> columnType) {
		String sql = "select " + function + "(" + BaseUtility.changeCase(columnName) + ") from "
				+ Table.of(modelClass).name + whereSql();
		try {
			Cursor c = Table.query(Connector.getDatabase(), sql, args);
			try {
				c.moveToFirst();
				// Unchecked: for float.class the boxed Float is what the caller's T stands for.
				return (T) Table.value(c, 0, columnType);
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
	}

	private String whereSql() {
		return where == null ? "" : " where " + where;
	}
}
