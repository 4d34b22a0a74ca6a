/*
 * Maps RemoteEntry objects to and from the REMOTE_ENTRY table for greenDAO's AbstractDao: it
 * creates and drops the table, binds an entity's 17 fields to statement parameters 1 to 17,
 * rebuilds entities from cursor columns starting at a given offset, and writes the generated row
 * id back after insert. Each entity it attaches gets the DAO's DaoSession through attachEntity, so
 * its Account and Parent relations can resolve. It also answers the Account-to-entries relation
 * with one query that is built once and reused per thread.
 */
package com.soltevo.android.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table REMOTE_ENTRY.
*/
public class RemoteEntryDao extends AbstractDao<RemoteEntry, Long> {

    public static final String TABLENAME = "REMOTE_ENTRY";

    /**
     * Properties of entity RemoteEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each property's ordinal is both the cursor column offset in readEntity and, plus one,
         * the parameter index in bindValues; e.g. Name is ordinal 3, read at offset + 3 and bound
         * at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "ID");
        public final static Property UId = new Property(1, String.class, "UId", false, "UID");
        public final static Property RemoteId = new Property(2, String.class, "RemoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(3, String.class, "Name", false, "NAME");
        public final static Property CreatedAt = new Property(4, long.class, "CreatedAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(5, long.class, "UpdatedAt", false, "UPDATED_AT");
        public final static Property RemoteModifiedAt = new Property(6, long.class, "RemoteModifiedAt", false, "REMOTE_MODIFIED_AT");
        public final static Property ProviderId = new Property(7, int.class, "ProviderId", false, "PROVIDER_ID");
        public final static Property Folder = new Property(8, boolean.class, "Folder", false, "FOLDER");
        public final static Property VirtualFolder = new Property(9, boolean.class, "VirtualFolder", false, "VIRTUAL_FOLDER");
        public final static Property Deleted = new Property(10, boolean.class, "Deleted", false, "DELETED");
        public final static Property Favourite = new Property(11, boolean.class, "Favourite", false, "FAVOURITE");
        public final static Property HasThumbnail = new Property(12, boolean.class, "HasThumbnail", false, "HAS_THUMBNAIL");
        public final static Property Thumbnail = new Property(13, String.class, "Thumbnail", false, "THUMBNAIL");
        public final static Property Size = new Property(14, long.class, "Size", false, "SIZE");
        public final static Property AccountId = new Property(15, Long.class, "AccountId", false, "ACCOUNT_ID");
        public final static Property ParentId = new Property(16, Long.class, "ParentId", false, "PARENT_ID");
    };

    /**
     * Kept so attachEntity can hand it to every entity this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryAccount_RemoteEntries and reused afterwards; guarded by this
     * DAO's monitor.
     */
    private Query<RemoteEntry> account_RemoteEntriesQuery;

