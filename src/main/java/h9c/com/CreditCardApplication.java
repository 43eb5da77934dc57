/*
 * Application start-up: turns on xUtils debug logging and initializes xUtils, then starts the push
 * SDK. When the SDK already reports a client id, that id is copied into both KEY_CLIENT_ID and
 * Constants.KEY_CLIENT_ID.
 */
package h9c.com;

import android.app.Application;
import android.util.Log;

import com.igexin.sdk.PushManager;

import h9c.com.util.Constants;

import org.xutils.x;

public class CreditCardApplication extends Application {
    public static String KEY_CLIENT_ID = "push_notification_client_id";

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.setDebug(true); // 是否输出debug日志
        x.Ext.init(this);

        PushManager.getInstance().initialize(this.getApplicationContext(), null);
        String clientid = PushManager.getInstance().getClientid(this.getApplicationContext());
        // With no id yet, KEY_CLIENT_ID keeps its default text and Constants.KEY_CLIENT_ID is left
        // untouched.
        if (clientid != null) {
            KEY_CLIENT_ID = clientid;
            Constants.KEY_CLIENT_ID = clientid;
            Log.e("LocationAPP", "KEY_CLIENT_ID=" + KEY_CLIENT_ID);
        }
    }
}
