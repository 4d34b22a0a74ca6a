/*
 * Maps Connection objects to rows of the CONNECTION table for greenDAO in the same way as the
 * account mapping. Properties fixes the order of the six columns, and bindValues, readKey and both
 * readEntity methods use that order, with property n at cursor column offset + n and statement
 * parameter n + 1. Every field here is an object type, so every column may hold NULL, and every
 * read and write checks for it.
 */
package com.soltevo.android.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CONNECTION.
*/
public class ConnectionDao extends AbstractDao<Connection, Long> {

    /**
     * Table name used by queries; it must match createTable and dropTable.
     */
    public static final String TABLENAME = "CONNECTION";

    /**
     * Properties of entity Connection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "Id", true, "ID");
        /**
         * RemoteEntryId and AccountId are plain nullable INTEGER columns; the table declares no
         * foreign key on them.
         */
        public final static Property RemoteEntryId = new Property(1, Long.class, "RemoteEntryId", false, "REMOTE_ENTRY_ID");
        public final static Property LocalFolders = new Property(2, String.class, "LocalFolders", false, "LOCAL_FOLDERS");
        public final static Property AccountId = new Property(3, Long.class, "AccountId", false, "ACCOUNT_ID");
        public final static Property RemoteFolders = new Property(4, String.class, "RemoteFolders", false, "REMOTE_FOLDERS");
        public final static Property LastUpload = new Property(5, Long.class, "LastUpload", false, "LAST_UPLOAD");
    };

    /**
     * Handed to each attached entity by attachEntity.
     */
    private DaoSession daoSession;

    public ConnectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from ID, no column is NOT NULL, matching the object-typed fields that bindValues
        // may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "'CONNECTION' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: Id
                "'REMOTE_ENTRY_ID' INTEGER," + // 1: RemoteEntryId
                "'LOCAL_FOLDERS' TEXT," + // 2: LocalFolders
                "'ACCOUNT_ID' INTEGER," + // 3: AccountId
                "'REMOTE_FOLDERS' TEXT," + // 4: RemoteFolders
                "'LAST_UPLOAD' INTEGER);"); // 5: LastUpload
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONNECTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Connection entity) {
        // Clears the values from the previous use of this statement, so a null field below ends up
        // NULL instead of keeping an old value.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        // With a null Id, SQLite assigns the next AUTOINCREMENT key on insert.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        Long RemoteEntryId = entity.getRemoteEntryId();
        if (RemoteEntryId != null) {
            stmt.bindLong(2, RemoteEntryId);
        }
 
        String LocalFolders = entity.getLocalFolders();
        if (LocalFolders != null) {
            stmt.bindString(3, LocalFolders);
        }
 
        Long AccountId = entity.getAccountId();
        if (AccountId != null) {
            stmt.bindLong(4, AccountId);
        }
 
        String RemoteFolders = entity.getRemoteFolders();
        if (RemoteFolders != null) {
            stmt.bindString(5, RemoteFolders);
        }
 
        // A null LastUpload is stored as NULL, not 0, and readEntity gives null back for it.
        Long LastUpload = entity.getLastUpload();
        if (LastUpload != null) {
            stmt.bindLong(6, LastUpload);
        }
    }

    @Override
    protected void attachEntity(Connection entity) {
        super.attachEntity(entity);
        // The entity receives the session after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset + 0, so with offset 3 the key comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Connection readEntity(Cursor cursor, int offset) {
        // Each argument checks isNull first, so NULL columns become null fields rather than
        // whatever the cursor getter returns for NULL.
        Connection entity = new Connection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // RemoteEntryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // LocalFolders
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // AccountId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // RemoteFolders
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // LastUpload
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Connection entity, int offset) {
        // Overwrites every field of an existing object, nulls included, with the same mapping as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteEntryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLocalFolders(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccountId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRemoteFolders(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastUpload(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Connection entity, long rowId) {
        // Writes the new row id back as Id; for an INTEGER PRIMARY KEY column it equals the ID
        // value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Connection entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