    public RemoteEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by primitive fields are NOT NULL, while text and Long columns accept
        // NULL; booleans are stored as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'REMOTE_ENTRY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: Id
                "'UID' TEXT," + // 1: UId
                "'REMOTE_ID' TEXT," + // 2: RemoteId
                "'NAME' TEXT," + // 3: Name
                "'CREATED_AT' INTEGER NOT NULL ," + // 4: CreatedAt
                "'UPDATED_AT' INTEGER NOT NULL ," + // 5: UpdatedAt
                "'REMOTE_MODIFIED_AT' INTEGER NOT NULL ," + // 6: RemoteModifiedAt
                "'PROVIDER_ID' INTEGER NOT NULL ," + // 7: ProviderId
                "'FOLDER' INTEGER NOT NULL ," + // 8: Folder
                "'VIRTUAL_FOLDER' INTEGER NOT NULL ," + // 9: VirtualFolder
                "'DELETED' INTEGER NOT NULL ," + // 10: Deleted
                "'FAVOURITE' INTEGER NOT NULL ," + // 11: Favourite
                "'HAS_THUMBNAIL' INTEGER NOT NULL ," + // 12: HasThumbnail
                "'THUMBNAIL' TEXT," + // 13: Thumbnail
                "'SIZE' INTEGER NOT NULL ," + // 14: Size
                "'ACCOUNT_ID' INTEGER," + // 15: AccountId
                "'PARENT_ID' INTEGER);"); // 16: ParentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REMOTE_ENTRY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RemoteEntry entity) {
        // Null fields below are skipped rather than bound, so clearing first is what leaves those
        // parameters NULL when the statement is reused for another entity.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            // A null Id binds NULL, so on insert SQLite assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, Id);
        }
 
        String UId = entity.getUId();
        if (UId != null) {
            stmt.bindString(2, UId);
        }
 
        String RemoteId = entity.getRemoteId();
        if (RemoteId != null) {
            stmt.bindString(3, RemoteId);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(4, Name);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getCreatedAt());
        stmt.bindLong(6, entity.getUpdatedAt());
        stmt.bindLong(7, entity.getRemoteModifiedAt());
        stmt.bindLong(8, entity.getProviderId());
        // true is stored as 1 and false as 0.
        stmt.bindLong(9, entity.getFolder() ? 1l: 0l);
        stmt.bindLong(10, entity.getVirtualFolder() ? 1l: 0l);
        stmt.bindLong(11, entity.getDeleted() ? 1l: 0l);
        stmt.bindLong(12, entity.getFavourite() ? 1l: 0l);
        stmt.bindLong(13, entity.getHasThumbnail() ? 1l: 0l);
 
        String Thumbnail = entity.getThumbnail();
        if (Thumbnail != null) {
            stmt.bindString(14, Thumbnail);
        }
        stmt.bindLong(15, entity.getSize());
 
        Long AccountId = entity.getAccountId();
        if (AccountId != null) {
            stmt.bindLong(16, AccountId);
        }
 
        Long ParentId = entity.getParentId();
        if (ParentId != null) {
            stmt.bindLong(17, ParentId);
        }
    }

    @Override
    protected void attachEntity(RemoteEntry entity) {
        super.attachEntity(entity);
        // Without the session, the entity's getAccount and getParent throw DaoException whenever
        // they must load.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RemoteEntry readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity starts: with offset 0, Id is column 0 and
        // ParentId column 16; nullable columns are checked with isNull, the others read directly,
        // and booleans come back as getShort != 0.
        RemoteEntry entity = new RemoteEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // RemoteId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Name
            cursor.getLong(offset + 4), // CreatedAt
            cursor.getLong(offset + 5), // UpdatedAt
            cursor.getLong(offset + 6), // RemoteModifiedAt
            cursor.getInt(offset + 7), // ProviderId
            cursor.getShort(offset + 8) != 0, // Folder
            cursor.getShort(offset + 9) != 0, // VirtualFolder
            cursor.getShort(offset + 10) != 0, // Deleted
            cursor.getShort(offset + 11) != 0, // Favourite
            cursor.getShort(offset + 12) != 0, // HasThumbnail
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Thumbnail
            cursor.getLong(offset + 14), // Size
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // AccountId
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // ParentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RemoteEntry entity, int offset) {
        // Overwrites every field of an existing instance; the relation caches are left alone, but
        // a changed AccountId or ParentId no longer matches the resolved key, so the next getter
        // reloads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedAt(cursor.getLong(offset + 4));
        entity.setUpdatedAt(cursor.getLong(offset + 5));
        entity.setRemoteModifiedAt(cursor.getLong(offset + 6));
        entity.setProviderId(cursor.getInt(offset + 7));
        entity.setFolder(cursor.getShort(offset + 8) != 0);
        entity.setVirtualFolder(cursor.getShort(offset + 9) != 0);
        entity.setDeleted(cursor.getShort(offset + 10) != 0);
        entity.setFavourite(cursor.getShort(offset + 11) != 0);
        entity.setHasThumbnail(cursor.getShort(offset + 12) != 0);
        entity.setThumbnail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSize(cursor.getLong(offset + 14));
        entity.setAccountId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setParentId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RemoteEntry entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so the row id SQLite returns from the insert is the new
        // ID; storing it makes later updates and deletes of this entity target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RemoteEntry entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "RemoteEntries" to-many relationship of Account. */
    public List<RemoteEntry> _queryAccount_RemoteEntries(Long AccountId) {
        // The lock makes concurrent first calls build the query only once.
        synchronized (this) {
            if (account_RemoteEntriesQuery == null) {
                QueryBuilder<RemoteEntry> queryBuilder = queryBuilder();
                // The AccountId condition is created with no value here; each call supplies it as
                // parameter 0.
                queryBuilder.where(Properties.AccountId.eq(null));
                account_RemoteEntriesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so threads setting
        // parameter 0 do not overwrite each other's value.
        Query<RemoteEntry> query = account_RemoteEntriesQuery.forCurrentThread();
        query.setParameter(0, AccountId);
        return query.list();
    }

}
