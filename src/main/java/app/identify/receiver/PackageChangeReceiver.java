/*
 * Removes an app's stored identify record when a package broadcast arrives that is not part of a
 * replacement, and then cleans up any developer records that belonged only to that app. onReceive
 * takes the package name from the intent's data URI and calls goAsync. It then posts an
 * IdentifyUpdateTask to a new background HandlerThread. The task reads the app's row, deletes it,
 * and checks for other apps with the same licence code. If there are none, it deletes each
 * dev_info row with that code. Every database step fetches the DAO from
 * IdentifyDatabase.getInstance(context) and casts it to IdentifyDatabaseImpl, and the task ends by
 * finishing the PendingResult.
 */
package app.identify.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.oplus.stdid.database.AppIdentifyInfo;
import com.oplus.stdid.database.DeveloperIdentifyInfo;
import com.oplus.stdid.database.IdentifyDatabase;

import java.util.ArrayList;
import java.util.Objects;

import dao.IdentifyDatabaseBase;
import dao.IdentifyDatabaseImpl;

import db.QueryStatement;

import util.CursorUtil;

public final class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without a data URI carries no package name, so it is ignored.
        if (intent != null && intent.getData() != null) {
            // For a data URI such as package:com.example.app, getSchemeSpecificPart yields
            // com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            // REPLACING is true when the package is being updated in place, so the update case is
            // skipped and the app keeps its records.
            boolean isReplacing = intent.getExtras().getBoolean("android.intent.extra.REPLACING");
            if (!TextUtils.isEmpty(packageName) && !isReplacing) {
                // goAsync keeps the broadcast open after onReceive returns, and run later closes
                // it through result.finish().
                PendingResult result = goAsync();
                // Each qualifying broadcast starts its own HandlerThread, which keeps the database
                // work off the main thread that runs onReceive. quitSafely lets the posted task run,
                // then ends the thread.
                HandlerThread handlerThread = new HandlerThread("AsyncHandler");
                handlerThread.start();
                new Handler(handlerThread.getLooper()).post(new IdentifyUpdateTask(context, packageName, result));
                handlerThread.quitSafely();
            }
        }
    }

    /**
     * Carries everything the background work needs: the context used to reach the database, the
     * package name whose records are cleaned up, and the PendingResult to finish.
     */
    public static final class IdentifyUpdateTask implements  Runnable {
        public final Context context;
        public final String packageName;
        public final PendingResult result;

        public IdentifyUpdateTask(Context context, String packageName, PendingResult result) {
            this.context = context;
            this.packageName = packageName;
            this.result = result;
        }

        @Override
        public final void run() {
            IdentifyDatabaseBase identifyDatabaseBase = IdentifyDatabase.getInstance(context).getDao();
            // A null result means no row exists for the package, so run skips straight to
            // finishing the broadcast.
            AppIdentifyInfo info = ((IdentifyDatabaseImpl) identifyDatabaseBase).getAppInfo(packageName);
            if (info != null) {
                // The licence code is read before the row is deleted, so it is still at hand for
                // the follow-up queries.
                String licenceCode = info.getLicenceCode();
                IdentifyDatabaseImpl dbImpl2 = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
                // The task runs on the HandlerThread, so this check passes, and the same check
                // comes before every later query and transaction.
                dbImpl2.database.assertNotMainThread();
                dbImpl2.database.beginTransaction();
                // endTransaction sits in finally, so it runs even if the delete or
                // setTransactionSuccessful throws; a failed delete skips setTransactionSuccessful.
                try {
                    // The delete adapter removes the row that matches the AppIdentifyInfo just
                    // read.
                    dbImpl2.appDeleteAdapter.handle(info);
                    dbImpl2.database.setTransactionSuccessful();
                } finally {
                    dbImpl2.database.endTransaction();
                }
                // The follow-up runs only for a real licence code. An empty string or the text
                // NULL in any letter case, such as "null", stops here.
                if (!(TextUtils.isEmpty(licenceCode) || "NULL".equalsIgnoreCase(licenceCode))) {
                    IdentifyDatabaseImpl daoImpl = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
                    Objects.requireNonNull(daoImpl);
                    // The 1 is the number of bind parameters, and the licence code fills position
                    // 1.
                    QueryStatement acquire2 = QueryStatement.acquire("SELECT * FROM app_info WHERE licenceCode = ?", 1);
                    if (licenceCode == null) {
                        acquire2.bindNull(1);
                    } else {
                        acquire2.bindString(1, licenceCode);
                    }
                    daoImpl.database.assertNotMainThread();
                    Cursor query2 = daoImpl.database.query(acquire2);
                    ArrayList<AppIdentifyInfo> arrayList2;
                    try {
                        // Column indices are looked up once before the loop, so each row is read
                        // by index.
                        int columnIndex6 = CursorUtil.getColumnIndex(query2, "packageName");
                        int columnIndex7 = CursorUtil.getColumnIndex(query2, "licenceCode");
                        int columnIndex8 = CursorUtil.getColumnIndex(query2, "createTime");
                        int columnIndex9 = CursorUtil.getColumnIndex(query2, "cacheValidity");
                        int columnIndex10 = CursorUtil.getColumnIndex(query2, "message");
                        // The list is sized to the cursor's row count, so no growth is needed
                        // while it fills.
                        arrayList2 = new ArrayList<>(query2.getCount());
                        while (query2.moveToNext()) {
                            AppIdentifyInfo appIdentifyInfo2 = new AppIdentifyInfo();
                            appIdentifyInfo2.setPackageName(query2.getString(columnIndex6));
                            appIdentifyInfo2.setLicenceCode(query2.getString(columnIndex7));
                            appIdentifyInfo2.setCreateTime(query2.getLong(columnIndex8));
                            appIdentifyInfo2.setCacheValidity(query2.getLong(columnIndex9));
                            appIdentifyInfo2.setMessage(query2.getString(columnIndex10));
                            arrayList2.add(appIdentifyInfo2);
                        }
                    } finally {
                        // Closing the cursor and releasing the statement in finally frees both
                        // even if reading a row throws.
                        query2.close();
                        acquire2.release();
                    }
                    // No app left with this licence code: handle its developer records as well
                    if (arrayList2.size() < 1) {
                        IdentifyDatabaseImpl daoImpl2 = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
                        Objects.requireNonNull(daoImpl2);
                        // This uses the same acquire, bind, query and release pattern as the
                        // app_info lookup, but maps licenceCode, userId and DUID into
                        // DeveloperIdentifyInfo.
                        QueryStatement acquire3 = QueryStatement.acquire("SELECT * FROM dev_info WHERE licenceCode = ?", 1);
                        if (licenceCode == null) {
                            acquire3.bindNull(1);
                        } else {
                            acquire3.bindString(1, licenceCode);
                        }
                        daoImpl2.database.assertNotMainThread();
                        Cursor query3 = daoImpl2.database.query(acquire3);
                        ArrayList<DeveloperIdentifyInfo> arrayList3;
                        try {
                            int columnIndex11 = CursorUtil.getColumnIndex(query3, "licenceCode");
                            int columnIndex12 = CursorUtil.getColumnIndex(query3, "userId");
                            int columnIndex13 = CursorUtil.getColumnIndex(query3, "DUID");
                            arrayList3 = new ArrayList<>(query3.getCount());
                            while (query3.moveToNext()) {
                                DeveloperIdentifyInfo developerIdentifyInfo = new DeveloperIdentifyInfo();
                                developerIdentifyInfo.setLicenceCode(query3.getString(columnIndex11));
                                developerIdentifyInfo.setUserId(query3.getInt(columnIndex12));
                                developerIdentifyInfo.setDUID(query3.getString(columnIndex13));
                                arrayList3.add(developerIdentifyInfo);
                            }
                        } finally {
                            query3.close();
                            acquire3.release();
                        }
                        if (arrayList3.size() > 0) {
                            // Each developer row is deleted in its own transaction. An exception on
                            // one row ends the loop, leaving earlier rows already handled.
                            for (int i = 0; i < arrayList3.size(); i++) {
                                DeveloperIdentifyInfo developerIdentifyInfo2 = arrayList3.get(i);
                                // The DAO is fetched again on each pass, as in every other step of
                                // this task.
                                IdentifyDatabaseImpl daoImpl3 = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
                                daoImpl3.database.assertNotMainThread();
                                daoImpl3.database.beginTransaction();
                                try {
                                    daoImpl3.devDeleteAdapter.handle(developerIdentifyInfo2);
                                    daoImpl3.database.setTransactionSuccessful();
                                } finally {
                                    daoImpl3.database.endTransaction();
                                }
                            }
                        }
                    }
                }
            }
            // This tells the system the asynchronous broadcast is done. It is reached both when no
            // app row was found and after the deletions complete.
            this.result.finish();
        }
    }
}
