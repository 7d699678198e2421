// Stand-in for JPush's JPushInterface: keeps the alias and tags in memory (null leaves a value as it is) and reports 0 on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static String alias;
    public static Set<String> tags;

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        if (alias != null) JPushInterface.alias = alias;
        if (tags != null) JPushInterface.tags = tags;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
