/*
 * Process-wide registry of activities, created eagerly as one instance. addActivity skips an
 * activity already present. finishActivityclass finishes and drops each entry whose class is
 * exactly cls, so subclasses are not matched. Entries leave the list only there.
 */
package h9c.com.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManagerUtils {
    private static final ActivityManagerUtils instance = new ActivityManagerUtils();
    private final List<Activity> activityList = new ArrayList<>();

    public static ActivityManagerUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /** 关闭保存的该类的所有页面 */
    public void finishActivityclass(Class<?> cls) {
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                activity.finish();
                // Removing through the iterator avoids ConcurrentModificationException during the
                // loop.
                it.remove();
            }
        }
    }
}
