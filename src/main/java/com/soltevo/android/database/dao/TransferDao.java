/*
 * Maps Transfer objects to the TRANSFER table. It creates and drops the table, binds an entity's
 * fields into statements, and reads cursor rows back, using positions 0 to 14 in the order of the
 * Properties ordinals and the Transfer constructor. It also keeps lazily built queries by link id
 * and by account id. A deep select LEFT JOINs the ACCOUNT and REMOTE_ENTRY tables, so one cursor
 * row fills a Transfer together with its Account and RemoteEntry. The deep paths call into
 * daoSession, so they need the constructor that takes a session.
 */
package com.soltevo.android.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table TRANSFER.
*/
public class TransferDao extends AbstractDao<Transfer, Long> {

    public static final String TABLENAME = "TRANSFER";

    /**
     * Properties of entity Transfer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must equal the column's cursor offset in readEntity and its bind index
         * minus one in bindValues. Reordering one means reordering all of them, along with the
         * CREATE TABLE column list.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "ID");
        public final static Property UId = new Property(1, String.class, "UId", false, "UID");
        public final static Property CreatedAt = new Property(2, long.class, "CreatedAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(3, long.class, "UpdatedAt", false, "UPDATED_AT");
        public final static Property ProviderId = new Property(4, int.class, "ProviderId", false, "PROVIDER_ID");
        public final static Property Retries = new Property(5, int.class, "Retries", false, "RETRIES");
        public final static Property ErrorReason = new Property(6, int.class, "ErrorReason", false, "ERROR_REASON");
        public final static Property LocalEntry = new Property(7, String.class, "LocalEntry", false, "LOCAL_ENTRY");
        public final static Property Done = new Property(8, boolean.class, "Done", false, "DONE");
        public final static Property Temporarily = new Property(9, boolean.class, "Temporarily", false, "TEMPORARILY");
        public final static Property Download = new Property(10, boolean.class, "Download", false, "DOWNLOAD");
        public final static Property Upload = new Property(11, boolean.class, "Upload", false, "UPLOAD");
        public final static Property LinkId = new Property(12, Long.class, "LinkId", false, "LINK_ID");
        public final static Property AccountId = new Property(13, Long.class, "AccountId", false, "ACCOUNT_ID");
        public final static Property RemoteEntryId = new Property(14, Long.class, "RemoteEntryId", false, "REMOTE_ENTRY_ID");
    }

    /**
     * Null when the one-argument constructor is used. attachEntity then hands entities a null
     * session, and getSelectDeep and loadCurrentDeep cannot resolve the other DAOs.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use under the DAO's lock, then copied per thread on each call.
     */
    private Query<Transfer> link_TransfersQuery;
    private Query<Transfer> account_TransfersQuery;
    /**
     * Deep SELECT prefix, built on first use and reused; it ends with a space so a clause can be
     * appended directly.
     */
    private String selectDeep;

    public TransferDao(DaoConfig config) {
        super(config);
    }
    
