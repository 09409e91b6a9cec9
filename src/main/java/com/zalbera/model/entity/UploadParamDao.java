/*
 * Maps UploadParam objects to rows of UPLOAD_PARAM for greenDAO, keyed by the text actId rather
 * than a row id. Properties ordinals match the CREATE TABLE column order, the bind index ordinal +
 * 1 and the cursor index offset + ordinal. The key comes from the entity, so inserting a second
 * object with the same actId conflicts with the existing row instead of adding a new one.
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
 * DAO for table "UPLOAD_PARAM".
 */
public class UploadParamDao extends AbstractDao<UploadParam, String> {

    public static final String TABLENAME = "UPLOAD_PARAM";

    /**
     * Properties of entity UploadParam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ActId = new Property(0, String.class, "actId", true, "ACT_ID");
        public final static Property ModeMethod = new Property(1, int.class, "modeMethod", false, "MODE_METHOD");
        public final static Property ModeResolution = new Property(2, int.class, "modeResolution", false, "MODE_RESOLUTION");
        public final static Property ModePublish = new Property(3, int.class, "modePublish", false, "MODE_PUBLISH");
    }

    public UploadParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD_PARAM\" (" + //
                "\"ACT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: actId
                "\"MODE_METHOD\" INTEGER NOT NULL ," + // 1: modeMethod
                "\"MODE_RESOLUTION\" INTEGER NOT NULL ," + // 2: modeResolution
                "\"MODE_PUBLISH\" INTEGER NOT NULL );"); // 3: modePublish
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UploadParam entity) {
        // Clearing first stops a reused statement from keeping the previous entity's actId.
        stmt.clearBindings();
        String actId = entity.getActId();
        // A null actId is left unbound, so the NOT NULL key rejects the insert.
        if (actId != null) {
            stmt.bindString(1, actId);
        }
        stmt.bindLong(2, entity.getModeMethod());
        stmt.bindLong(3, entity.getModeResolution());
        stmt.bindLong(4, entity.getModePublish());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadParam entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // No null check is needed, because the key column is NOT NULL.
        return cursor.getString(offset + 0);
    }

    @Override
    public UploadParam readEntity(Cursor cursor, int offset) {
        // Builds a new object through the constructor, because actId has no setter.
        return new UploadParam(cursor.getString(offset + 0), cursor.getInt(offset + 1),
                cursor.getInt(offset + 2), cursor.getInt(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, UploadParam entity, int offset) {
        // Refreshes only an existing object's modes; its actId is kept.
        entity.setModeMethod(cursor.getInt(offset + 1));
        entity.setModeResolution(cursor.getInt(offset + 2));
        entity.setModePublish(cursor.getInt(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(UploadParam entity, long rowId) {
        // The row id means nothing for a text key, so the entity's own actId is returned
        // unchanged.
        return entity.getActId();
    }

    @Override
    public String getKey(UploadParam entity) {
        return entity != null ? entity.getActId() : null;
    }

    @Override
    public boolean hasKey(UploadParam entity) {
        // A null actId counts as having no key.
        return entity.getActId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
