/*
 * Shows a non-cancelable horizontal progress dialog while the update service downloads a new
 * version. getInstance creates one shared instance, and creating it shows the dialog.
 * startDownload hands the Handler to the update service, which then posts start, progress, done or
 * failed messages. On done or failed, the dialog is dismissed and the shared instance is cleared,
 * so a later update builds a fresh one. If the version is marked mustUpdate, the activity is
 * finished as well.
 */
package com.belvilor.android.tv_vertical_babydance.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.update.UpdateService;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 软件更新进度对话框
 */
public class UpdatePragressbarDialog {

    private static UpdatePragressbarDialog mDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * getInstance has to run on the UI thread for these dialog calls to be legal.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UpdateService.WHAT_START:
                case UpdateService.WHAT_PROGRESS:
                    // arg1 is taken as the progress value for both start and progress messages.
                    mDialogBar.setProgress(msg.arg1);
                    break;
                case UpdateService.WHAT_DONE:
                    mDialogBar.setProgress(100);
                    mDialogBar.dismiss();
                    mDialog = null;
                    if (mPartner.mustUpdate) {
                        //退出app
                        mContext.finish();
                    }
                    break;
                case UpdateService.WHAT_FAILED:
                    // Setting the failure message is immediately followed by dismissal, so the
                    // toast is what the user actually sees.
                    mDialogBar.setMessage(mContext.getString(R.string.update_failure));
                    CommonUtil.showToast(mContext, R.string.update_failure, Toast.LENGTH_SHORT);
                    mDialogBar.dismiss();
                    mDialog = null;
                    if (mPartner.mustUpdate) {
                        //退出app
                        mContext.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Activity mContext;

    private PartnerVertion mPartner;

    private ProgressDialog mDialogBar;

    private UpdatePragressbarDialog(Activity context, PartnerVertion partner) {
        mContext = context;
        mPartner = partner;
        mDialogBar = new ProgressDialog(context);
        mDialogBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialogBar.setTitle(R.string.update_tip);
        // Escaped \n sequences in the description are turned into real line breaks.
        mDialogBar.setMessage(mPartner.description.replace("\\n", "\n"));
        mDialogBar.setCancelable(false);
        mDialogBar.show();
    }

    /**
     * 获取一个进度对话框
     */
    public static UpdatePragressbarDialog getInstance(Activity context, PartnerVertion partner) {
        // Only the first call's activity and version are kept; while a dialog exists, later calls
        // return it and ignore their arguments.
        if (mDialog == null) {
            mDialog = new UpdatePragressbarDialog(context, partner);
        }

        return mDialog;
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        ServiceManager.getUpdateService().startUpdate(mHander);
    }
}
