/*
 * Wraps ORMLite DAOs for any entity type so callers never hold a database connection. Each method
 * opens a fresh DatabaseHelper, fetches the DAO for the entity class, runs one operation and
 * closes the helper in its finally block, so nothing is shared between calls except the context.
 * SQL errors are printed and turned into -1 for count results, an empty list for queries, or
 * nothing for the batch update.
 */
package com.nordavik.Library.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DBHelperDao<T> {
	private Context context;

	public DBHelperDao(Context context) {
		this.context = context;
	}

	public int add(T t) {
		DatabaseHelper mDBHelper = new DatabaseHelper(context);
		try {
			// The DAO is chosen by the runtime class of t; a null t throws NullPointerException,
			// which the SQLException catch does not take, though the finally block still closes
			// the helper.
			return mDBHelper.getDao((Class<T>) t.getClass()).create(t);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			mDBHelper.close();
		}
	}

	public int delete(T t) {
		DatabaseHelper mDBHelper = new DatabaseHelper(context);
		try {
			return mDBHelper.getDao((Class<T>) t.getClass()).delete(t);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			mDBHelper.close();
		}
	}
	
	public int deleteForEq(Class<T> clazz, String name, Object value) {
		DatabaseHelper mDBHelper = new DatabaseHelper(context);
		try {
			DeleteBuilder<T, ?> deleteBuilder = mDBHelper.getDao(clazz).deleteBuilder();
			// Every row whose column name equals value is deleted, and the count of removed rows
			// is returned.
			deleteBuilder.where().eq(name, value);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			mDBHelper.close();
		}
	}

	public List<T> queryForAll(Class<T> clazz) {
		// Starting with an empty list means a failed query returns an empty list, not null.
		List<T> list = new ArrayList<T>();
		DatabaseHelper mDBHelper = new DatabaseHelper(context);
		try {
			list = mDBHelper.getDao(clazz).queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDBHelper.close();
		}
		return list;
	}

	public List<T> queryForEq(Class<T> clazz, String name, Object value) {
		List<T> list = new ArrayList<T>();
		DatabaseHelper mDBHelper = new DatabaseHelper(context);
		try {
			list = mDBHelper.getDao(clazz).queryForEq(name, value);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDBHelper.close();
		}
		return list;
	}

	public int update(T t) {
		DatabaseHelper mDBHelper = new DatabaseHelper(context);
		try {
			return mDBHelper.getDao((Class<T>) t.getClass()).update(t);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			mDBHelper.close();
		}
	}

	public void updateInTransaction(final Class<T> clazz, final List<T> items) {
		DatabaseHelper mDBHelper = new DatabaseHelper(context);
		try {
			final Dao<T, ?> dao = mDBHelper.getDao(clazz);
			// The updates run as one batch; a failure in any update ends the loop and is only
			// printed, and the caller gets no result either way.
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					for (T item : items) {
						dao.update(item);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBHelper.close();
		}
	}

}
