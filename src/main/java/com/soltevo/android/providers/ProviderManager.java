/*
 * Keeps a single registry of providers keyed by provider id and answers lookups by id or by exact
 * class. The static block instantiates each known provider, and each Provider constructor calls
 * getInstance().registerProvider, so the registry is full once this class is initialized. It also
 * fetches, through greenDAO, the most recently used account for a provider.
 */
package com.soltevo.android.providers;

import android.util.SparseArray;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.impl.box.BoxProvider;
import com.soltevo.android.providers.impl.copy.CopyProvider;
import com.soltevo.android.providers.impl.drive.DriveProvider;
import com.soltevo.android.providers.impl.dropbox.DropboxProvider;
import com.soltevo.android.providers.impl.ftp.FtpProvider;
import com.soltevo.android.providers.impl.hkn.HknProvider;
import com.soltevo.android.providers.impl.owncloud.OwncloudProvider;
import com.soltevo.android.providers.impl.skydrive.SkydriveProvider;
import com.soltevo.android.providers.impl.selvafen.SelvaFenProvider;
import com.soltevo.android.providers.impl.webdav.WebDavProvider;
import com.soltevo.android.providers.impl.yandex.YandexProvider;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ProviderManager {
    private final SparseArray<Provider> providers = new SparseArray<Provider>();

    /**
     * Must stay above the static block: static initializers run in textual order, and if this
     * assignment came later it would replace the instance the providers had just registered into.
     */
    private static ProviderManager instance = new ProviderManager();

    private ProviderManager() { }


    // Each provider registers itself with the manager in its constructor
    static {
        new DriveProvider();
        new BoxProvider();
        new SelvaFenProvider();
        new DropboxProvider();
        new SkydriveProvider();
        new OwncloudProvider();
        new WebDavProvider();
        new YandexProvider();

    new HknProvider();
    new CopyProvider();
    new FtpProvider();

    }



    /**
     * SparseArray keeps its keys sorted, so the ids come out in ascending order.
     */
    public static List<Integer> getProviderIds(){
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i<getInstance().providers.size(); i++) {
            ids.add(getInstance().providers.keyAt(i));
        }

        return ids;
    }

    public static ProviderManager getInstance(){
        if (instance == null) {
            instance = new ProviderManager();
        }
        return instance;
    }

    /**
     * The first provider registered for an id wins; a later one with the same id is silently
     * ignored.
     */
    public void registerProvider(Provider service){
        if (providers.get(service.getProviderId()) == null) {
            providers.put(service.getProviderId(), service);
        }
    }

    /**
     * Callers never get null back: an unknown id throws NoServiceRegisteredForIdException carrying
     * that id.
     */
    public Provider getProviderById(int serviceId){
        Provider service = providers.get(serviceId);
        if (service == null) {
            throw new NoServiceRegisteredForIdException(serviceId);
        }
        return service;
    }
    
    /**
     * Filters accounts by provider, sorts by LastUsedAt descending and keeps one row, so unique()
     * yields the most recently used account, or null when the provider has none.
     */
    public static Account getLatest(int providerId){
    	QueryBuilder<Account> queryBuilder = DaoHelper.getAccountDao().queryBuilder();
        queryBuilder.where(AccountDao.Properties.ProviderId.eq(providerId));
		queryBuilder.orderDesc(AccountDao.Properties.LastUsedAt);
		queryBuilder.limit(1);
		return queryBuilder.unique();
    }
    
    public int getLogo(int id){
    	return getProviderById(id).getLogo();
    }

    /**
     * Compares the exact runtime class, so a subclass of providerClass does not match. When nothing
     * matches, the exception carries -1 instead of an id.
     */
    public Provider getProviderByClass(Class<? extends  Provider> providerClass) {
        for (int i = 0; i<providers.size(); i++) {
            int key = providers.keyAt(i);
            Provider provider = providers.get(key);
            if (provider.getClass().equals(providerClass)) {
                return provider;
            }
        }
        throw new NoServiceRegisteredForIdException(-1);
    }
}
