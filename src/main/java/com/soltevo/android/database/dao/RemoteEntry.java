/*
 * Holds one REMOTE_ENTRY row in fields that RemoteEntryDao binds and reads in column order, and
 * lazily resolves the Account and parent RemoteEntry through the DaoSession that
 * RemoteEntryDao.attachEntity injects. Each relation caches the loaded object together with the id
 * it was loaded for, and a getter reloads only when the current foreign key differs from that id.
 * Setting a relation object updates key and cache together, while setting the id alone just makes
 * the next getter reload.
 */
package com.soltevo.android.database.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table REMOTE_ENTRY: a file or folder of an account. ParentId is null (or 0) for
 * an entry in the account's root.
 */
public class RemoteEntry {

    /**
     * Null until the row is inserted; RemoteEntryDao.updateKeyAfterInsert then copies the SQLite
     * row id here.
     */
    private Long Id;
    /**
     * Produced by DaoHelper.generateRemoteEntryUID after the other fields are set; UploadMethod
     * matches existing rows by it.
     */
    private String UId;
    private String RemoteId;
    private String Name;
    /**
     * Epoch milliseconds: the Box methods fill these from System.currentTimeMillis or, for
     * RemoteModifiedAt when listing, from the item's modified date (0 when absent).
     */
    private long CreatedAt;
    private long UpdatedAt;
    private long RemoteModifiedAt;
    private int ProviderId;
    /**
     * Stored as INTEGER 1 or 0 and read back as true for any non-zero value.
     */
    private boolean Folder;
    private boolean VirtualFolder;
    private boolean Deleted;
    private boolean Favourite;
    private boolean HasThumbnail;
    private String Thumbnail;
    private long Size;
    /**
     * Foreign key of the owning Account; setAccount keeps it in step with the cached Account
     * object.
     */
    private Long AccountId;
    private Long ParentId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached Account and the AccountId value it was loaded for; a mismatch between them makes
     * getAccount reload.
     */
    private Account Account;
    private Long Account__resolvedKey;

    /**
     * Same caching pair as for Account, for the parent entry loaded from this same table.
     */
    private RemoteEntry Parent;
    private Long Parent__resolvedKey;


    public RemoteEntry() {
    }

    /**
     * Arguments follow the table's column order 0 to 16, which RemoteEntryDao.readEntity relies on
     * when it passes cursor values by position.
     */
    public RemoteEntry(Long Id, String UId, String RemoteId, String Name, long CreatedAt, long UpdatedAt, long RemoteModifiedAt, int ProviderId, boolean Folder, boolean VirtualFolder, boolean Deleted, boolean Favourite, boolean HasThumbnail, String Thumbnail, long Size, Long AccountId, Long ParentId) {
        this.Id = Id;
        this.UId = UId;
        this.RemoteId = RemoteId;
        this.Name = Name;
        this.CreatedAt = CreatedAt;
        this.UpdatedAt = UpdatedAt;
        this.RemoteModifiedAt = RemoteModifiedAt;
        this.ProviderId = ProviderId;
        this.Folder = Folder;
        this.VirtualFolder = VirtualFolder;
        this.Deleted = Deleted;
        this.Favourite = Favourite;
        this.HasThumbnail = HasThumbnail;
        this.Thumbnail = Thumbnail;
        this.Size = Size;
        this.AccountId = AccountId;
        this.ParentId = ParentId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    public String getRemoteId() {
        return RemoteId;
    }

    public void setRemoteId(String RemoteId) {
        this.RemoteId = RemoteId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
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

    public long getRemoteModifiedAt() {
        return RemoteModifiedAt;
    }

    public void setRemoteModifiedAt(long RemoteModifiedAt) {
        this.RemoteModifiedAt = RemoteModifiedAt;
    }

    public int getProviderId() {
        return ProviderId;
    }

    public void setProviderId(int ProviderId) {
        this.ProviderId = ProviderId;
    }

    public boolean getFolder() {
        return Folder;
    }

    public void setFolder(boolean Folder) {
        this.Folder = Folder;
    }

    public boolean getVirtualFolder() {
        return VirtualFolder;
    }

    public void setVirtualFolder(boolean VirtualFolder) {
        this.VirtualFolder = VirtualFolder;
    }

    public boolean getDeleted() {
        return Deleted;
    }

    public void setDeleted(boolean Deleted) {
        this.Deleted = Deleted;
    }

    public boolean getFavourite() {
        return Favourite;
    }

    public void setFavourite(boolean Favourite) {
        this.Favourite = Favourite;
    }

    public boolean getHasThumbnail() {
        return HasThumbnail;
    }

    public void setHasThumbnail(boolean HasThumbnail) {
        this.HasThumbnail = HasThumbnail;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String Thumbnail) {
        this.Thumbnail = Thumbnail;
    }

    public long getSize() {
        return Size;
    }

    public void setSize(long Size) {
        this.Size = Size;
    }

    public Long getAccountId() {
        return AccountId;
    }

    public void setAccountId(Long AccountId) {
        this.AccountId = AccountId;
    }

    public Long getParentId() {
        return ParentId;
    }

    public void setParentId(Long ParentId) {
        this.ParentId = ParentId;
    }

    /** To-one relationship, resolved on first access. */
    public Account getAccount() {
        // Example: AccountId 5 with resolved key 5 returns the cached Account without a query;
        // after setAccountId(7) the keys differ and account 7 is loaded. A null AccountId leaves
        // the resolved key null, so the load branch runs on every call.
        Long __key = this.AccountId;
        if (Account__resolvedKey == null || !Account__resolvedKey.equals(__key)) {
            // Reached only when a load is due, so an entity whose Account was set with setAccount
            // from a saved Account works without a session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AccountDao targetDao = daoSession.getAccountDao();
            // The query runs outside the lock; the object and its key are then assigned together
            // inside synchronized (this).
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
            // An Account not yet inserted has a null id, so AccountId and the resolved key both
            // become null and the next getAccount goes back to the database.
            AccountId = Account == null ? null : Account.getId();
            Account__resolvedKey = AccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public RemoteEntry getParent() {
        // Same lookup as getAccount, but through RemoteEntryDao, because the parent is a row of
        // this same table.
        Long __key = this.ParentId;
        if (Parent__resolvedKey == null || !Parent__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RemoteEntryDao targetDao = daoSession.getRemoteEntryDao();
            RemoteEntry ParentNew = targetDao.load(__key);
            synchronized (this) {
                Parent = ParentNew;
            	Parent__resolvedKey = __key;
            }
        }
        return Parent;
    }

    public void setParent(RemoteEntry Parent) {
        synchronized (this) {
            this.Parent = Parent;
            // Passing null, as the Box methods do for entries in the account's root, clears
            // ParentId.
            ParentId = Parent == null ? null : Parent.getId();
            Parent__resolvedKey = ParentId;
        }
    }

}
