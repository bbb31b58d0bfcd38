/*
 * Maps User objects to the USER table for greenDAO. createTable and dropTable manage the schema,
 * bindValues copies an entity's fields into a prepared statement, and readKey and the two
 * readEntity methods rebuild values from a cursor row. Column order is fixed across all of them:
 * index 0 is _id and index 1 is USER_NAME.
 */
package cn.galrotro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table USER. */
public class UserDao extends AbstractDao<User, Long> {

	public static final String TABLENAME = "USER";

	public static class Properties {
		/**
		 * Ordinal 0 and the primary-key flag tie this property to column _id; the ordinals match
		 * the cursor offsets read below.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
	}

	public UserDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'USER' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "'USER_NAME' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, User entity) {
		// Clearing first leaves any skipped null field bound as NULL instead of a value left in
		// that slot by an earlier bind.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id is not bound, so the INTEGER PRIMARY KEY column gets a row id chosen by
		// SQLite.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String userName = entity.getUserName();
		if (userName != null) {
			stmt.bindString(2, userName);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row, so offset + 0 is _id; a
		// NULL column gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected User readEntity(Cursor cursor, int offset) {
		return new User(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	protected void readEntity(Cursor cursor, User entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	protected Long updateKeyAfterInsert(User entity, long rowId) {
		// Copies the row id SQLite assigned back into the entity, so getKey returns it afterwards.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(User entity) {
		return entity == null ? null : entity.getId();
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
