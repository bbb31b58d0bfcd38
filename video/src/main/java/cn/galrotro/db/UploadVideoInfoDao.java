/*
 * Maps UploadVideoInfo objects to UPLOAD_VIDEO_INFO rows for greenDAO's AbstractDao: it creates
 * and drops the table, binds an entity's fields to an insert statement and builds or refreshes
 * entities from cursor rows. Column positions must agree in three places: the Properties ordinals,
 * the 1-based bind indexes in bindValues (ordinal + 1) and the cursor offsets in readEntity
 * (offset + ordinal).
 */
package cn.galrotro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table UPLOAD_VIDEO_INFO. */
public class UploadVideoInfoDao extends AbstractDao<UploadVideoInfo, Long> {

	public static final String TABLENAME = "UPLOAD_VIDEO_INFO";

	/**
	 * Each Property holds its ordinal, Java type, field name, whether it is the primary key, and
	 * its column name; queries use these to build column names in where clauses.
	 */
	public static class Properties {
		/**
		 * The key column is named _id, the column name Android's cursor adapters look for.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
		public final static Property Md5 = new Property(2, String.class, "md5", false, "MD5");
		public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
		public final static Property VideoId = new Property(4, String.class, "videoId", false, "VIDEO_ID");
		public final static Property VideoPath = new Property(5, String.class, "videoPath", false, "VIDEO_PATH");
		public final static Property VideoNetPath = new Property(6, String.class, "videoNetPath", false, "VIDEO_NET_PATH");
		public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
		/**
		 * Declared int.class to match the primitive field and the NOT NULL column.
		 */
		public final static Property State = new Property(8, int.class, "state", false, "STATE");
		public final static Property UploadHost = new Property(9, String.class, "uploadHost", false, "UPLOAD_HOST");
		public final static Property Tag = new Property(10, String.class, "tag", false, "TAG");
	}

	public UploadVideoInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS turns a create on an existing table into a no-op instead of an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// AUTOINCREMENT keeps SQLite from reusing the row id of a deleted row.
		db.execSQL("CREATE TABLE " + constraint + "'UPLOAD_VIDEO_INFO' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "'DISPLAY_NAME' TEXT,"
				+ "'MD5' TEXT,"
				+ "'TITLE' TEXT,"
				+ "'VIDEO_ID' TEXT,"
				+ "'VIDEO_PATH' TEXT,"
				+ "'VIDEO_NET_PATH' TEXT,"
				+ "'REMARK' TEXT,"
				+ "'STATE' INTEGER NOT NULL,"
				+ "'UPLOAD_HOST' TEXT,"
				+ "'TAG' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPLOAD_VIDEO_INFO'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UploadVideoInfo entity) {
		// The statement is reused for many inserts; a null field skips its bind, so without
		// clearing first the previous entity's value would stay in that slot instead of NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id leaves slot 1 NULL, so SQLite assigns the next row id; a set id writes to that
		// row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String displayName = entity.getDisplayName();
		if (displayName != null) {
			stmt.bindString(2, displayName);
		}
		String md5 = entity.getMd5();
		if (md5 != null) {
			stmt.bindString(3, md5);
		}
		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(4, title);
		}
		String videoId = entity.getVideoId();
		if (videoId != null) {
			stmt.bindString(5, videoId);
		}
		String videoPath = entity.getVideoPath();
		if (videoPath != null) {
			stmt.bindString(6, videoPath);
		}
		String videoNetPath = entity.getVideoNetPath();
		if (videoNetPath != null) {
			stmt.bindString(7, videoNetPath);
		}
		String remark = entity.getRemark();
		if (remark != null) {
			stmt.bindString(8, remark);
		}
		// Bound without a null check since state is an int; a NULL here would break the NOT NULL
		// column.
		stmt.bindLong(9, entity.getState());
		String uploadHost = entity.getUploadHost();
		if (uploadHost != null) {
			stmt.bindString(10, uploadHost);
		}
		String tag = entity.getTag();
		if (tag != null) {
			stmt.bindString(11, tag);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// Gives null for a NULL key column rather than the 0 that getLong would return.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected UploadVideoInfo readEntity(Cursor cursor, int offset) {
		// offset is the cursor column where this entity's columns begin, nonzero when other
		// columns come first; each field is read at offset + its ordinal, so with offset 0 TITLE
		// is column 3 and STATE column 8.
		return new UploadVideoInfo(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
				cursor.getInt(offset + 8),
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
	}

	@Override
	protected void readEntity(Cursor cursor, UploadVideoInfo entity, int offset) {
		// Refreshes an existing object in place with the same column mapping as the constructor
		// form above, keeping the instance that an identity scope may hold.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setMd5(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setVideoId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setVideoPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setVideoNetPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setState(cursor.getInt(offset + 8));
		entity.setUploadHost(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setTag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
	}

	@Override
	protected Long updateKeyAfterInsert(UploadVideoInfo entity, long rowId) {
		// Writes the new row id back into the entity so later updates and deletes find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(UploadVideoInfo entity) {
		// A null entity gives a null key instead of an exception.
		return entity == null ? null : entity.getId();
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Allows greenDAO to update rows of this table in place instead of treating entities as
		// insert-only.
		return true;
	}
}
