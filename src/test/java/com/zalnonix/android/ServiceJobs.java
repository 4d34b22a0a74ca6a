package com.zalnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.FileObserver;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.Transfer;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.settings.Preferences_;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Set-up shared by the service-side job tests: a WebDAV account (provider 9) on the local apache2
 * server of .ci/webdav-server.sh (files in webdav.root), the device state uploadTransfer reads
 * (Wi-Fi, roaming, charger), UploadService_ created from the intent the application started, and a
 * wait for the work it runs on BackgroundExecutor.
 */
class ServiceJobs {
    static final File ROOT = new File(System.getProperty("webdav.root", "/tmp/zalnonix-webdav/root"));

    final Application app = RuntimeEnvironment.getApplication();
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final List<File> remoteFolders = new ArrayList<File>();
    private ServiceController<UploadService_> service;

    ServiceJobs() throws Exception {
        FreshEventBus.reset();
        Process server = new ProcessBuilder("bash", ".ci/webdav-server.sh").inheritIO().start();
        assertEquals(0, server.waitFor());
        executor.allowCoreThreadTimeOut(true);
        BackgroundExecutor.setExecutor(executor);
        prefs().finishedWizard().put(true);
        device(true, false, BatteryManager.BATTERY_PLUGGED_AC);
    }

    static Preferences_ prefs() {
        return StartupApplication.getPreferences();
    }

    /** Wi-Fi up or down (then the mobile network is active), roaming, and the charger plugged (0: none). */
    void device(boolean wifi, boolean roaming, int plugged) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo active = wifi ? wifiInfo : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        active.setRoaming(roaming);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setActiveNetworkInfo(active);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged > 0 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** Creates the service from the intent StartupApplication_ started, as the system would. */
    UploadService_ start() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UploadService_.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(UploadService_.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    /**
     * Waits until at least minTasks pieces of background work were started and all have finished
     * (each upload posts StartTransferEvent, which starts the next one before it ends).
     */
    void awaitIdle(long minTasks) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (executor.getTaskCount() < minTasks || executor.getCompletedTaskCount() < executor.getTaskCount()) {
            assertTrue("background work still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    void tearDown() throws Exception {
        awaitIdle(0);
        if (service != null)
            service.destroy();
        for (File folder : remoteFolders) {
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                files[i].delete();
            folder.delete();
        }
    }

    static Account account() {
        Account account = new Account();
        account.setProviderId(ApplicationConstants.PROVIDER_WEBDAV);
        account.setName("tester");
        account.setRemoteId("tester");
        account.setRemoteName("tester@@#@@127.0.0.1:8089/webdav/");
        account.setPublicKey("tester-pw");
        account.setPrivateKey("127.0.0.1:8089/webdav/");
        account.setAuthToken("0");
        DaoHelper.save(account, null);
        return account;
    }

    /** A folder name not yet on the server; its server folder is removed after the test. */
    String uniqueName(String prefix) {
        String name = prefix + System.nanoTime();
        remoteFolders.add(new File(ROOT, name));
        return name;
    }

    /** Creates the remote folder through the provider and returns its stored row. */
    RemoteEntry remoteFolder(Account account, String name) {
        return ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_WEBDAV).getCreateFolderMethod()
                .execute(app, null, account, name).getNewFolder();
    }

    static File localFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        folder.mkdirs();
        return folder;
    }

    static File write(File file, String text, long modified) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(modified);
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static Connection connection(Account account, String localFolders, String remoteFolders) {
        Connection connection = new Connection();
        connection.setAccountId(account.getId());
        connection.setRemoteEntryId(0L);
        connection.setLocalFolders(localFolders);
        connection.setRemoteFolders(remoteFolders);
        DaoHelper.save(connection, null);
        return connection;
    }

    /** A due upload, queued the way the service queues one. */
    static Transfer transfer(Connection connection, Account account, RemoteEntry folder, File file) {
        Transfer transfer = new Transfer();
        transfer.setAccount(account);
        transfer.setCreatedAt(connection.getId());
        transfer.setErrorReason(-1);
        transfer.setLocalEntry(file.getAbsolutePath());
        transfer.setProviderId(ApplicationConstants.PROVIDER_WEBDAV);
        transfer.setRemoteEntry(folder);
        transfer.setUpdatedAt(System.currentTimeMillis() - 1000);
        transfer.setUpload(true);
        transfer.setUId(DaoHelper.generateTransferUID(transfer, connection));
        DaoHelper.save(transfer, null);
        return transfer;
    }

    static Transfer reload(Transfer transfer) {
        DaoHelper.getSession().clear();
        return DaoHelper.load(Transfer.class, transfer.getId());
    }

    /**
     * The service's observer of a local folder. Android reports CLOSE_WRITE through inotify;
     * Robolectric's FileObserver reports only create, modify and delete, so a test hands the
     * observer the event itself.
     */
    @SuppressWarnings("unchecked")
    static Map<String, FileObserver> observers(UploadService service) throws Exception {
        Field field = UploadService.class.getDeclaredField("fileObservers");
        field.setAccessible(true);
        return (Map<String, FileObserver>) field.get(service);
    }
}
