/*
 * A persisted account record: constructors and setters fill plain fields, and once a DaoSession is
 * attached through __setDaoSession the entity can lazily load its remote entries and transfers and
 * can delete, update or refresh itself through its own DAO. Without an attached session each of
 * those calls throws DaoException. Both related lists are loaded once and cached, so rows written
 * elsewhere are not seen until resetRemoteEntries or resetTransfers clears the cache.
 */
package com.soltevo.android.database.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Account {

    /**
     * Null until the row is inserted; both relation queries pass it as the account key.
     */
    private Long Id;

    private boolean InstantUpload;

    private String Name;

    private String PublicKey;

    private String PrivateKey;

    private String RemoteName;

    private String RemoteId;

    private long Quota;

    private long QuotaUsed;

    private long CreatedAt;

    private long UpdatedAt;

    private long LastUsedAt;

    private int ProviderId;

    private boolean Synced;

    private String ParseObjectId;

    private long ExpiresAt;

    private String AuthToken;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AccountDao myDao;

    /**
     * Cache for getRemoteEntries; null means not loaded yet or reset.
     */
    private List<RemoteEntry> RemoteEntries;

    private List<Transfer> Transfers;

    public Account() {
    }

    public Account(Long Id) {
        this.Id = Id;
    }

    /**
     * Fills every persisted field at once but attaches no session, so relation and active calls
     * still throw until __setDaoSession runs.
     */
    public Account(Long Id, boolean InstantUpload, String Name, String PublicKey, String PrivateKey,
            String RemoteName, String RemoteId, long Quota, long QuotaUsed, long CreatedAt, long UpdatedAt,
            long LastUsedAt, int ProviderId, boolean Synced, String ParseObjectId, long ExpiresAt, String AuthToken) {
        this.Id = Id;
        this.InstantUpload = InstantUpload;
        this.Name = Name;
        this.PublicKey = PublicKey;
        this.PrivateKey = PrivateKey;
        this.RemoteName = RemoteName;
        this.RemoteId = RemoteId;
        this.Quota = Quota;
        this.QuotaUsed = QuotaUsed;
        this.CreatedAt = CreatedAt;
        this.UpdatedAt = UpdatedAt;
        this.LastUsedAt = LastUsedAt;
        this.ProviderId = ProviderId;
        this.Synced = Synced;
        this.ParseObjectId = ParseObjectId;
        this.ExpiresAt = ExpiresAt;
        this.AuthToken = AuthToken;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Deriving myDao here keeps it in step with the session; passing null detaches the entity,
        // and delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getAccountDao() : null;
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public boolean getInstantUpload() {
        return this.InstantUpload;
    }

    public void setInstantUpload(boolean InstantUpload) {
        this.InstantUpload = InstantUpload;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getPublicKey() {
        return this.PublicKey;
    }

    public void setPublicKey(String PublicKey) {
        this.PublicKey = PublicKey;
    }

    public String getPrivateKey() {
        return this.PrivateKey;
    }

    public void setPrivateKey(String PrivateKey) {
        this.PrivateKey = PrivateKey;
    }

    public String getRemoteName() {
        return this.RemoteName;
    }

    public void setRemoteName(String RemoteName) {
        this.RemoteName = RemoteName;
    }

    public String getRemoteId() {
        return this.RemoteId;
    }

    public void setRemoteId(String RemoteId) {
        this.RemoteId = RemoteId;
    }

    public long getQuota() {
        return this.Quota;
    }

    public void setQuota(long Quota) {
        this.Quota = Quota;
    }

    public long getQuotaUsed() {
        return this.QuotaUsed;
    }

    public void setQuotaUsed(long QuotaUsed) {
        this.QuotaUsed = QuotaUsed;
    }

    public long getCreatedAt() {
        return this.CreatedAt;
    }

    public void setCreatedAt(long CreatedAt) {
        this.CreatedAt = CreatedAt;
    }

    public long getUpdatedAt() {
        return this.UpdatedAt;
    }

    public void setUpdatedAt(long UpdatedAt) {
        this.UpdatedAt = UpdatedAt;
    }

    public long getLastUsedAt() {
        return this.LastUsedAt;
    }

    public void setLastUsedAt(long LastUsedAt) {
        this.LastUsedAt = LastUsedAt;
    }

    public int getProviderId() {
        return this.ProviderId;
    }

    public void setProviderId(int ProviderId) {
        this.ProviderId = ProviderId;
    }

    public boolean getSynced() {
        return this.Synced;
    }

    public void setSynced(boolean Synced) {
        this.Synced = Synced;
    }

    public String getParseObjectId() {
        return this.ParseObjectId;
    }

    public void setParseObjectId(String ParseObjectId) {
        this.ParseObjectId = ParseObjectId;
    }

    public long getExpiresAt() {
        return this.ExpiresAt;
    }

    public void setExpiresAt(long ExpiresAt) {
        this.ExpiresAt = ExpiresAt;
    }

    public String getAuthToken() {
        return this.AuthToken;
    }

    public void setAuthToken(String AuthToken) {
        this.AuthToken = AuthToken;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<RemoteEntry> getRemoteEntries() {
        if (RemoteEntries == null) {
            // The field is read once into a local, so the null check and the query use the same
            // session even if __setDaoSession runs on another thread meanwhile.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RemoteEntryDao targetDao = daoSession.getRemoteEntryDao();
            // The query runs outside the lock, so two threads may both query; the second check
            // below keeps whichever list was stored first.
            List<RemoteEntry> RemoteEntriesNew = targetDao._queryAccount_RemoteEntries(Id);
            synchronized (this) {
                // Only the first stored result is kept, so every later caller gets the same list
                // instance until a reset.
                if (RemoteEntries == null) {
                    RemoteEntries = RemoteEntriesNew;
                }
            }
        }
        return RemoteEntries;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRemoteEntries() {
        // Synchronized like the assignment in the getter, so a reset cannot interleave with a
        // concurrent store inside the lock.
        RemoteEntries = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Transfer> getTransfers() {
        if (Transfers == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TransferDao targetDao = daoSession.getTransferDao();
            // Same lazy, double-checked load as getRemoteEntries, here for transfers whose account
            // key equals this Id.
            List<Transfer> TransfersNew = targetDao._queryAccount_Transfers(Id);
            synchronized (this) {
                if (Transfers == null) {
                    Transfers = TransfersNew;
                }
            }
        }
        return Transfers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransfers() {
        Transfers = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes through the DAO attached by __setDaoSession; the cached relation lists of this
        // object are not cleared.
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads column values into this same object; the cached RemoteEntries and Transfers
        // lists are left unchanged.
        myDao.refresh(this);
    }
}
