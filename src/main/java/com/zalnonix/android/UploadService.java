/*
 * Uploads media files from watched local folders to each connection's remote folder in the
 * background, one file at a time. A synchronization pass and per-folder FileObservers compare
 * local files with the connection's last-upload time and the remote listing, and queue new
 * Transfer rows in the database. uploadTransfer then picks the first due transfer, runs the
 * provider's upload method and either marks it done or schedules a retry. Each finished attempt
 * posts StartTransferEvent, which calls uploadTransfer again, so the queue drains until a pass
 * finds nothing to do. A 15-minute timer restarts draining. Free uploads and a dated log on
 * external storage limit uploading when settings are invalid.
 */
package com.zalnonix.android;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.ConnectionDao;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.Transfer;
import com.soltevo.android.database.dao.TransferDao;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.soltevo.android.providers.methods.results.ListResult;
import com.soltevo.android.transfers.ui.events.RefreshTransferAdapterEvent;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EService;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.Trace;
import com.zalnonix.android.events.CancelTransferEvent;
import com.zalnonix.android.events.StartSynchronizationEvent;
import com.zalnonix.android.events.StartTransferEvent;
import com.zalnonix.android.events.SynchronizationFinishedEvent;
import com.zalnonix.android.events.SynchronizationStartedEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

@EService
public class UploadService extends Service {

    /**
     * Reported through getStatus; SYNCHRONIZING_FILESYSTEM is set only while
     * startSynchronizationInBackground walks connections, and its finally block resets it to IDLE.
     */
    public enum Status {
        SYNCHRONIZING_FILESYSTEM, IDLE
    }

    /**
     * Set by the constructor, so getInstance returns null until the system has created the
     * service.
     */
    private static UploadService instance;

    public Status status = Status.IDLE;
    /**
     * Holds the transfer being uploaded for one pass of uploadTransfer; it is reset to null at the
     * end of that pass.
     */
    private Transfer uploadingTransfer;
    /**
     * Kept only for the length of the upload call, so that a CancelTransferEvent arriving on
     * another thread can cancel the running upload.
     */
    private ITransferMethod uploadMethod;
    /**
     * Keyed by local folder path; observeLocalFolders adds an observer only for a path not yet
     * present, and the map is stopped and emptied before every rebuild.
     */
    private ConcurrentHashMap<String, FileObserver> fileObservers = new ConcurrentHashMap<String, FileObserver>();
    /**
     * Held by the full synchronization and by every observer rescan, so the two never queue
     * transfers or move a connection's lastUpload at the same time.
     */
    private Object synchSemaphore = new Object();

    public static UploadService getInstance() {
        return instance;
    }

    public UploadService() {
        super();
        instance = this;
    }

    /**
     * Serializes uploadTransfer, so timer ticks and StartTransferEvents never upload two files at
     * once.
     */
    private Object uploadSemaphore = new Object();
    private Timer timer;

    @SystemService
    protected NotificationManager notificationManager;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the onEvent and onEventMainThread handlers below with the default EventBus;
        // onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // migrate old data
        if (StartupApplication.getPreferences().finishedWizard().get() && StartupApplication.getPreferences().lastAccountId().get() != -1 && DaoHelper.getConnectionDao().count() == 0) {
            Connection connection = new Connection();
            connection.setAccountId(StartupApplication.getPreferences().lastAccountId().get());
            connection.setRemoteEntryId(StartupApplication.getPreferences().lastRemoteFolderId().get());
            connection.setLocalFolders(StartupApplication.getPreferences().localFolders().get());
            connection.setRemoteFolders(StartupApplication.getPreferences().remoteFolders().get());
            connection.setLastUpload(StartupApplication.getPreferences().latestUploadedFile().get());
            // Saving first gives the connection its id, which the transfer loop below needs.
            DaoHelper.save(connection, null);

            // Resetting the account id to -1 stops the migration from running again, even if the
            // connections are deleted later.
            StartupApplication.getPreferences().lastAccountId().put(-1L);
            StartupApplication.getPreferences().lastRemoteFolderId().put(-1L);
            StartupApplication.getPreferences().localFolders().put("");
            StartupApplication.getPreferences().remoteFolders().put("");
            List<Transfer> transfers = DaoHelper.getTransferDao().loadAll();
            for (Transfer t : transfers) {
                // createdAt is used as the owning connection's id; uploadTransfer looks up the
                // connection by it and deletes transfers whose connection is gone.
                t.setCreatedAt(connection.getId());
                t.setUId(DaoHelper.generateTransferUID(t, connection));
            }
            // Writes all migrated transfers in one transaction rather than one update per row.
            DaoHelper.getTransferDao().updateInTx(transfers);
        }

