/*
 * Offers an app update and, if it is accepted, downloads and opens the new package. The caller
 * builds it with a context, the two version strings and the force flag, then calls
 * showNoticeDialog. The update button starts downloadApk, which saves the file into the app's
 * external files directory while a horizontal dialog shows the percentage. On success the file is
 * handed to installApk.
 */
package h9c.com.creditcard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本更新：提示新版本，下载 APK 后安装
 */
public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();
    private static final String APK_URL = "http://203.0.113.10:8099/cardSec/apk/creditcard.apk";
    private Context mContext;
    private String serverVersion;
    private String appVersion;
    // true：强制更新，不能以后再说
    private boolean isForce;
    private ProgressDialog progDialog;

    /**
     * Only stores its arguments; nothing is shown or downloaded until showNoticeDialog is called.
     */
    public UpdateManager(Context context, String serverVersion, String appVersion, boolean isForce) {
        this.mContext = context;
        this.serverVersion = serverVersion;
        this.appVersion = appVersion;
        this.isForce = isForce;
    }

    // 显示更新提示对话框
    public void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本更新");
        builder.setMessage("发现新版本 V" + serverVersion + "（当前版本 V" + appVersion + "），请更新！");
        // When forced, the dialog cannot be closed by back or an outside touch and has no later
        // button, so the update button is the only way out.
        builder.setCancelable(!isForce);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        });
        if (!isForce) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    // 下载 APK，显示下载进度
    private void downloadApk() {
        // A new dialog is built for each download, with a range of 0 to 100 for a percentage.
        progDialog = new ProgressDialog(mContext);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setMessage("正在下载新版本 ... ");
        progDialog.setCancelable(false);
        progDialog.setMax(100);
        progDialog.show();

        // Saved under a fixed name, so each download replaces the previous file.
        File apkFile = new File(mContext.getExternalFilesDir(null), "creditcard.apk");
        RequestParams reqParams = new RequestParams(APK_URL);
        reqParams.setSaveFilePath(apkFile.getAbsolutePath());
        x.http().get(reqParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is skipped when total is not positive, since an unknown length would
                // divide by zero. For example, 2,500,000 of 10,000,000 bytes gives 25, computed as
                // a long before the int cast.
                if (total > 0) {
                    progDialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File result) {
                progDialog.dismiss();
                installApk(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "下载新版本失败" + ex.getMessage());
                progDialog.dismiss();
                Toast.makeText(mContext, "下载新版本失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 安装下载的 APK
    private void installApk(File apkFile) {
        // The file is exposed through a FileProvider whose authority is the package name plus
        // ".fileprovider"; this string must match the provider's declared authority.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a context that may not be an activity, and the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
