/*
 * Builds the home screen: it inflates the layout, turns on StrictMode logging and wires each tile
 * to its screen or to a toast. When the view is created, a POST request asks whether the user is
 * insured, and the reply is stored in isInsured, which controls the insurance tile. The scan tile
 * first checks the camera and storage permissions. If both are granted, it opens the QR scanner;
 * if not, it requests both, and onRequestPermissionsResult opens the scanner once both are
 * granted. A result code of 50 from a started activity triggers a click on the host activity's
 * home view to refresh.
 */
package h9c.com.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import h9c.com.creditcard.AccountCardsActivity;
import h9c.com.creditcard.AcctRechargeActivity;
import h9c.com.creditcard.BaoXianActivity;
import h9c.com.creditcard.CreditCardRepayActivity;
import h9c.com.creditcard.MainXinYongKaSQActivity;
import h9c.com.creditcard.MsgActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.WebViewActivity;
import h9c.com.example.qr_codescan.MipcaActivityCapture;
import h9c.com.json.LoginJson;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexFragment extends Fragment {
    private static final String TAG = IndexFragment.class.getSimpleName();

    private ViewFlipper viewFlipper;
    private ImageView wodezhanghu;
    private ImageView xinyongkaxiaofei;
    private ImageView jinrongdaikuan;
    private LinearLayout ll_huankuan;
    private ImageView xinyongkashenqing;
    private ImageView baoxian;
    private LinearLayout gengduo;
    private ImageView saomiao;
    private ImageView zhcz;
    private ImageView msg;
    private ImageView iv_huankuan;

    private TextView mTextView;

    private String context;

    private EditText et_pay_code;

    /**
     * Shared by the direct scanner launch and the launch after permissions are granted, so both
     * use the same request code.
     */
    private static final int SCANNING_REQUEST_CODE = 1;

    private String[] imageUrls = new String[]{
            "http://ads.example/gg/index/1.jpg",
            "http://ads.example/gg/index/2.jpg",
            "http://ads.example/gg/index/3.jpg",
            "http://ads.example/gg/index/4.jpg",
            "http://ads.example/gg/index/5.jpg"
    };

    /**
     * Holds null until the insurance reply is parsed. jumpToJinrongBaoxian opens the insurance
     * page only for "1", shows a pending toast for null or "0", and does nothing for any other
     * value.
     */
    private String isInsured;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "首页初始化了...");
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        // The thread policy logs disk reads, disk writes and network calls made on the calling
        // thread. The VM policy logs leaked SQLite and Closeable objects. Both only log and never
        // crash, and they are set again each time the view is created.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());

        viewFlipper = (ViewFlipper) view.findViewById(R.id.indexlunbo);
        wodezhanghu = (ImageView) view.findViewById(R.id.imageView9);
        xinyongkaxiaofei = (ImageView) view.findViewById(R.id.imageView10);
        jinrongdaikuan = (ImageView) view.findViewById(R.id.imageView11);
        ll_huankuan = (LinearLayout) view.findViewById(R.id.ll_huankuan);
        xinyongkashenqing = (ImageView) view.findViewById(R.id.imageView13);
        baoxian = (ImageView) view.findViewById(R.id.imageView12);
        gengduo = (LinearLayout) view.findViewById(R.id.gengduo);
        saomiao = (ImageView) view.findViewById(R.id.imageView3);
        zhcz = (ImageView) view.findViewById(R.id.imageView59);
        msg = (ImageView) view.findViewById(R.id.imageView4);

        wodezhanghu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountCardsActivity.class);
                startActivity(intent);
            }
        });

        xinyongkaxiaofei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same recharge screen as the zhcz tile, but adds the extra from =
                // "xiaofei" so the two entry points can be told apart.
                jumpToAcctRecharge();
            }
        });

        jinrongdaikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToJinrongDaiKuan();
            }
        });

        ll_huankuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToCreditCardRepay();
            }
        });

        xinyongkashenqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToJinrongXinYongKaShenQing();
            }
        });

        baoxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToJinrongBaoxian();
            }
        });

        gengduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToJinrongGengDuo();
            }
        });

        zhcz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AcctRechargeActivity.class);
                startActivity(intent);
            }
        });

        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToJinrongMsg();
            }
        });

        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToSaoMiao();
            }
        });



        /**
         * 检查用户是否参保
         */
        initBaoxianData();

        return view;
    }

    /**
     *   获得用户是否参保
     */
    private void initBaoxianData() {
        //准备参数
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getIsInsured";
        RequestParams reqParam = new RequestParams(uri);

        // Connect timeout is 4000 ms. Token and mobile name go in the form body of the POST, not
        // in the URL.
        reqParam.setConnectTimeout(4000);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callbackItf(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure isInsured keeps its previous value, which is null on first load.
                Log.e(TAG, " 获得用户是否参保数据时网络有问题! ");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void callbackItf(String json) {
        Gson gson = new Gson();
        // The reply is read with LoginJson's shape, and only its isValid field is kept.
        LoginJson loginJson = gson.fromJson(json, LoginJson.class);

        isInsured = loginJson.getIsValid();
    }


    private void jumpToCreditCardRepay() {
        Intent intent = new Intent(getActivity(), CreditCardRepayActivity.class);
        startActivity(intent);
    }

    /**
     * Returns 0 if the package lookup fails, and selfPermissionGranted then treats the app as
     * targeting below Android 6.0 (M).
     */
    private int getTargetSdkVersion() {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * On Android 6.0 or later with a target of 23 or more, it uses Context.checkSelfPermission. In
     * every other case it uses PermissionChecker. Either way the result is true only when the
     * check reports the permission as granted.
     */
    public boolean selfPermissionGranted(String permission) {
        boolean result = false;
        int targetVer = getTargetSdkVersion();

        Log.e(TAG, "targetVer=" +  targetVer);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetVer >= Build.VERSION_CODES.M) {
                // android 6.0 + && target 23
                result = getContext().checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // android 6.0 +  targetVer  < 23
                result = PermissionChecker.checkSelfPermission(getContext(), permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            // android 6.0 -
            result = PermissionChecker.checkSelfPermission(getContext(), permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }
        return result;
    }

    private void jumpToSaoMiao() {
        // 判断系统版本，并获得目标版本
        int targetVer = getTargetSdkVersion();

        Log.e(TAG, "targetVer = " +  targetVer);

        // Storage is checked only after camera passes, so isValidPerm ends up true only when both
        // are granted.
        boolean isValidPerm = selfPermissionGranted(Manifest.permission.CAMERA);
        if(isValidPerm){
            isValidPerm = selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Log.e(TAG, "isValidPerm = " +  isValidPerm);


        if (isValidPerm) {
            Log.e(TAG, "====================222>");
            Intent intent = new Intent();
            intent.setClass(getActivity(), MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNING_REQUEST_CODE);
        } else {
            Log.e(TAG, "====================111>");
            // Asks for storage first and camera second under request code 100, and the result
            // handler needs both entries granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.e(TAG, "=================555>");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            Log.e(TAG, "=================666>");
            // An interrupted request can return empty arrays, and the length check stops the index
            // reads from failing. A denial of either permission shows the toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "=================777>");
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
            } else {
                Log.e(TAG, "=================888s>");
                Toast.makeText(getActivity(), "CAMERA PERMISSION DENIED",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void jumpToJinrongMsg() {
        Intent intent = new Intent(getActivity(), MsgActivity.class);
        startActivity(intent);
    }

    private void processBusiness() {

        Toast.makeText(getActivity(), "处理业务。。。", Toast.LENGTH_SHORT).show();
    }

    private void jumpToJinrongGengDuo() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "gengduo");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void jumpToJinrongBaoxian() {
        String certy = CacheUtils.getString(getActivity().getApplicationContext(),
                "isCertified");

        // Cached certification values "0", "3", empty or missing block the tile. Any other value
        // goes on to the insurance check; for example, "1" with isInsured "1" opens
        // BaoXianActivity.
        if ( "0".equals(certy)|| TextUtils.isEmpty(certy) || "3".equals(certy) ) {
            Toast.makeText(getActivity(), "请先实名认证！", Toast.LENGTH_SHORT).show();
        } else {
            if (isInsured == null || "0".equals(isInsured)) {
                Toast.makeText(getActivity(), " 您的保险将于24小时内生效！", Toast.LENGTH_SHORT).show();
            } else if("1".equals(isInsured)){
                Intent intent = new Intent(getActivity(), BaoXianActivity.class);
                startActivity(intent);
            }
        }
    }

    private void jumpToJinrongXinYongKaShenQing() {
        Intent intent = new Intent(getActivity(), MainXinYongKaSQActivity.class);
        startActivity(intent);
    }

    private void jumpToJinrongDaiKuan() {
        // The loan tile only shows a "not yet available" toast.
        Toast.makeText(getActivity(), "暂未开放该功能!", Toast.LENGTH_SHORT).show();
    }

    //登录成功后刷新数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "resultCode=" + resultCode);
        // Result code 50 refreshes the screen by clicking the host activity's shouye view, which
        // replays that view's click handler. getActivity().findViewById searches the activity's
        // layout, not this fragment's.
        if (resultCode == 50) {
            Log.e(TAG, "登录返回, 刷新数据开始   >>>>   ");
            getActivity().findViewById(R.id.shouye).performClick();
            Log.e(TAG, "登录返回, 刷新数据结束   <<<<   ");
        }
    }

    private void jumpToAcctRecharge(){
            Intent intent = new Intent(getActivity(), AcctRechargeActivity.class);
            Bundle bundle = new Bundle();
            // The extra from = "xiaofei" marks the consumption tile as the caller; the zhcz tile
            // opens the same screen without extras.
            bundle.putString("from", "xiaofei");
            intent.putExtras(bundle);
            startActivity(intent);
    }
}
