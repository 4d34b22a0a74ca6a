/*
 * A persisted link between an account and a remote entry, carrying folder strings and a
 * last-upload value. Each to-one relation caches the loaded object together with the key it was
 * loaded for; a getter queries again only when the current foreign key differs from that resolved
 * key, and a setter updates object, id and resolved key together. Lookups need a session attached
 * through __setDaoSession, otherwise they throw DaoException.
 */
package com.soltevo.android.database.dao;

import de.greenrobot.dao.DaoException;

public class Connection {

    private Long Id;

    private Long RemoteEntryId;

    private String LocalFolders;

    private Long AccountId;

    private String RemoteFolders;

    /**
     * Never null: it starts at 0, and the setter, also used by the full constructor, maps null to
     * 0.
     */
    private Long LastUpload = (long) 0;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConnectionDao myDao;

    private RemoteEntry RemoteEntry;

    /**
     * Foreign key the cached RemoteEntry was loaded for; null means nothing is cached.
     */
    private Long RemoteEntry__resolvedKey;

    private Account Account;

    private Long Account__resolvedKey;

    public Connection() {
    }

    public Connection(Long Id) {
        this.Id = Id;
    }

    public Connection(Long Id, Long RemoteEntryId, String LocalFolders, Long AccountId, String RemoteFolders,
            Long LastUpload) {
        this.Id = Id;
        this.RemoteEntryId = RemoteEntryId;
        this.LocalFolders = LocalFolders;
        this.AccountId = AccountId;
        this.RemoteFolders = RemoteFolders;
        setLastUpload(LastUpload);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getConnectionDao() : null;
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public Long getRemoteEntryId() {
        return this.RemoteEntryId;
    }

    public void setRemoteEntryId(Long RemoteEntryId) {
        this.RemoteEntryId = RemoteEntryId;
    }

    /** To-one relationship, resolved on first access. */
    public RemoteEntry getRemoteEntry() {
        Long __key = this.RemoteEntryId;
        // Example: cached for key 3, then setRemoteEntryId(5) makes the next call load key 5.
        // While RemoteEntryId is null the resolved key stays null, so every call goes to the DAO.
        if (RemoteEntry__resolvedKey == null || !RemoteEntry__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RemoteEntryDao targetDao = daoSession.getRemoteEntryDao();
            RemoteEntry RemoteEntryNew = targetDao.load(__key);
            synchronized (this) {
                // Object and key are assigned under one lock so another thread never sees one
                // updated without the other.
                RemoteEntry = RemoteEntryNew;
            	RemoteEntry__resolvedKey = __key;
            }
        }
        return RemoteEntry;
    }

    public void setRemoteEntry(RemoteEntry RemoteEntry) {
        synchronized (this) {
            this.RemoteEntry = RemoteEntry;
            // Passing null clears the id; because the resolved key follows the id, the next getter
            // returns this object without a query when its id is non-null.
            RemoteEntryId = RemoteEntry == null ? null : RemoteEntry.getId();
            RemoteEntry__resolvedKey = RemoteEntryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Account getAccount() {
        Long __key = this.AccountId;
        // Same resolved-key check as getRemoteEntry, keyed on AccountId.
        if (Account__resolvedKey == null || !Account__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AccountDao targetDao = daoSession.getAccountDao();
            Account AccountNew = targetDao.load(__key);
            synchronized (this) {
                Account = AccountNew;
            	Account__resolvedKey = __key;
            }
        }
        return Account;
    }

    public void setAccount(Account Account) {
        synchronized (this) {
            this.Account = Account;
            AccountId = Account == null ? null : Account.getId();
            Account__resolvedKey = AccountId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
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
        myDao.refresh(this);
    }

    public String getLocalFolders() {
        return LocalFolders;
    }

    public void setLocalFolders(String localFolders) {
        this.LocalFolders = localFolders;
    }

    public Long getAccountId() {
        return AccountId;
    }

    /**
     * Changing only the id leaves the cached Account in place until the next getAccount sees the
     * mismatch and reloads.
     */
    public void setAccountId(Long accountId) {
        this.AccountId = accountId;
    }

    public String getRemoteFolders() {
        return RemoteFolders;
    }

    public void setRemoteFolders(String remoteFolders) {
        this.RemoteFolders = remoteFolders;
    }

    public Long getLastUpload() {
        return LastUpload;
    }

    public void setLastUpload(Long lastUpload) {
        // Example: setLastUpload(null) stores 0, while setLastUpload(1200L) stores 1200.
        this.LastUpload = (lastUpload != null ? lastUpload : 0);
    }
}
