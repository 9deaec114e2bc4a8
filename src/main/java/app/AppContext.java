package app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.regex.Pattern;

import http.UserInfo;

/**
 * The application object. Keeps the logged-in user in SharedPreferences (as fastjson text), so
 * the login survives restarts, and offers a few small helpers.
 */
public class AppContext extends Application {

    private static final String PREFS = "app_user";
    private static final String KEY_USER = "userInfo";
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private static AppContext instance;

    /**
     * The user read from or last written to the preferences; null until first asked for.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * True when a user with a non-empty userId is stored.
     */
    public boolean checkUser() {
        String userId = getUserInfo().getUserId();
        return userId != null && userId.trim().length() > 0;
    }

    /**
     * The stored user, never null: an empty UserInfo when nobody is logged in.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            String json = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER, null);
            UserInfo stored = null;
            if (json != null && json.length() > 0) {
                try {
                    stored = JSON.parseObject(json, UserInfo.class);
                } catch (RuntimeException e) {
                    stored = null;
                }
            }
            userInfo = stored != null ? stored : new UserInfo();
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo user) {
        if (user == null) {
            cleanUserInfo();
            return;
        }
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, JSON.toJSONString(user)).commit();
        userInfo = user;
    }

    public void cleanUserInfo() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.remove(KEY_USER).commit();
        userInfo = new UserInfo();
    }

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * Opens the dialer with the number filled in; the user still has to press call.
     */
    public void callUser(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Length in bytes, 0 when the file does not exist.
     */
    public long getFileSize(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return 0;
        }
        return file.length();
    }
}
