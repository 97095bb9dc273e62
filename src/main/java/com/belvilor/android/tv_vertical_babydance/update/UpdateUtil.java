/*
 * Checks a server for a new app version, asks the user whether to install it, and registers the
 * database upgrade handling. checkBackgroundDate sends a GET request carrying install and launch
 * statistics. On an HTTP 200 reply it passes the body to checkUpdate, which has the update service
 * parse it and, when a version comes back, shows a confirmation dialog. Confirming starts
 * UpdatePragressbarDialog, and cancelling a mandatory update finishes the activity. updateBefore
 * is independent: it attaches a listener that clears the launch counter and drops an old table
 * when the database is upgraded.
 */
package com.belvilor.android.tv_vertical_babydance.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.db.Database;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;

import java.sql.SQLException;

public class UpdateUtil {

    /**
     * 检查更新
     */
    public static void checkBackgroundDate(final Activity context) {
        ParamBuilder pb = new ParamBuilder();
        // The app name is tv_ plus the database file name up to its first dot; for example, a
        // database named babydance.db gives tv_babydance.
        pb.append("app", "tv_" + Config.DEFAULT_DATABASE.split("\\.")[0]);
        // Package timestamps are optional: if the lookup throws, the error is logged and the
        // request still goes out without them.
        try {
            PackageInfo pi = Application.getInstance().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pb.append("firstInstallTime", pi.firstInstallTime);
            pb.append("lastUpdateTime", pi.lastUpdateTime);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        pb.append("versionCode", Application.getInstance().getVersionCode());
        // Launch count is 0 when the preference is missing; updateBefore deletes it on a database
        // upgrade, so the count starts over.
        pb.append("launchCount", PrefsUtil.getIntPrefs("flag_app_launch_count", 0));
        ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(pb.getParamList(), "http://appupdate.example/m/and"), new RequestListener() {

            @Override
            public void onComplete(int status, String response) {
                // Any other status is ignored silently, so no dialog appears.
                if (status == 200) {
                    checkUpdate(context, response);
                }
            }

        });
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(final Activity context, String updateStr) {
        // A null result shows nothing and the method simply returns.
        final PartnerVertion result = ServiceManager.getUpdateService().checkVersionSync(updateStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (result != null) {
            // Non-cancelable so the user has to press a button; the back key cannot close the
            // dialog and bypass the mustUpdate exit on cancel.
            builder.setCancelable(false).setTitle(R.string.update_tip);
            LinearLayout fLayout = new LinearLayout(context);
            fLayout.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(context);
            tv.setText(result.description.replace("\\n", "\n"));
            // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
            // second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big));
            tv.setTextColor(Color.BLACK);
            int padding = (int) context.getResources().getDimension(R.dimen.margin20);
            tv.setPadding(padding, padding, padding, padding);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(layoutParams);
            fLayout.addView(tv);

            builder.setView(fLayout);
            builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // The same parsed version is passed on, so the progress dialog shows the same
                    // description and applies the same mustUpdate rule.
                    UpdatePragressbarDialog.getInstance(context, result).startDownload();
                }
            }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (result.mustUpdate) {
                        // 如果强制更新，退出应用
                        context.finish();
                    }
                }
            });
            // Skipped when the activity is finishing, since its window may already be going away.
            if (!context.isFinishing()) {
                builder.create().show();
            }
        }
    }

    /**
     * 注册数据库升级时的操作
     */
    public static void updateBefore() {
        //数据库更新后操作
        ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE).setOnUpgradeListener(new Database.DatabaseOnUpgradeListener() {

            // The listener is attached to the same database file whose name checkBackgroundDate
            // uses for the app parameter.
            @Override
            public void onUpgrade(ConnectionSource connectionSource, SQLiteDatabase db) {
                //升级后会调用
                //清除启动次数标记
                PrefsUtil.delete("flag_app_launch_count");
                //3以下版本先删除topic表
                if (db.getVersion() < 3) {
                    // A database reporting version 2 has its Topic table dropped; version 3 or
                    // more keeps it.
                    dropTable(connectionSource, Topic.class);
                }
            }

            private void dropTable(ConnectionSource connectionSource, @SuppressWarnings("rawtypes") Class object) {
                try {
                    // The true flag tells ORMLite to ignore errors while dropping; any
                    // SQLException that still reaches here is logged and swallowed, so the upgrade
                    // continues.
                    TableUtils.dropTable(connectionSource, object, true);
                } catch (SQLException e) {
                    LogUtil.e(e);
                }
            }
        });
    }
}
