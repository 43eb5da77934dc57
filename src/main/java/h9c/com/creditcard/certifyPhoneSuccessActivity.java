/*
 * Shows the user's certification state in tv_state, read from the launching intent's isValid extra
 * or, failing that, from the cached isCertified value.
 */
package h9c.com.creditcard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import h9c.com.util.CacheUtils;

/**
 * 实名认证状态：1 认证中，2 已认证
 */
public class certifyPhoneSuccessActivity extends AppCompatActivity {
    private ImageView iv_back;
    private TextView tv_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify_phone_success);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_state = (TextView) findViewById(R.id.tv_state);
        String isValid = getIntent().getStringExtra("isValid");
        // An absent or empty extra falls back to the cache. Only "2" shows as certified; any other
        // value, including "1" or nothing at all, shows as in progress.
        if (TextUtils.isEmpty(isValid)) {
            isValid = CacheUtils.getString(getApplicationContext(), "isCertified");
        }
        tv_state.setText("2".equals(isValid) ? "已认证" : "认证中");
    }
}
