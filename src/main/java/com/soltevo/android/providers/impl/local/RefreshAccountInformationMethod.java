/*
 * Refreshes a local account's storage figures. It picks external or internal storage by the
 * account's remote id, sets the quota to that volume's total bytes and the used amount to total
 * minus available, then saves the account and reports success. Four static helpers query StatFs
 * for total and available bytes. On API 18 and later they use the byte-based calls; before that
 * they use block count times block size. The external helpers return 0 unless external storage is
 * mounted.
 */
package com.soltevo.android.providers.impl.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.providers.methods.IRefreshAccountInformationMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.Result;
import com.zalnonix.android.ApplicationConstants;

import java.io.File;

@SuppressLint("NewApi")
public class RefreshAccountInformationMethod extends LocalMethod implements IRefreshAccountInformationMethod {

    @Override
    public Result execute(Context context, Account account) {
        // Replaced by SUCCESS on every path that returns normally; a failure in the storage
        // queries or the save surfaces as an exception instead.
        RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;

        if (account.getRemoteId().equals(ApplicationConstants.ACCOUNT_SD_CARD)) {
            // Quota used is derived. For example, a 32,000,000,000-byte card with 12,000,000,000
            // bytes free gives 20,000,000,000 used. If the card is not mounted, both helpers
            // return 0, so quota and usage both become 0.
            account.setQuota(RefreshAccountInformationMethod.getTotalExternalMemorySize());
            account.setQuotaUsed(RefreshAccountInformationMethod.getTotalExternalMemorySize() - RefreshAccountInformationMethod.getAvailableExternalMemorySize());
        } else if (account.getRemoteId().equals(ApplicationConstants.ACCOUNT_INTERNAL)) {
            account.setQuota(RefreshAccountInformationMethod.getTotalInternalMemorySize());
            // Each helper builds its own StatFs, so total and available are read at slightly
            // different moments.
            account.setQuotaUsed(RefreshAccountInformationMethod.getTotalInternalMemorySize() - RefreshAccountInformationMethod.getAvailableInternalMemorySize());
        }

        // The account is saved even when its remote id matched neither constant; in that case the
        // stored quota is unchanged.
        DaoHelper.save(account, account.getId());

        requestStatus = RequestStatus.SUCCESS;

        return new Result(requestStatus);
    }

    public static boolean externalMemoryAvailable() {
        // True only for MEDIA_MOUNTED; read-only mounts and every other state count as
        // unavailable.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Calculates the free memory of the internal memory.
     *
     * @return Number of bytes available.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize() {
        // Measures the volume holding the system data directory, which is where the app's internal
        // files live.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks;
        long blockSize;
        long size = 0;

        // getAvailableBytes exists from API 18 (JELLY_BEAN_MR2); older devices fall back to the
        // deprecated block counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = stat.getAvailableBytes();
        } else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();

            // Both factors are longs before multiplying. For example, 3,000,000 blocks of 4096
            // bytes give 12,288,000,000 with no int overflow.
            size = availableBlocks * blockSize;
        }

        return size;
    }

    /**
     * Calculates the total memory of the internal memory.
     * 
     * @return Total amount of memory in bytes.
     */
    @SuppressWarnings("deprecation")
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long totalBlocks;
        long blockSize;
        long size = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = stat.getTotalBytes();
        } else {
            totalBlocks = stat.getBlockCount();
            blockSize = stat.getBlockSize();

            // Same long multiplication as the available case; the result is the whole volume's
            // capacity.
            size = totalBlocks * blockSize;
        }

        return size;
    }

    /**
     * Calculates the free memory of the external memory.
     * 
     * @return Number of bytes available.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemorySize() {
        long size = 0;

        // Without a mounted card, no StatFs is created and 0 is returned.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long availableBlocks;
            long blockSize;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getAvailableBytes();
            } else {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();

                size = availableBlocks * blockSize;
            }
        }

        return size;
    }

    /**
     * Calculates the total memory of the external memory.
     *
     * @return Total number of bytes.
     */
    @SuppressWarnings("deprecation")
    public static long getTotalExternalMemorySize() {
        long size = 0;
        long totalBlocks;
        long blockSize;

        // Returns 0 when unmounted, which execute then stores as the account's quota.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getTotalBytes();
            } else {
                totalBlocks = stat.getBlockCount();
                blockSize = stat.getBlockSize();

                size = totalBlocks * blockSize;
            }
        }

        return size;
    }

}
