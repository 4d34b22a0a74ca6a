/*
 * Maps Account objects to rows of the ACCOUNT table for greenDAO: Properties lists the seventeen
 * columns in a fixed order, createTable and dropTable manage the table, bindValues writes an
 * entity into an insert or update statement, and the readEntity methods build or refresh one from
 * a cursor. All of these share the column order: property ordinal n is cursor column offset + n
 * and statement parameter n + 1, so a column that is added or moved must change in every method
 * together.
 */
package com.soltevo.android.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ACCOUNT.
*/
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * Table name used by queries; it must match the name in createTable and dropTable.
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, used as the cursor index; true marks Id as
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "ID");
        public final static Property InstantUpload = new Property(1, boolean.class, "InstantUpload", false, "INSTANT_UPLOAD");
        public final static Property Name = new Property(2, String.class, "Name", false, "NAME");
        public final static Property PublicKey = new Property(3, String.class, "PublicKey", false, "PUBLIC_KEY");
        public final static Property PrivateKey = new Property(4, String.class, "PrivateKey", false, "PRIVATE_KEY");
        public final static Property RemoteName = new Property(5, String.class, "RemoteName", false, "REMOTE_NAME");
        public final static Property RemoteId = new Property(6, String.class, "RemoteId", false, "REMOTE_ID");
        public final static Property Quota = new Property(7, long.class, "Quota", false, "QUOTA");
        public final static Property QuotaUsed = new Property(8, long.class, "QuotaUsed", false, "QUOTA_USED");
        public final static Property CreatedAt = new Property(9, long.class, "CreatedAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(10, long.class, "UpdatedAt", false, "UPDATED_AT");
        public final static Property LastUsedAt = new Property(11, long.class, "LastUsedAt", false, "LAST_USED_AT");
        public final static Property ProviderId = new Property(12, int.class, "ProviderId", false, "PROVIDER_ID");
        public final static Property Synced = new Property(13, boolean.class, "Synced", false, "SYNCED");
        public final static Property ParseObjectId = new Property(14, String.class, "ParseObjectId", false, "PARSE_OBJECT_ID");
        public final static Property ExpiresAt = new Property(15, long.class, "ExpiresAt", false, "EXPIRES_AT");
        public final static Property AuthToken = new Property(16, String.class, "AuthToken", false, "AUTH_TOKEN");
    };

    /**
     * Kept so that attachEntity can hand it to each entity attached to this DAO.
     */
    private DaoSession daoSession;

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, e.g.
        // CREATE TABLE IF NOT EXISTS 'ACCOUNT' (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive-backed columns are NOT NULL because bindValues binds them every time; String
        // columns may be NULL. ID uses AUTOINCREMENT, so an insert with no bound id gets a new
        // rowid that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: Id
                "'INSTANT_UPLOAD' INTEGER NOT NULL ," + // 1: InstantUpload
                "'NAME' TEXT," + // 2: Name
                "'PUBLIC_KEY' TEXT," + // 3: PublicKey
                "'PRIVATE_KEY' TEXT," + // 4: PrivateKey
                "'REMOTE_NAME' TEXT," + // 5: RemoteName
                "'REMOTE_ID' TEXT," + // 6: RemoteId
                "'QUOTA' INTEGER NOT NULL ," + // 7: Quota
                "'QUOTA_USED' INTEGER NOT NULL ," + // 8: QuotaUsed
                "'CREATED_AT' INTEGER NOT NULL ," + // 9: CreatedAt
                "'UPDATED_AT' INTEGER NOT NULL ," + // 10: UpdatedAt
                "'LAST_USED_AT' INTEGER NOT NULL ," + // 11: LastUsedAt
                "'PROVIDER_ID' INTEGER NOT NULL ," + // 12: ProviderId
                "'SYNCED' INTEGER NOT NULL ," + // 13: Synced
                "'PARSE_OBJECT_ID' TEXT," + // 14: ParseObjectId
                "'EXPIRES_AT' INTEGER NOT NULL ," + // 15: ExpiresAt
                "'AUTH_TOKEN' TEXT);"); // 16: AuthToken
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // The statement is reused, so clearing is needed: a null field below is skipped, and
        // without this step it would keep the value bound for the previous entity instead of NULL.
        stmt.clearBindings();
 
        // A null Id leaves parameter 1 unbound (NULL), so SQLite assigns the key on insert.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        // Booleans are stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(2, entity.getInstantUpload() ? 1l: 0l);
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(3, Name);
        }
 
        String PublicKey = entity.getPublicKey();
        if (PublicKey != null) {
            stmt.bindString(4, PublicKey);
        }
 
        String PrivateKey = entity.getPrivateKey();
        if (PrivateKey != null) {
            stmt.bindString(5, PrivateKey);
        }
 
        String RemoteName = entity.getRemoteName();
        if (RemoteName != null) {
            stmt.bindString(6, RemoteName);
        }
 
        String RemoteId = entity.getRemoteId();
        if (RemoteId != null) {
            stmt.bindString(7, RemoteId);
        }
        // Like parameter 2, parameters 8 to 14 and 16 are bound every time from primitive getters,
        // matching their NOT NULL columns; only Id and the String fields can end up NULL.
        stmt.bindLong(8, entity.getQuota());
        stmt.bindLong(9, entity.getQuotaUsed());
        stmt.bindLong(10, entity.getCreatedAt());
        stmt.bindLong(11, entity.getUpdatedAt());
        stmt.bindLong(12, entity.getLastUsedAt());
        stmt.bindLong(13, entity.getProviderId());
        stmt.bindLong(14, entity.getSynced() ? 1l: 0l);
 
        String ParseObjectId = entity.getParseObjectId();
        if (ParseObjectId != null) {
            stmt.bindString(15, ParseObjectId);
        }
        stmt.bindLong(16, entity.getExpiresAt());
 
        String AuthToken = entity.getAuthToken();
        if (AuthToken != null) {
            stmt.bindString(17, AuthToken);
        }
    }

    @Override
    protected void attachEntity(Account entity) {
        super.attachEntity(entity);
        // The base class handling runs first; then the entity gets the session this DAO was built
        // with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the row start later in the cursor; with offset 5, for example, the id is
        // read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Id and String columns become null when NULL, and
        // boolean columns are read as short, so 1 or 2 gives true and 0 gives false.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.getShort(offset + 1) != 0, // InstantUpload
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PublicKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // PrivateKey
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // RemoteName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // RemoteId
            cursor.getLong(offset + 7), // Quota
            cursor.getLong(offset + 8), // QuotaUsed
            cursor.getLong(offset + 9), // CreatedAt
            cursor.getLong(offset + 10), // UpdatedAt
            cursor.getLong(offset + 11), // LastUsedAt
            cursor.getInt(offset + 12), // ProviderId
            cursor.getShort(offset + 13) != 0, // Synced
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ParseObjectId
            cursor.getLong(offset + 15), // ExpiresAt
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // AuthToken
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refreshes an existing object in place with the same column mapping as the constructor
        // call above, so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInstantUpload(cursor.getShort(offset + 1) != 0);
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPublicKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrivateKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemoteName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemoteId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setQuota(cursor.getLong(offset + 7));
        entity.setQuotaUsed(cursor.getLong(offset + 8));
        entity.setCreatedAt(cursor.getLong(offset + 9));
        entity.setUpdatedAt(cursor.getLong(offset + 10));
        entity.setLastUsedAt(cursor.getLong(offset + 11));
        entity.setProviderId(cursor.getInt(offset + 12));
        entity.setSynced(cursor.getShort(offset + 13) != 0);
        entity.setParseObjectId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExpiresAt(cursor.getLong(offset + 15));
        entity.setAuthToken(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // rowId is SQLite's row id of the new row, which for an INTEGER PRIMARY KEY column is the
        // ID value itself; it is written back so the entity carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Account objects can be updated in place.
        return true;
    }
    
}
