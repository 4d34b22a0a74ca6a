/*
 * Row object for the TRANSFER table, with one field per column in the order TransferDao binds and
 * reads them. Two to-one links are resolved lazily through the session that TransferDao hands over
 * on attach: Account via AccountId and RemoteEntry via RemoteEntryId. Each cached related object
 * is tagged with the key it was loaded for, so changing the id field makes the next getter load
 * again. delete, update and refresh forward to TransferDao and throw DaoException while no session
 * is attached.
 */
package com.soltevo.android.database.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table TRANSFER.
 */
public class Transfer {

    /**
     * Null until the row is inserted: bindValues then leaves the ID slot unbound, and
     * updateKeyAfterInsert stores the row id SQLite assigned.
     */
    private Long Id;
    /**
     * Bound with bindString and stored in a NOT NULL column, so it must be set before insert or
     * update.
     */
    private String UId;
    private long CreatedAt;
    private long UpdatedAt;
    private int ProviderId;
    private int Retries;
    private int ErrorReason;
    private String LocalEntry;
    /**
     * Like the other three flags, this is stored as INTEGER 1 or 0 and read back as true for any
     * nonzero value.
     */
    private boolean Done;
    private boolean Temporarily;
    private boolean Download;
    private boolean Upload;
    /**
     * Has no relation getter. TransferDao._queryLink_Transfers uses it to list all transfers
     * sharing a link id.
     */
    private Long LinkId;
    private Long AccountId;
    private Long RemoteEntryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TransferDao myDao;

    /**
     * The cached Account plus the AccountId it was loaded for. A null resolved key means the
     * relation has not been resolved yet.
     */
    private Account account;
    private Long account__resolvedKey;
    private RemoteEntry RemoteEntry;
    private Long RemoteEntry__resolvedKey;

    public Transfer() {
    }

    public Transfer(Long Id) {
        this.Id = Id;
    }

    /**
     * Argument order matches the column order; TransferDao.readEntity calls this with cursor
     * offsets 0 through 14.
     */
    public Transfer(Long Id, String UId, long CreatedAt, long UpdatedAt, int ProviderId, int Retries, int ErrorReason, String LocalEntry, boolean Done, boolean Temporarily, boolean Download, boolean Upload, Long LinkId, Long AccountId, Long RemoteEntryId) {
        this.Id = Id;
        this.UId = UId;
        this.CreatedAt = CreatedAt;
        this.UpdatedAt = UpdatedAt;
        this.ProviderId = ProviderId;
        this.Retries = Retries;
        this.ErrorReason = ErrorReason;
        this.LocalEntry = LocalEntry;
        this.Done = Done;
        this.Temporarily = Temporarily;
        this.Download = Download;
        this.Upload = Upload;
        this.LinkId = LinkId;
        this.AccountId = AccountId;
        this.RemoteEntryId = RemoteEntryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is derived from the session, so passing null detaches the entity for delete,
        // update and refresh as well as for relation loading.
        myDao = daoSession != null ? daoSession.getTransferDao() : null;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(long CreatedAt) {
        this.CreatedAt = CreatedAt;
    }

    public long getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(long UpdatedAt) {
        this.UpdatedAt = UpdatedAt;
    }

    public int getProviderId() {
        return ProviderId;
    }

    public void setProviderId(int ProviderId) {
        this.ProviderId = ProviderId;
    }

    public int getRetries() {
        return Retries;
    }

    public void setRetries(int Retries) {
        this.Retries = Retries;
    }

    public int getErrorReason() {
        return ErrorReason;
    }

    public void setErrorReason(int ErrorReason) {
        this.ErrorReason = ErrorReason;
    }

    public String getLocalEntry() {
        return LocalEntry;
    }

    public void setLocalEntry(String LocalEntry) {
        this.LocalEntry = LocalEntry;
    }

    public boolean getDone() {
        return Done;
    }

    public void setDone(boolean Done) {
        this.Done = Done;
    }

    public boolean getTemporarily() {
        return Temporarily;
    }

    public void setTemporarily(boolean Temporarily) {
        this.Temporarily = Temporarily;
    }

    public boolean getDownload() {
        return Download;
    }

    public void setDownload(boolean Download) {
        this.Download = Download;
    }

    public boolean getUpload() {
        return Upload;
    }

    public void setUpload(boolean Upload) {
        this.Upload = Upload;
    }

    public Long getLinkId() {
        return LinkId;
    }

    public void setLinkId(Long LinkId) {
        this.LinkId = LinkId;
    }

    public Long getAccountId() {
        return AccountId;
    }

    public void setAccountId(Long AccountId) {
        this.AccountId = AccountId;
    }

    public Long getRemoteEntryId() {
        return RemoteEntryId;
    }

    public void setRemoteEntryId(Long RemoteEntryId) {
        this.RemoteEntryId = RemoteEntryId;
    }

    /** To-one relationship, resolved on first access. */
    public Account getAccount() {
        Long __key = this.AccountId;
        // Reloads when nothing is cached or AccountId has changed. For example, with AccountId 5
        // the first call loads account 5 and caches it under key 5, and a second call returns it
        // without a query. After setAccountId(7) the keys differ, so the next call loads 7. A null
        // AccountId keeps the resolved key null, so this branch runs on every call. The detached
        // check is reached only when a load is needed.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AccountDao targetDao = daoSession.getAccountDao();
            Account accountNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired assignment is synchronized, so
            // another thread never sees the object with a mismatched key.
            synchronized (this) {
                account = accountNew;
            	account__resolvedKey = __key;
            }
        }
        return account;
    }

    public void setAccount(Account account) {
        synchronized (this) {
            this.account = account;
            // The foreign key is taken from the given object, so an Account without an id yields a
            // null AccountId. Setting the resolved key lets the next getAccount return this object
            // without a query.
            AccountId = account == null ? null : account.getId();
            account__resolvedKey = AccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public RemoteEntry getRemoteEntry() {
        Long __key = this.RemoteEntryId;
        // Same scheme as getAccount, keyed on RemoteEntryId: it loads when nothing is cached or
        // the id has changed since the last load.
        if (RemoteEntry__resolvedKey == null || !RemoteEntry__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RemoteEntryDao targetDao = daoSession.getRemoteEntryDao();
            RemoteEntry RemoteEntryNew = targetDao.load(__key);
            synchronized (this) {
                RemoteEntry = RemoteEntryNew;
            	RemoteEntry__resolvedKey = __key;
            }
        }
        return RemoteEntry;
    }

    public void setRemoteEntry(RemoteEntry RemoteEntry) {
        synchronized (this) {
            this.RemoteEntry = RemoteEntry;
            // Copies the given entry's id into RemoteEntryId, and marks it resolved so
            // getRemoteEntry returns this object without querying.
            RemoteEntryId = RemoteEntry == null ? null : RemoteEntry.getId();
            RemoteEntry__resolvedKey = RemoteEntryId;
        }
    }

    /** Deletes this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity created with new stays detached
        // until the DAO attaches it.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Reloads this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
