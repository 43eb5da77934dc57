/*
 * Hosts four tabs that swap fragments inside one container, with a login check and an
 * identity-certification check applied on every tab click. onClick records the tab position, and a
 * user who is not logged in is sent to login for a result. A logged-in user has UserInfo rebuilt
 * from CacheUtils and published to Constants, and only then does the tab switch, provided
 * certification is "2". Uncertified users are moved to the last tab and sent to a photo or status
 * screen. A login result re-runs selectFragment with the stored position.
 */
package h9c.com.creditcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import h9c.com.domain.UserInfo;
import h9c.com.fragment.HuanKuangFragment;
import h9c.com.fragment.IndexFragment;
import h9c.com.fragment.WodeFragment;
import h9c.com.fragment.ZhangBenFragment;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;
import h9c.com.util.VibratorUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = IndexActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private TextView shouye, huankuan, zhangben, wode;
    private FrameLayout ly_content;
    /**
     * Index 0 to 3 of the last clicked tab, starting at 0. It is kept so onActivityResult can
     * reopen the same tab after login.
     */
    private int position;
    private Vibrator vibrator;
    /**
     * Built once, so every switch to a tab reuses the same fragment instance, and list order
     * matches positions 0 to 3.
     */
    private List<Fragment> fragments;
    private IndexFragment indexFragment;
    private HuanKuangFragment huanKuangFragment;
    private ZhangBenFragment zhangBenFragment;
    private WodeFragment wodeFragment;


    /**
     * bindView and initFragments must come before initDefault, because the simulated click uses
     * the views and the fragment list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "程序初始化了...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        bindView();
        initFragments();
        initDefault();

    }

    private void initDefault() {
        // performClick calls onClick directly, so the login and certification checks also run at
        // startup.
        shouye.performClick();
    }

    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new IndexFragment());
        fragments.add(new HuanKuangFragment());
        fragments.add(new ZhangBenFragment());
        fragments.add(new WodeFragment());

    }

    private void bindView() {
        shouye = (TextView) findViewById(R.id.shouye);
        huankuan = (TextView) findViewById(R.id.huankuan);
        zhangben = (TextView) findViewById(R.id.zhangben);
        wode = (TextView) findViewById(R.id.wode);
        ly_content = (FrameLayout) findViewById(R.id.fragment_container);
        shouye.setOnClickListener(this);
        huankuan.setOnClickListener(this);
        zhangben.setOnClickListener(this);
        wode.setOnClickListener(this);
    }

    public void clearTabSelection() {
        shouye.setSelected(false);
        huankuan.setSelected(false);
        zhangben.setSelected(false);
        wode.setSelected(false);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.shouye:
                VibratorUtil.Vibrate(this, 100);
                clearTabSelection();
                shouye.setSelected(true);
                position = 0;
                break;
            case R.id.huankuan:
                VibratorUtil.Vibrate(this, 100);
                clearTabSelection();
                huankuan.setSelected(true);
                position = 1;
                break;
            case R.id.zhangben:
                VibratorUtil.Vibrate(this, 100);
                clearTabSelection();
                zhangben.setSelected(true);
                position = 2;
                break;
            case R.id.wode:
                VibratorUtil.Vibrate(this, 100);
                clearTabSelection();
                wode.setSelected(true);
                position = 3;
                break;
        }
        // The target fragment is looked up first but used only for a certified user.
        Fragment to = getFragment(position);
        // 未登录时跳转到登录页面
        if (!CacheUtils.getBoolean(getApplicationContext(), "isLogin")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("loginFlag", "index");
            // Request code 50 is used, but onActivityResult matches on the result code instead.
            startActivityForResult(intent, 50);

        } else {
            // 读取认证标志
            String certy = CacheUtils.getString(getApplicationContext(), "isCertified");
            // 从缓存中获取用户信息
            String mobileName = CacheUtils.getString(getApplicationContext(), "mobileName");
            String mobilePwd = CacheUtils.getString(getApplicationContext(), "mobilePwd");
            String token = CacheUtils.getString(getApplicationContext(), "token");

            // Rebuilt on every click, so Constants always holds the token most recently cached.
            UserInfo userInfo = new UserInfo();
            userInfo.setMobileName(mobileName);
            userInfo.setMobilePwd(mobilePwd);
            userInfo.setToken(token);

            Constants.USER_TOKEN = token;
            Constants.UserInfo = userInfo;

            //已经认证通过则切换到选中的页面
            if ("2".equals(certy)) {
                switchFragment(to);
            // 未认证通过，需要身份认证
            } else {
                // Uncertified users are forced onto the last tab whatever tab they clicked.
                selectFragment(3);
                // "0", "3", an empty value or null go to photo capture, and any other value except
                // "2" goes to the status screen with that value as isValid.
                if ("0".equals(certy) || TextUtils.isEmpty(certy) || "3".equals(certy)) {
                    //跳转到拍照认证页面
                    Intent intent = new Intent(this, PhotoActivity.class);
                    startActivity(intent);
                } else {
                    //跳转到认证状态页面
                    Intent intent = new Intent(this, certifyPhoneSuccessActivity.class);
                    intent.putExtra("isValid", certy);
                    startActivity(intent);
                }
            }
        }

    }

    private void jumpToCertifyPhoto() {

    }

    /**
     * 选中指定位置的标签并切换到对应的 Fragment
     *
     * @param position
     */
    public void selectFragment(int position) {
        // Position 0 leaves the tab highlight as it is, and positions 1 to 3 clear the others and
        // highlight their own tab.
        if (position == 1) {
            clearTabSelection();
            huankuan.setSelected(true);
        } else if (position == 2) {
            clearTabSelection();
            zhangben.setSelected(true);
        } else if (position == 3) {
            clearTabSelection();
            wode.setSelected(true);
        }

        // 根据位置得到对应的Fragment
        Fragment to = getFragment(position);

        // 从缓存中获取用户信息
        String mobileName = CacheUtils.getString(getApplicationContext(), "mobileName");
        String mobilePwd = CacheUtils.getString(getApplicationContext(), "mobilePwd");
        String token = CacheUtils.getString(getApplicationContext(), "token");

        UserInfo userInfo = new UserInfo();
        userInfo.setMobileName(mobileName);
        userInfo.setMobilePwd(mobilePwd);
        userInfo.setToken(token);

        // These are the same globals onClick sets, so screens reading Constants get the cached
        // values after a login return.
        Constants.USER_TOKEN = token;
        Constants.UserInfo = userInfo;

        //切换碎片
        switchFragment(to);
    }

    /**
     * 碎片切换
     *
     * @param to
     */
    private void switchFragment(Fragment to) {
        // Replaces whatever the container holds. commitAllowingStateLoss avoids the exception a
        // plain commit throws once state is saved, e.g. when called from onActivityResult, but the
        // change can be lost if the activity is then recreated.
        fragmentManager = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 替换显示碎片
        ft.replace(R.id.fragment_container, to);
        // 事务提交
        ft.commitAllowingStateLoss();
    }

    /**
     * 根据位置得到对应的 Fragment
     *
     * @param position
     * @return
     */
    private Fragment getFragment(int position) {

        // Throws IndexOutOfBoundsException for a position outside 0 to 3.
        return fragments.get(position);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "resultCode="+resultCode);
        // A result code of 50 reopens the stored tab, and any other result leaves the current
        // content unchanged.
        switch (resultCode) {
            case 50:
                // 登录成功,刷新数据
                Log.e(TAG, "登录返回, 刷新数据开始   >>>>   ");
                selectFragment(position);
                Log.e(TAG, "登录返回, 刷新数据结束   <<<<   ");
                break;
        }
    }

    /**
     * 通过反射设置 dialog 的 mShowing 标志,控制对话框能否关闭
     *
     * @param dialogInterface
     * @param can
     */
    private void canCloseDialog(DialogInterface dialogInterface, boolean can) {
        try {
            // Looks only at the dialog's direct superclass. If that class has no mShowing field,
            // the exception is printed and the dialog is left unchanged.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, can);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
