/*
 * Splash screen that checks connectivity, fetches the latest app version code from the server, and
 * then either offers an update or moves on to the home page. With no connected network it shows a
 * dialog whose OK button exits the process. The reply from getServerCode goes to processRtnInfo,
 * which stores serverVersion and calls doUpdate. doUpdate compares it with the installed
 * versionCode and either starts UpdateManager, asking for storage permission first where needed,
 * or calls startNormal. startNormal waits three seconds on a background thread, checks the network
 * again, and opens IndexActivity or shows a toast and closes.
 */
package h9c.com.creditcard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.VersionJson;

import java.lang.reflect.Field;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 应用开屏页面
 * 1. 检查App版本
 * 2. 跳转首页
 *
 */

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    // 服务端版本
    private String serverVersion ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The version request is made only when some network is connected.
        if(isNetworkAvailable(this)){
            getServerCode();
        }else{
            new AlertDialog.Builder(this)
                    .setMessage("目前您没有网络应用环境，请联网后再使用！")
                    .setPositiveButton(android.R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    canCloseDialog(dialogInterface, true);
                                    // Ends the whole process right after the dialog field is set.
                                    System.exit(0);
                                }
                            }).show();
        }
    }

    /**
     * Uses reflection to set the field "mShowing" on the dialog's superclass to canClose. Any
     * exception is printed and ignored.
     */
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {

        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过反射设置对话框的 mShowing 变量
            field.set(dialog, canClose);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startNormal(){
        // Runs on a new thread so the three-second wait does not block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If interrupted, the wait is cut short and the network check below still
                    // runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isNetworkAvailable(MainActivity.this)) {
                    // 获取 App 版本号
                    getAppVersionCode();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, IndexActivity.class);
                    startActivity(intent);
                    MainActivity.this.finish();
                } else {
                    // A Toast needs a thread with a Looper, so this worker prepares one. It posts
                    // a quit to run after 3000 ms and loops until then, which lets the thread end.
                    Looper.prepare();
                    Toast.makeText(MainActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
                    MainActivity.this.finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Looper.myLooper().quitSafely(); // 提示显示完后结束本线程的消息循环
                        }
                    }, 3000);
                    Looper.loop();
                }
            }
        }).start();

    }

    private void doUpdate(){
        Log.e(TAG, "doUpdate()::serverVersion=" + serverVersion);
        // A null or empty version skips the update check and goes straight to startNormal.
        if(serverVersion != null && !serverVersion.equals("") ){
            int appVersionCode = getAppVersionCode();
            // Compared as integers, e.g. installed 5 and server "7" gives 5 < 7, so the update
            // path runs; server "5" goes to startNormal.
            int serverCode = Integer.parseInt(serverVersion);
            if(appVersionCode < serverCode){
                Log.e(TAG, "开始版本更新 ... ");
                boolean isValidPerm = hasWriteStoragePermission();  // 如果有权限执行更新
                Log.e(TAG, "isValidPerm = " + isValidPerm);
                if(isValidPerm){
                    // The installed code is passed as a string, e.g. 5 becomes "5".
                    UpdateManager mUpdateManager = new UpdateManager(this, serverVersion, ""+appVersionCode, true);
                    mUpdateManager.showNoticeDialog();
                }else{
                    Log.e(TAG, " 请求写内存权限 >>> ");
                    // Request code 100 is the value matched in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                }

            }else{
                startNormal();
            }
        }else{
            startNormal();
        }

    }

    private boolean hasWriteStoragePermission() {
        // Below API 23 (M) no runtime check is made and true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false; // 请求权限回调 onRequestPermissionsResult
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e(TAG, "=================555>");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 100){
            Log.e(TAG, "=================666>");
            // Only the first result is checked, because only one permission is requested. On
            // denial only a toast is shown.
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                Log.e(TAG, "=================777>");
                int appVersionCode = getAppVersionCode();
                // Repeats the update start from doUpdate once the permission is granted.
                UpdateManager mUpdateManager = new UpdateManager(this, serverVersion, ""+appVersionCode, true);
                mUpdateManager.showNoticeDialog();
            }else{
                Log.e(TAG, "=================888s>");
                Toast.makeText(this, "WRITE_EXTERNAL_STORAGE PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /*
	 * 判断是否有网络连接
	 */
    private boolean isNetworkAvailable(Activity activity) {
        // 获得网络连接服务
        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // Returns true at the first network found in CONNECTED state. A missing manager or an
        // empty list gives false.
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取版本号
     *
     * @return app 当前版本号
     */
    private int getAppVersionCode() {
        // Stays 0 if the package lookup fails, so any positive server version then counts as
        // newer.
        int currentVersionCode = 0;
        try {
            currentVersionCode = this.getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "currentVersionCode=" + currentVersionCode);
        return currentVersionCode;
    }
    // 获取服务端Apk 版本号
    public void getServerCode() {
        Log.e(TAG, "开始获取服务端App 版本。");
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getApkVer";
        Log.e(TAG, "uri=" + uri );
        RequestParams reqParas = new RequestParams(uri);
        // 4000 ms to connect. On failure, onError shows a toast and calls startNormal, so the app
        // goes on without an update check.
        reqParas.setConnectTimeout(4 * 1000);
        x.http().get(reqParas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MainActivity.this, "获取APP 版本号失败", Toast.LENGTH_SHORT).show();
                startNormal();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    //  处理服务器返回的数据
    private void  processRtnInfo(String json){
        Gson gson = new Gson();
        // The version arrives as a string, and doUpdate parses it as an int.
        VersionJson versionJson = gson.fromJson(json, VersionJson.class);
        serverVersion = versionJson.getVersion();
        Log.e(TAG, "serverVersion=" + serverVersion);
        doUpdate();
    }
}
