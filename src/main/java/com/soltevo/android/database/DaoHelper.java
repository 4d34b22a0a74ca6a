/*
 * Keeps one process-wide greenDAO database, master and session in static fields and sends generic
 * entity operations to the DAO the session registers for each entity class. open must run before
 * any other method, because every other call reaches the database through the stored session or
 * master. save picks update or insert from the id it is given, and both paths rebuild a
 * RemoteEntry's composite UId before writing. Batch deletes and the manual transaction helpers
 * group work so that it commits as one unit.
 */
package com.soltevo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.ConnectionDao;
import com.soltevo.android.database.dao.DaoMaster;
import com.soltevo.android.database.dao.DaoSession;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.database.dao.Transfer;
import com.soltevo.android.database.dao.TransferDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DaoHelper
{
    private static SQLiteDatabase db = null;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public static void open(Context context)
    {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "instantupload-db", null);
        helper.close();

        try
        {
            // Opens or creates the file named instantupload-db; the master and session built next
            // share this handle, so every DAO from the session writes through it.
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();

            // Passing true creates only the tables that are missing, so existing rows survive each
            // call to open.
            DaoMaster.createAllTables(db, true);
        } catch (SQLiteException e)
        { }
    }

    public static void close()
    {
        if (db != null)
        {
            db.close();
        }
    }

    /**
     * Changes made after this commit at endTransaction only if setTransactionSuccessful was called
     * between the two; otherwise they roll back.
     */
    public static void beginTransaction()
    {
        DaoHelper.getSession().getDatabase().beginTransaction();
    }

    public static <T> long count(Class<T> entityClass)
    {
        AbstractDao<T, Long> dao = DaoHelper.getDao(entityClass);
        return dao.count();
    }

    public static void create()
    {
        DaoMaster.createAllTables(DaoHelper.getSession().getDatabase(), true);
    }

    @SuppressWarnings("unchecked")
    public static <T> void delete(T entity)
    {
        // The DAO is chosen by the entity's runtime class, so that class must be registered in the
        // session; a null entity fails here at getClass.
        AbstractDao<T, Long> dao = DaoHelper.getDao((Class<T>) entity.getClass());
        dao.delete(entity);
    }

    public static void drop()
    {
        DaoMaster.dropAllTables(DaoHelper.getSession().getDatabase(), true);
    }

    public static void endTransaction()
    {
        DaoHelper.getSession().getDatabase().endTransaction();
    }

    public static AccountDao getAccountDao()
    {

        return DaoHelper.getDao(Account.class);
    }

    public static ConnectionDao getConnectionDao()
    {
        return DaoHelper.getDao(Connection.class);
    }

    /**
     * Unchecked cast: the type the caller assigns the result to decides the DAO subtype, so a
     * mismatched target fails with ClassCastException at the caller.
     */
    public static <T, Dao extends AbstractDao<T, Long>> Dao getDao(Class<T> entityClass) {
        return (Dao) daoSession.getDao(entityClass);
    }

    public static DaoMaster getMaster()
    {
        return daoMaster;
    }

    public static <T, Dao extends AbstractDao<T, Long>> QueryBuilder<T> getQueryBuilder(Class<T> entityClass) {
        Dao dao = DaoHelper.getDao(entityClass);
        return dao.queryBuilder();
    }

    public static RemoteEntryDao getRemoteEntryDao()
    {
        return DaoHelper.getDao(RemoteEntry.class);
    }

    public static DaoSession getSession()
    {
        return daoSession;
    }

    public static TransferDao getTransferDao()
    {
        return DaoHelper.getDao(Transfer.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> long insert(T entity)
    {
        long id;
        AbstractDao<T, Long> dao = DaoHelper.getDao((Class<T>) entity.getClass());
        // The UId is rebuilt from the current ids just before the write, so the stored key matches
        // remoteId, accountId and parentId.
        if (entity instanceof RemoteEntry)
        {
            RemoteEntry remoteEntry = (RemoteEntry) entity;
            remoteEntry.setUId(generateRemoteEntryUID(remoteEntry));

            id = DaoHelper.getRemoteEntryDao().insert(remoteEntry);
        }
        else
        {
            id = dao.insert(entity);
        }

        return id;
    }

    /**
     * For remote id abc, account 3 and parent 7 this gives abc-3-7; a null part prints as null, as
     * in abc-3-null.
     */
    public static String generateRemoteEntryUID(RemoteEntry remoteEntry)
    {
        return String.format("%s-%s-%s",
                remoteEntry.getRemoteId(),
                remoteEntry.getAccountId(),
                remoteEntry.getParentId());
    }

    public static String generateTransferUID(Transfer transfer, Connection connection)
    {
        // Six dash-joined parts, each turned into text through concatenation, so a null part
        // becomes null; connection itself must be non-null.
        return String.format("%s-%s-%s-%s-%s-%s",
                transfer.getAccountId() + "",
                transfer.getDownload() + "",
                transfer.getUpload() + "",
                transfer.getLocalEntry(),
                "" + transfer.getRemoteEntryId(),
                connection.getId() + "");
    }

    public static <T> T load(Class<T> entityClass, Long id)
    {
        T item = null;
        if (id != null)
        {
            AbstractDao<T, Long> dao = DaoHelper.getDao(entityClass);
            item = dao.load(id);
        }

        return item;
    }

    /**
     * Drops every table and recreates them empty, so all stored rows are lost.
     */
    public static void reset()
    {
        DaoHelper.drop();
        DaoHelper.create();
    }

    /**
     * The id argument, not the entity's own id, picks the path: save(e, 5L) updates and returns
     * false, while save(e, null) or save(e, 0L) inserts and returns true; the new row id is not
     * returned.
     */
    public static <T> boolean save(T entity, Long id)
    {
        if (id != null && id > 0)
        {
            DaoHelper.update(entity);

            return false;
        }

        DaoHelper.insert(entity);

        return true;
    }

    public static <T> void deleteAll(final T[] entities)
    {
        // runInTx wraps the loop in one transaction, so if any delete throws, none of the
        // deletions is kept; the elements may be of different entity classes.
        DaoHelper.getSession().runInTx(new Runnable()
        {
            public void run()
            {
                for (T e : entities)
                {
                    DaoHelper.delete(e);
                }
            }
        });
    }

    public static void setTransactionSuccessful()
    {
        DaoHelper.getSession().getDatabase().setTransactionSuccessful();
    }

    @SuppressWarnings("unchecked")
    private static <T> void update(T entity)
    {
        AbstractDao<T, Long> dao = DaoHelper.getDao((Class<T>) entity.getClass());
        // Same as in insert: the UId is regenerated so that edits to remoteId, accountId or
        // parentId reach the stored key.
        if (entity instanceof RemoteEntry)
        {
            RemoteEntry remoteEntry = (RemoteEntry) entity;
            remoteEntry.setUId(generateRemoteEntryUID(remoteEntry));

            DaoHelper.getRemoteEntryDao().update(remoteEntry);
        }
        else
        {
            dao.update(entity);
        }
    }

    public static <T> void deleteAll(final List<T> entries)
    {
        getSession().runInTx(new Runnable()
        {
            public void run()
            {
                for (T e : entries)
                {
                    DaoHelper.delete(e);
                }
            }
        });
    }
}
