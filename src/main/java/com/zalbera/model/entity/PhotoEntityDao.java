/*
 * Maps PhotoEntity objects to rows of PHOTO_ENTITY for greenDAO. Properties give each field's
 * ordinal and column. bindValues writes a field at bind index ordinal + 1 and readEntity reads it
 * at offset + ordinal, so these lists and the CREATE TABLE column order must stay in step. The
 * Long id is the key: an entity without one is inserted, and updateKeyAfterInsert then stores the
 * row id on it.
 */
package com.zalbera.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PHOTO_ENTITY".
 */
public class PhotoEntityDao extends AbstractDao<PhotoEntity, Long> {

    public static final String TABLENAME = "PHOTO_ENTITY";

    /**
     * Properties of entity PhotoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, the name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Identity = new Property(1, String.class, "identity", false, "IDENTITY");
        public final static Property Thumbnail = new Property(2, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Create = new Property(4, long.class, "create", false, "CREATE");
        public final static Property IsExist = new Property(5, int.class, "isExist", false, "IS_EXIST");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Level = new Property(7, int.class, "level", false, "LEVEL");
        public final static Property Handle = new Property(8, int.class, "handle", false, "HANDLE");
        public final static Property Msg = new Property(9, String.class, "msg", false, "MSG");
    }

    public PhotoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The quotes let the SQL keyword CREATE serve as a column name; INTEGER PRIMARY KEY makes
        // _id the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IDENTITY\" TEXT," + // 1: identity
                "\"THUMBNAIL\" TEXT," + // 2: thumbnail
                "\"DATE\" TEXT," + // 3: date
                "\"CREATE\" INTEGER NOT NULL ," + // 4: create
                "\"IS_EXIST\" INTEGER NOT NULL ," + // 5: isExist
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"LEVEL\" INTEGER NOT NULL ," + // 7: level
                "\"HANDLE\" INTEGER NOT NULL ," + // 8: handle
                "\"MSG\" TEXT);"); // 9: msg
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhotoEntity entity) {
        // Statements are reused, so clearing first leaves any null value unbound, and therefore
        // NULL, instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so the insert lets AUTOINCREMENT choose the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getIdentity());
        bindString(stmt, 3, entity.getThumbnail());
        bindString(stmt, 4, entity.getDate());
        stmt.bindLong(5, entity.getCreate());
        stmt.bindLong(6, entity.getIsExist());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getLevel());
        stmt.bindLong(9, entity.getHandle());
        bindString(stmt, 10, entity.getMsg());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhotoEntity entity) {
        // Wraps the SQLiteStatement so both forms share the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; it is non-zero when a query
        // joins other tables.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PhotoEntity readEntity(Cursor cursor, int offset) {
        PhotoEntity entity = new PhotoEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PhotoEntity entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setIdentity(cursor.getString(offset + 1));
        entity.setThumbnail(cursor.getString(offset + 2));
        entity.setDate(cursor.getString(offset + 3));
        entity.setCreate(cursor.getLong(offset + 4));
        entity.setIsExist(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setLevel(cursor.getInt(offset + 7));
        entity.setHandle(cursor.getInt(offset + 8));
        entity.setMsg(cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(PhotoEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id is the key, so the inserted entity receives its
        // new id here; for example, the first row of an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PhotoEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PhotoEntity entity) {
        // greenDAO's save inserts when this is false and updates when it is true.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and save change existing rows.
        return true;
    }
}
