/*
 * Creates one DAO for each of four entities (RemoteEntry, Account, Transfer, Connection) over a
 * single SQLite database. Each DAO is registered under its entity class, so the base session can
 * route generic entity operations to it, and attached entities can reach sibling DAOs to resolve
 * relations. Each DAO gets its own cloned config with an identity scope of the requested type, and
 * clear() empties all four scopes.
 */
package com.soltevo.android.database.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig remoteEntryDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig transferDaoConfig;
    private DaoConfig connectionDaoConfig;

    private final RemoteEntryDao remoteEntryDao;
    private final AccountDao accountDao;
    private final TransferDao transferDao;
    private final ConnectionDao connectionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for every DAO class read here, or get returns null and the
        // clone call throws. The identity scope is set up on the clone rather than on the map's
        // entry.
        remoteEntryDaoConfig = daoConfigMap.get(RemoteEntryDao.class).clone();
        remoteEntryDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        transferDaoConfig = daoConfigMap.get(TransferDao.class).clone();
        transferDaoConfig.initIdentityScope(type);

        connectionDaoConfig = daoConfigMap.get(ConnectionDao.class).clone();
        connectionDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each receives this session
        // so it can hand it to the entities it attaches.
        remoteEntryDao = new RemoteEntryDao(remoteEntryDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        transferDao = new TransferDao(transferDaoConfig, this);
        connectionDao = new ConnectionDao(connectionDaoConfig, this);

        registerDao(RemoteEntry.class, remoteEntryDao);
        registerDao(Account.class, accountDao);
        registerDao(Transfer.class, transferDao);
        registerDao(Connection.class, connectionDao);
    }
    
    /**
     * Empties each DAO's entity cache, so later loads build fresh objects from the database
     * instead of returning instances already held.
     */
    public void clear() {
        remoteEntryDaoConfig.getIdentityScope().clear();
        accountDaoConfig.getIdentityScope().clear();
        transferDaoConfig.getIdentityScope().clear();
        connectionDaoConfig.getIdentityScope().clear();
    }

    public RemoteEntryDao getRemoteEntryDao() {
        return remoteEntryDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public TransferDao getTransferDao() {
        return transferDao;
    }

    public ConnectionDao getConnectionDao() {
        return connectionDao;
    }

}