    public TransferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID uses AUTOINCREMENT, so SQLite does not hand out an id used by a deleted row. Booleans
        // are stored as INTEGER columns holding 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "'TRANSFER' (" +
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: Id
                "'UID' TEXT NOT NULL ," + // 1: UId
                "'CREATED_AT' INTEGER NOT NULL ," + // 2: CreatedAt
                "'UPDATED_AT' INTEGER NOT NULL ," + // 3: UpdatedAt
                "'PROVIDER_ID' INTEGER NOT NULL ," + // 4: ProviderId
                "'RETRIES' INTEGER NOT NULL ," + // 5: Retries
                "'ERROR_REASON' INTEGER NOT NULL ," + // 6: ErrorReason
                "'LOCAL_ENTRY' TEXT," + // 7: LocalEntry
                "'DONE' INTEGER NOT NULL ," + // 8: Done
                "'TEMPORARILY' INTEGER NOT NULL ," + // 9: Temporarily
                "'DOWNLOAD' INTEGER NOT NULL ," + // 10: Download
                "'UPLOAD' INTEGER NOT NULL ," + // 11: Upload
                "'LINK_ID' INTEGER," + // 12: LinkId
                "'ACCOUNT_ID' INTEGER," + // 13: AccountId
                "'REMOTE_ENTRY_ID' INTEGER);"); // 14: RemoteEntryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRANSFER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Transfer entity) {
        // The compiled statement is reused across entities, and slots for null values are skipped
        // below. Clearing first leaves those slots as NULL. Without it, a Transfer with LinkId 9
        // followed by one with a null LinkId would store 9 for both.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        // A null Id leaves slot 1 as NULL, so SQLite assigns a new row id on insert.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        // Bind indices are one-based, so column ordinal 1 (UID) goes to slot 2.
        stmt.bindString(2, entity.getUId());
        stmt.bindLong(3, entity.getCreatedAt());
        stmt.bindLong(4, entity.getUpdatedAt());
        stmt.bindLong(5, entity.getProviderId());
        stmt.bindLong(6, entity.getRetries());
        stmt.bindLong(7, entity.getErrorReason());
 
        String LocalEntry = entity.getLocalEntry();
        if (LocalEntry != null) {
            stmt.bindString(8, LocalEntry);
        }
        // Booleans become 1 or 0, matching the nonzero test used when reading them back.
        stmt.bindLong(9, entity.getDone() ? 1L: 0L);
        stmt.bindLong(10, entity.getTemporarily() ? 1L: 0L);
        stmt.bindLong(11, entity.getDownload() ? 1L: 0L);
        stmt.bindLong(12, entity.getUpload() ? 1L: 0L);
 
        Long LinkId = entity.getLinkId();
        if (LinkId != null) {
            stmt.bindLong(13, LinkId);
        }
 
        Long AccountId = entity.getAccountId();
        if (AccountId != null) {
            stmt.bindLong(14, AccountId);
        }
 
        Long RemoteEntryId = entity.getRemoteEntryId();
        if (RemoteEntryId != null) {
            stmt.bindLong(15, RemoteEntryId);
        }
    }

    @Override
    protected void attachEntity(Transfer entity) {
        // The base class registers the entity first; the session is then handed over so relation
        // getters and delete, update and refresh work on it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work on joined rows; in the deep select Transfer's
        // columns start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Transfer readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so SQL NULL becomes a Java null instead
        // of a number. The NOT NULL columns are read directly.
        Transfer entity = new Transfer(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.getString(offset + 1), // UId
            cursor.getLong(offset + 2), // CreatedAt
            cursor.getLong(offset + 3), // UpdatedAt
            cursor.getInt(offset + 4), // ProviderId
            cursor.getInt(offset + 5), // Retries
            cursor.getInt(offset + 6), // ErrorReason
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // LocalEntry
            cursor.getShort(offset + 8) != 0, // Done
            cursor.getShort(offset + 9) != 0, // Temporarily
            cursor.getShort(offset + 10) != 0, // Download
            cursor.getShort(offset + 11) != 0, // Upload
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // LinkId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // AccountId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // RemoteEntryId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Transfer entity, int offset) {
        // Overwrites every field of the given instance from the row, including Id. Relation caches
        // are left alone and are reloaded only when a foreign key changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUId(cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
        entity.setUpdatedAt(cursor.getLong(offset + 3));
        entity.setProviderId(cursor.getInt(offset + 4));
        entity.setRetries(cursor.getInt(offset + 5));
        entity.setErrorReason(cursor.getInt(offset + 6));
        entity.setLocalEntry(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDone(cursor.getShort(offset + 8) != 0);
        entity.setTemporarily(cursor.getShort(offset + 9) != 0);
        entity.setDownload(cursor.getShort(offset + 10) != 0);
        entity.setUpload(cursor.getShort(offset + 11) != 0);
        entity.setLinkId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setAccountId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setRemoteEntryId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Transfer entity, long rowId) {
        // Stores the SQLite row id on the entity after insert, so later update, delete and
        // relation lookups can use it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Transfer entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh for this entity type.
        return true;
    }
    
    /** Internal query returning the transfers with the given link id; the query is built once and its parameter set per call. */
    public  List<Transfer> _queryLink_Transfers(Long LinkId) {
        synchronized (this) {
            // Built once with a placeholder value; only parameter 0 changes between calls. The
            // synchronized block keeps two threads from both building it.
            if (link_TransfersQuery == null) {
                QueryBuilder<Transfer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LinkId.eq(null));
                link_TransfersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setParameter on one thread does
        // not change the value another thread is running with.
        Query<Transfer> query = link_TransfersQuery.forCurrentThread();
        query.setParameter(0, LinkId);
        return query.list();
    }

    /** Internal query returning the transfers of the given account; the query is built once and its parameter set per call. */
    public  List<Transfer> _queryAccount_Transfers(Long AccountId) {
        synchronized (this) {
            // Same build-once pattern as the link query, filtering on ACCOUNT_ID.
            if (account_TransfersQuery == null) {
                QueryBuilder<Transfer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.AccountId.eq(null));
                account_TransfersQuery = queryBuilder.build();
            }
        }
        // The per-thread copy takes the account id as parameter 0 before listing.
        Query<Transfer> query = account_TransfersQuery.forCurrentThread();
        query.setParameter(0, AccountId);
        return query.list();
    }

    protected String getSelectDeep() {
        // Selects Transfer's 15 columns under alias T, then Account's columns under T1, then
        // RemoteEntry's under T2. loadCurrentDeep reads them back in that same order. The LEFT
        // JOINs keep a transfer even when a foreign key has no matching row.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getAccountDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getRemoteEntryDao().getAllColumns());
            builder.append(" FROM TRANSFER T");
            builder.append(" LEFT JOIN LINK T0 ON T.'LINK_ID'=T0.'ID'");
            builder.append(" LEFT JOIN ACCOUNT T1 ON T.'ACCOUNT_ID'=T1.'ID'");
            builder.append(" LEFT JOIN REMOTE_ENTRY T2 ON T.'REMOTE_ENTRY_ID'=T2.'ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Transfer loadCurrentDeep(Cursor cursor, boolean lock) {
        Transfer entity = loadCurrent(cursor, 0, lock);
        // Account's columns start right after Transfer's, at 15, and RemoteEntry's start after
        // Account's. The offsets must follow the column order of getSelectDeep.
        int offset = getAllColumns().length;

        Account account = loadCurrentOther(daoSession.getAccountDao(), cursor, offset);
        // setAccount also rewrites AccountId from the loaded object's id and marks the relation
        // resolved, so getAccount will not query again.
        entity.setAccount(account);
        offset += daoSession.getAccountDao().getAllColumns().length;

        RemoteEntry RemoteEntry = loadCurrentOther(daoSession.getRemoteEntryDao(), cursor, offset);
        entity.setRemoteEntry(RemoteEntry);

        return entity;    
    }


    /** Reads the complete object graph for the given id, including joined entities. */
    public Transfer loadDeep(Long key) {
        // assertSinglePk runs before the null check, so a DAO without a single primary key throws
        // even for a null key.
        assertSinglePk();
        if (key == null) {
            return null;
        }
        
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends a WHERE clause on T's primary key column with a placeholder; the key is bound as
        // a string argument below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row throws, because a lookup by primary key must
            // match at most one row. Exactly one row is loaded with locking.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        }finally {
            cursor.close();
        }
    }
    
    
    /** Reads the complete object graph for all cursor rows, including joined entities. */
    public List<Transfer> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count up front.
        int count = cursor.getCount();
        List<Transfer> list = new ArrayList<Transfer>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and given room for count
            // entries, so each row is loaded with lock false. The unlock is in finally, so a
            // failing row does not leave the scope locked.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even if loading throws; callers must not use the cursor afterwards.
     */
    protected List<Transfer> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Transfer> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the deep select, so it must start with a
        // clause such as WHERE and qualify columns with the T, T1 or T2 aliases, as in
        // queryDeep("WHERE T.'DONE'=?", "0"). Only selectionArg values are bound; the where text
        // goes into the SQL as it stands.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