        // starts the observer
        for (FileObserver observer : fileObservers.values()) {
            observer.stopWatching();
        }
        fileObservers.clear();
        log("Removed all observers");
        List<Connection> notDeletedConnections = getNotDeletedConnections();
        for (Connection connection : notDeletedConnections) {
            String[] remoteFolders = connection.getRemoteFolders().split(";");
            // A connection with remote folders already mapped can be watched at once; one without
            // them first needs a synchronization pass, which builds the "name#id" list and then
            // starts the observers.
            if (remoteFolders.length > 0 && remoteFolders[0].trim().length() > 0) {
                observeLocalFolders(connection);
                // -1 marks the free-upload allowance as never set; it is seeded with 300 here,
                // while a first synchronization seeds it with its transfer count instead.
                if (StartupApplication.getPreferences().freeUpload().get() == -1)
                    StartupApplication.getPreferences().freeUpload().put((long)300);
            } else {
                onEvent(new StartSynchronizationEvent());
            }
        }
        timer = new Timer();
        // First run at delay 0, then every 900,000 ms (15 minutes); uploadTransfer then keeps
        // itself going through StartTransferEvent until nothing is due.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadTransfer();
            }
        }, 0, 15 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer stops further ticks; observers are stopped too, so no rescan runs
        // after the service is gone.
        timer.cancel();
        for (FileObserver observer : fileObservers.values()) {
            observer.stopWatching();
        }
        fileObservers.clear();
    }

    @Background
    @Trace
    protected void uploadTransfer() {
        // Every early return below cancels notification 1337, so the ongoing "Uploading" notice
        // disappears when a pass has nothing to do.
        synchronized (uploadSemaphore) {
            if (!StartupApplication.getPreferences().finishedWizard().get()) {
                notificationManager.cancel(1337);
                return;
            }

            List<Connection> notDeletedConnections = getNotDeletedConnections();
            if (notDeletedConnections.size() == 0) {
                notificationManager.cancel(1337);
                return;
            }

            // stop if the settings aren't valid and the free uploads are used up
            if (!StartupApplication.validateSettingsForApplication(this) && getValidDates() >= 20 && StartupApplication.getPreferences().freeUpload().get() <= 0) {
                notificationManager.cancel(1337);
                return;
            }

            // Images and videos are each allowed on Wi-Fi or when the matching mobile-network
            // preference is set.
            List<String> extensions = new ArrayList<String>();
            // Images are allowed on Wi-Fi or when photo uploads on mobile networks are enabled;
            // videos follow their own preference in the next block.
            if (isWifiConnected() || StartupApplication.getPreferences().uploadPhotosOnMobileNetwork().get()) {
                String[] imageExt = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".giff", ".tif", ".tiff", ".webp"};
                extensions.addAll(Arrays.asList(imageExt));
            }
            if (isWifiConnected() || StartupApplication.getPreferences().uploadVideosOnMobileNetwork().get()) {
                String[] videoExt = {".wmv", ".mpg", ".mp4", ".avi", ".mov", ".flv"};
                extensions.addAll(Arrays.asList(videoExt));
            }

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver with a sticky broadcast filter registers nothing and just returns
            // the last battery-changed Intent, read here for its status.
            Intent batteryStatus = registerReceiver(null, ifilter);
            int chargeStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Charging from any source (AC, USB or wireless), or full while plugged in, satisfies
            // the charging-only preference.
            boolean isCharging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
            if (StartupApplication.getPreferences().uploadOnlyOnLoading().get() && !isCharging)
                extensions.clear();

            if (!StartupApplication.getPreferences().uploadOnRomaing().get() && isRoaming())
                extensions.clear();

            if (extensions.size() == 0) {
                notificationManager.cancel(1337);
                return;
            }

            // pending transfers that are due
            QueryBuilder<Transfer> queryBuilder = DaoHelper.getTransferDao().queryBuilder();
            // Due means not done, no error reason (-1), and an updatedAt already in the past; the
            // retry back-off below pushes updatedAt into the future.
            queryBuilder.where(TransferDao.Properties.Done.eq(0), TransferDao.Properties.UpdatedAt.lt(System.currentTimeMillis()), TransferDao.Properties.ErrorReason.eq(-1));

            // Only transfers whose file has an allowed extension are uploaded.
            List<Transfer> transferList = new ArrayList<Transfer>();
            for (Transfer due : queryBuilder.build().list()) {
                for (String extension : extensions) {
                    // Matching is a case-insensitive suffix test on the file name, so "IMG_1.JPG"
                    // passes the ".jpg" entry; break keeps a transfer from being added twice.
                    if (new File(due.getLocalEntry()).getName().toLowerCase().endsWith(extension)) {
                        transferList.add(due);
                        break;
                    }
                }
            }
            if (transferList.size() == 0) {
                notificationManager.cancel(1337);
                return;
            }

            // The notification counts every open transfer, not only the due ones filtered above.
            showTransferNotification();

            // Only the first matching transfer is uploaded per pass; the StartTransferEvent posted
            // at the end starts the next pass.
            uploadingTransfer = transferList.get(0);

            // check if a connection belonging to the transfer exists, if not delete the transfer
            QueryBuilder<Connection> connectionQueryBuilder = DaoHelper.getConnectionDao().queryBuilder();
            connectionQueryBuilder.where(ConnectionDao.Properties.Id.eq(uploadingTransfer.getCreatedAt()));
            List<Connection> connectionList = connectionQueryBuilder.build().list();
            Provider provider = ProviderManager.getInstance().getProviderById(uploadingTransfer.getProviderId());
            File file = new File(uploadingTransfer.getLocalEntry());

            // A transfer whose local file was removed, or whose connection no longer exists, is
            // deleted rather than retried.
            if (file.exists() && connectionList.size() != 0) {
                uploadMethod = provider.getUploadMethod();
                RequestStatus result = uploadMethod.execute(this, uploadingTransfer.getRemoteEntry(), uploadingTransfer.getAccount(), file);
                // Cleared right after the call, so a later CancelTransferEvent finds no upload to
                // cancel.
                uploadMethod = null;
                if (result == RequestStatus.SUCCESS) {
                    uploadingTransfer.setDone(true);
                    // Free uploads are used first (e.g. 300 becomes 299); once they reach 0, each
                    // success is instead logged with its time in the dates file, which feeds the
                    // limit of 20 above.
                    if (StartupApplication.getPreferences().freeUpload().get() - 1 >= 0)
                        StartupApplication.getPreferences().freeUpload().put(StartupApplication.getPreferences().freeUpload().get() - 1);
                    else
                        addToValidDates(System.currentTimeMillis());
                } else {
                    uploadingTransfer.setRetries(uploadingTransfer.getRetries() + 1);
                    // The fourth failure sets error reason 1, which removes the transfer from the
                    // due query for good.
                    if (uploadingTransfer.getRetries() == 4)
                        uploadingTransfer.setErrorReason(1);
                    // Linear back-off: after 1 failure the transfer waits 30 s, after 2 failures
                    // 60 s, after 3 failures 90 s.
                    uploadingTransfer.setUpdatedAt(System.currentTimeMillis() + uploadingTransfer.getRetries() * 30 * 1000);
                }
                uploadingTransfer.update();
            } else {
                uploadingTransfer.delete();
            }
            uploadingTransfer = null;
            EventBus.getDefault().post(new RefreshTransferAdapterEvent());
            // Re-triggers uploadTransfer so the next due transfer is handled without waiting for
            // the timer.
            EventBus.getDefault().post(new StartTransferEvent());

        }
    }

    /**
     * An account id of -1 marks a deleted connection; every other connection is returned.
     */
    public static List<Connection> getNotDeletedConnections() {
        QueryBuilder<Connection> qb = DaoHelper.getConnectionDao().queryBuilder();
        qb.where(ConnectionDao.Properties.AccountId.notEq(-1));
        return qb.build().list();
    }

    private void showTransferNotification() {
        QueryBuilder<Transfer> queryBuilder = DaoHelper.getTransferDao().queryBuilder();
        queryBuilder.where(TransferDao.Properties.Done.eq(0), TransferDao.Properties.ErrorReason.eq(-1));
        long open = queryBuilder.buildCount().count();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Ongoing and not auto-cancelling, so only uploadTransfer's early returns or
        // HideNotificationEvent remove it.
        builder.setAutoCancel(false);
        builder.setContentTitle("Zalnonix");
        builder.setContentText("Uploading " + open + " files.");
        builder.setOngoing(true);
        // A zero timestamp keeps the notification from showing the time each pass reposts it.
        builder.setWhen(0);
        PendingIntent intent = PendingIntent.getActivity(this, 0, MainActivity_.intent(this).get(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setSmallIcon(R.drawable.ic_launcher);
        // Reusing id 1337 replaces the previous notice, so its count updates in place.
        notificationManager.notify(1337, builder.build());
    }

    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    private boolean isRoaming() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // no active network (e.g. airplane mode) means not roaming
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // isRoaming is read from the active network, so roaming on an inactive mobile network
        // while on Wi-Fi does not count.
        return activeNetwork != null && activeNetwork.isRoaming();
    }

    @Trace
    protected void observeLocalFolders(Connection connection) {
        if (!StartupApplication.getPreferences().finishedWizard().get())
            return;

        if (connection.getAccountId() == -1)
            return;

        // Local folders are stored as one string separated by ";"; an empty first entry means none
        // are configured.
        String[] localFolders = connection.getLocalFolders().split(";");
        if (localFolders.length == 0 || localFolders[0].trim().length() == 0)
            return;

        // Remote folders use entries like "Camera#12", the folder's name and the remote entry id,
        // as built by startSynchronizationInBackground.
        String[] remoteFolders = connection.getRemoteFolders().split(";");

        log("All observers have been stopped.");

        for (final String localFolder : localFolders) {
            if (localFolder.trim().length() == 0)
                continue;
            final File folder = new File(localFolder);
            if (!folder.exists())
                continue;
            long remoteId = -1;
            for (String remoteFolder : remoteFolders) {
                String[] values = remoteFolder.split("#");
                // The remote id is found by the local folder's last path segment, e.g.
                // "/sdcard/DCIM/Camera" matches "Camera#12" and gives 12.
                if (values[0].equals(folder.getName())) {
                    remoteId = Long.parseLong(values[1]);
                    break;
                }
            }
            // -1 (written when the remote folder could not be matched or created) or no matching
            // entry means this folder is not watched.
            if (remoteId <= -1)
                continue;

            // CLOSE_WRITE fires when a file opened for writing in this folder is closed, i.e.
            // after a new photo or video has been saved.
            FileObserver fileObserver = new FileObserver(folder.getAbsolutePath(), FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, String path) {
                    log("Observer received event.");
                    // Waits for any running synchronization to finish before rescanning, since
                    // both move the same lastUpload values.
                    synchronized (synchSemaphore) {
                        List<Connection> notDeletedConnections = getNotDeletedConnections();
                        for (Connection connection : notDeletedConnections) {
                            List<String> localFolders = Arrays.asList(connection.getLocalFolders().split(";"));
                            List<String> remoteFolders = Arrays.asList(connection.getRemoteFolders().split(";"));
                            // Rescans every connection that lists this folder, not only the one
                            // the observer was built for.
                            if (!localFolders.contains(localFolder))
                                continue;
                            long remoteId = -1;
                            try {
                                // The remote entry sits at the same index as the local folder; if
                                // no entry exists there or it has no "#id" part, that connection
                                // is skipped.
                                String remoteFolderId = remoteFolders.get(localFolders.indexOf(localFolder)).split("#")[1];
                                remoteId = Long.valueOf(remoteFolderId);
                            } catch (Exception e) {
                                continue;
                            }
                            log("Observer has received 'synchSemaphore'");
                            long lastUploaded = connection.getLastUpload();
                            long latestUploadedFile = lastUploaded;
                            List<Transfer> transfers = new ArrayList<Transfer>();
                            RemoteEntry remoteEntry = DaoHelper.load(RemoteEntry.class, remoteId);

                            // Only media files modified strictly after lastUpload are picked up,
                            // e.g. with lastUpload 1000 and files at 1500 and 2000, both are
                            // queued and lastUpload moves to 2000.
                            File[] files = folder.listFiles(new MediaFileFilterEx(true, lastUploaded));
                            if (files != null && files.length > 0) {
                                for (File file : files) {
                                    if (file.lastModified() > latestUploadedFile)
                                        latestUploadedFile = file.lastModified();
                                    Transfer transfer = new Transfer();
                                    transfer.setAccount(remoteEntry.getAccount());
                                    transfer.setCreatedAt(connection.getId());
                                    transfer.setDone(false);
                                    transfer.setDownload(false);
                                    transfer.setErrorReason(-1);
                                    transfer.setLocalEntry(file.getAbsolutePath());
                                    transfer.setProviderId(remoteEntry.getProviderId());
                                    transfer.setRemoteEntry(remoteEntry);
                                    transfer.setRetries(0);
                                    transfer.setTemporarily(false);
                                    transfer.setUpdatedAt(System.currentTimeMillis());
                                    transfer.setUpload(true);
                                    transfer.setUId(DaoHelper.generateTransferUID(transfer, connection));
                                    QueryBuilder<Transfer> queryBuilder = DaoHelper.getTransferDao().queryBuilder();
                                    // The UID derived from transfer and connection deduplicates: a
                                    // file already queued or uploaded is not added again.
                                    if (queryBuilder.where(TransferDao.Properties.UId.eq(transfer.getUId())).buildCount().count() == 0)
                                        transfers.add(transfer);
                                }
                            }
                            // lastUpload advances even for files skipped as duplicates, so they
                            // are not scanned again on the next event.
                            connection.setLastUpload(latestUploadedFile);
                            connection.update();
                            DaoHelper.getTransferDao().insertInTx(transfers);
                            log("transfers: " + transfers.size() + " added!");
                            log("Observer has released 'synchSemaphore'");
                        }
                    }
                    // Posted after the lock is released, so the upload pass starts without
                    // blocking the next rescan.
                    EventBus.getDefault().post(new StartTransferEvent());
                }
            };
            // If an observer already exists for this path, the one built above is dropped without
            // being started.
            if (!fileObservers.containsKey(localFolder)) {
                fileObservers.put(localFolder, fileObserver);
                fileObserver.startWatching();
                log("Added observer " + localFolder);
            }
        }
        log("Added " + fileObservers.size() + " observers.");
    }

    public int getValidDates(){
        // Passing -1 appends nothing, so this only prunes old entries and counts the rest.
        return addToValidDates(-1L);
    }

    private synchronized int addToValidDates(long date){
        File root = Environment.getExternalStorageDirectory();
        // The dates log lives on external storage under the package name, so it is separate from
        // the app's database and preferences.
        File dir = new File (root.getAbsolutePath() + "/Android/data/persistent." + getApplicationContext().getPackageName() + "/");
        dir.mkdirs();
        File file = new File(dir, "data");
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileContent = readFile(file);
        // The file holds epoch milliseconds separated by ";"; the trailing newline from println is
        // removed by trim below.
        String[] dates = fileContent.split(";");
        // Entries older than 30 days (2,592,000,000 ms) are dropped.
        long borderDate = System.currentTimeMillis() - (1000L*60*60*24*30);
        List<String> curatedList = new ArrayList<String>();
        for (String datesTmp : dates){
            if (datesTmp.trim().length() > 0){
                if (Long.parseLong(datesTmp.trim()) >= borderDate)
                    curatedList.add(datesTmp);
            }
        }
        if (date > 0)
            curatedList.add(""+date);
        // Rewrites the file only when a date was added or something was pruned, e.g. "100;200"
        // with border 150 becomes "200" and 1 is returned; an empty file splits into one empty
        // entry, so it is rewritten as an empty line.
        if (date > 0 || (curatedList.size() != dates.length))
            writeToFile(file, TextUtils.join(";", curatedList));
        return curatedList.size();
    }

    public void writeToFile(File file, String data) {
        try {
            file.createNewFile();
            // PrintWriter replaces the file's content; println adds a line separator after the
            // data.
            PrintWriter writer = new PrintWriter(file.getAbsolutePath(), "UTF-8");
            writer.println(data);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readFile(File file){
        String strLine = "";
        try {
            if (!file.exists())
                return strLine;
            FileReader reader = new FileReader(file);
            // Reads the whole file in one call into a buffer sized from its byte length, which
            // matches the character count for the ASCII digits and separators written here.
            char[] tmp = new char[(int) file.length()];
            reader.read(tmp);
            strLine = new String(tmp);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strLine;
    }

    @Trace
    protected void onEvent(StartSynchronizationEvent event) {
        startSynchronizationInBackground();
    }

    @Trace
    protected void onEventMainThread(HideNotificationEvent event) {
        notificationManager.cancel(1337);
    }

    @Trace
    protected void onEvent(StartTransferEvent event) {
        // Re-enters uploadTransfer, which runs in the background and waits on uploadSemaphore, so
        // posting StartTransferEvent never blocks the poster on an upload.
        uploadTransfer();
    }

    @Trace
    protected void onEvent(CancelTransferEvent event) {
        // Exceptions from cancelling are swallowed, since cancelling an upload that is just ending
        // is harmless here.
        try {
            if (uploadMethod != null)
                uploadMethod.cancel();
        } catch (Exception ignored) {
        }
    }

    @Background
    protected void startSynchronizationInBackground() {
        try {
            // Held for the whole pass over all connections, so observer rescans wait until the
            // pass completes.
            synchronized (synchSemaphore) {
                for (Connection connection : getNotDeletedConnections()) {
                    String[] localFolders = connection.getLocalFolders().split(";");
                    if (localFolders.length == 0 || localFolders[0].trim().length() == 0)
                        continue;
                    if (connection == null || connection.getAccountId() == -1)
                        continue;

                    status = Status.SYNCHRONIZING_FILESYSTEM;
                    EventBus.getDefault().post(new SynchronizationStartedEvent());
                    log("SynchronizationEventHandler has received 'synchSemaphore'");
                    long lastUploaded = connection.getLastUpload();
                    long accountId = connection.getAccountId();
                    long remoteEntryId = connection.getRemoteEntryId();
                    Account account = DaoHelper.load(Account.class, accountId);
                    Provider provider = ProviderManager.getInstance().getProviderById(account.getProviderId());
                    RemoteEntry remoteEntry = null;
                    // A remote entry id of 0 or less means the connection targets the account
                    // root, which is then listed instead.
                    if (remoteEntryId > 0) {
                        remoteEntry = DaoHelper.load(RemoteEntry.class, remoteEntryId);
                    }
                    List<RemoteEntry> folderContents = null;

                    if (remoteEntry == null) {
                        ListResult result = provider.getListMethod().execute(this, account);
                        if (result.getStatus() == RequestStatus.SUCCESS) {
                            folderContents = result.getFolderContents();
                        }
                    } else {
                        ListResult result = provider.getListMethod().execute(this, remoteEntry);
                        if (result.getStatus() == RequestStatus.SUCCESS) {
                            folderContents = result.getFolderContents();
                        }
                    }

                    List<Transfer> transfers = new ArrayList<Transfer>();

                    long latestUploadedFile = lastUploaded;
                    // If listing failed, folder mapping and queuing are skipped, but lastUpload is
                    // still saved and an empty transfer list is inserted.
                    if (folderContents != null) {
                        localFolders = connection.getLocalFolders().split(";");
                        HashMap<String, RemoteEntry> remoteEntries = new HashMap<String, RemoteEntry>();
                        for (String localFolder : localFolders) {
                            if (localFolder.trim().length() == 0)
                                continue;
                            File folder = new File(localFolder);
                            if (!folder.exists())
                                continue;
                            // search corresponding folder in folderContents
                            RemoteEntry remoteFolder = getCorrespondingRemoteFolder(folder, folderContents);
                            remoteEntries.put(localFolder, remoteFolder);

                        }
                        for (String localFolder : localFolders) {
                            if (localFolder.trim().length() == 0)
                                continue;
                            File folder = new File(localFolder);
                            if (!folder.exists())
                                continue;
                            RemoteEntry remoteFolder = remoteEntries.get(localFolder);
                            if (remoteFolder == null) {
                                // Second pass: a local folder without a remote match gets a new
                                // remote folder with its name; if creation fails, the folder is
                                // skipped.
                                CreateFolderResult result = provider.getCreateFolderMethod().execute(this, remoteEntry, account, folder.getName().trim());
                                if (result.getStatus() == RequestStatus.SUCCESS) {
                                    remoteFolder = result.getNewFolder();
                                    remoteEntries.put(localFolder, remoteFolder);
                                }
                            }
                            if (remoteFolder == null)
                                continue;

                            File[] files = folder.listFiles(new MediaFileFilterEx(true, lastUploaded));
                            if (files == null || files.length == 0)
                                continue;
                            // The root listing has already been used by the first pass, so the
                            // variable is reused for this remote folder's contents; a failed
                            // listing skips the folder.
                            folderContents = provider.getListMethod().execute(this, remoteFolder).getFolderContents();
                            if (folderContents == null)
                                continue;
                            for (File file : files) {
                                // lastUpload advances over every scanned file, including those
                                // already present remotely.
                                if (file.lastModified() > latestUploadedFile)
                                    latestUploadedFile = file.lastModified();
                                // search file in folderContents
                                RemoteEntry remoteFile = getCorrespondingRemoteFile(file, folderContents);
                                if (remoteFile == null) {
                                    Transfer transfer = new Transfer();
                                    transfer.setAccount(account);
                                    transfer.setCreatedAt(connection.getId());
                                    transfer.setDone(false);
                                    transfer.setDownload(false);
                                    transfer.setErrorReason(-1);
                                    transfer.setLocalEntry(file.getAbsolutePath());
                                    transfer.setProviderId(account.getProviderId());
                                    transfer.setRemoteEntry(remoteFolder);
                                    transfer.setRetries(0);
                                    transfer.setTemporarily(false);
                                    transfer.setUpdatedAt(System.currentTimeMillis());
                                    transfer.setUpload(true);
                                    transfer.setUId(DaoHelper.generateTransferUID(transfer, connection));
                                    QueryBuilder<Transfer> queryBuilder = DaoHelper.getTransferDao().queryBuilder();
                                    if (queryBuilder.where(TransferDao.Properties.UId.eq(transfer.getUId())).buildCount().count() == 0)
                                        transfers.add(transfer);
                                }
                            }
                        }
                        // Written in the same order as the local folder list; the observer handler
                        // relies on this by indexing. A folder without a remote folder (gone, or
                        // not created) gets -1, which observeLocalFolders skips.
                        String[] ids = new String[localFolders.length];
                        int slot = 0;
                        for (String localFolder : localFolders) {
                            File folder = new File(localFolder);
                            // For example "/sdcard/DCIM/Camera;/sdcard/Pictures" with only Camera
                            // matched to id 12 gives "Camera#12;Pictures#-1".
                            ids[slot++] = folder.getName() + "#" + (remoteEntries.get(localFolder) == null ? -1 : remoteEntries.get(localFolder).getId());
                        }
                        connection.setRemoteFolders(TextUtils.join(";", ids));
                        connection.update();
                    }
                    connection.setLastUpload(latestUploadedFile);
                    connection.update();
                    DaoHelper.getTransferDao().insertInTx(transfers);
                    log("transfers: " + transfers.size() + " added!");
                    // On the first synchronization the free-upload allowance is seeded with the
                    // number of transfers it queued.
                    if (StartupApplication.getPreferences().freeUpload().get() == -1)
                        StartupApplication.getPreferences().freeUpload().put((long)transfers.size());
                    log("SynchronizationEventHandler has released 'synchSemaphore'");
                    // Posted per connection, so uploads can start while later connections are
                    // still being scanned.
                    EventBus.getDefault().post(new StartTransferEvent());
                }
            }
        } finally {
            // Runs even if a provider call throws, so the status never stays at
            // SYNCHRONIZING_FILESYSTEM.
            status = Status.IDLE;
            EventBus.getDefault().post(new SynchronizationFinishedEvent());
        }

        // starts the observer
        for (FileObserver observer : fileObservers.values()) {
            // Observers are rebuilt only after the pass, because it may have rewritten the
            // "name#id" lists they read.
            observer.stopWatching();
        }
        fileObservers.clear();
        log("Removed all observers");

        for (Connection connection : getNotDeletedConnections()) {
            observeLocalFolders(connection);
        }
    }

    private void log(String string) {
        System.out.println(string);
    }

    private RemoteEntry getCorrespondingRemoteFolder(File localFolder, List<RemoteEntry> remoteFolderContents) {
        for (RemoteEntry remoteEntry : remoteFolderContents) {
            // Name matching trims both names and is case-sensitive, so "Camera" does not match
            // "camera".
            if (remoteEntry.getFolder() && remoteEntry.getName().trim().equals(localFolder.getName().trim()))
                return remoteEntry;
        }
        return null;
    }

    private RemoteEntry getCorrespondingRemoteFile(File localFile, List<RemoteEntry> remoteFolderContents) {
        for (RemoteEntry remoteEntry : remoteFolderContents) {
            if (!remoteEntry.getFolder() && remoteEntry.getName().trim().equals(localFile.getName().trim())) {
                // The match is removed so that two local files with the same name need two remote
                // files; the method returns right away, so the loop does not continue after the
                // removal.
                remoteFolderContents.remove(remoteEntry);
                return remoteEntry;
            }
        }
        return null;
    }

    private class MediaFileFilterEx extends MediaFileFilter {
        private long lastModified;

        public MediaFileFilterEx(boolean includeVideos, long lastModified) {
            super(includeVideos);
            this.lastModified = lastModified;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public boolean accept(File file) {
            // Adds a strict newer-than test to the parent filter, so a file whose modification
            // time equals the stored lastUpload is not queued again.
            return super.accept(file) && file.lastModified() > lastModified;
        }
    }
}
