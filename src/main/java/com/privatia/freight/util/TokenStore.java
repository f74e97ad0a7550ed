/*
 * Stores the login token, cached phone, token expiry, rollback URL and watermark type in one named
 * private SharedPreferences file. saveToken writes the token and phone with an expiry 29 days
 * ahead, and buildTokenQuery turns them into a query string, or returns an empty string and wipes
 * the login keys once the expiry has passed.
 */
package com.privatia.freight.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.privatia.freight.entity.H5CachedEntity;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class TokenStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public TokenStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // One editor is kept and reused by every write; each put applies asynchronously.
        editor = prefs.edit();
        editor.apply();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public void putLong(String key, Long value) {
        editor.putLong(key, value).apply();
    }

    /**
     * The boxed default is unboxed, so a null default throws NullPointerException.
     */
    public long getLong(String key, Long defVal) {
        return prefs.getLong(key, defVal);
    }

    public void saveToken(H5CachedEntity msg) {
        Date date = new Date();
        putString("TOKEN", StringUtils.defaultIfBlank(msg.getToken(), ""));
        putString("CACHED_PHONE", StringUtils.defaultIfBlank(msg.getPhone(), ""));
        // Expiry in epoch milliseconds, 29 days after the moment of saving.
        putLong("TOKEN_TIME", DateUtils.addDays(date, 29).getTime());
    }

    /**
     * Login keys are removed only when isLogin is true, ROLLBACK_URL is always removed, and commit
     * writes synchronously.
     */
    public void clear(boolean isLogin) {
        if (isLogin) {
            editor.remove("TOKEN");
            editor.remove("TOKEN_TIME");
            editor.remove("CACHED_PHONE");
        }
        editor.remove("ROLLBACK_URL");
        editor.commit();
    }

    public String buildTokenQuery() {
        long tokenTime = getLong("TOKEN_TIME", 0L);
        // A missing TOKEN_TIME reads as 0, which is always in the past, so it counts as expired
        // and clears the login keys.
        if (tokenTime < System.currentTimeMillis()) {
            clear(true);
            return "";
        }
        String token = getString("TOKEN", "");
        if (StringUtils.isEmpty(token)) {
            return "";
        }
        // Values are joined as they are: token abc and phone 123 with no rollback URL give
        // ?_token=abc&phone=123&rollBackUrl=.
        return "?_token=" + token + "&phone=" + getString("CACHED_PHONE", "") + "&rollBackUrl=" + getString("ROLLBACK_URL", "");
    }

    public void setWatermarkType(int type) {
        putInt("IMG_WATTER", type);
    }

    public int getWatermarkType() {
        // Returns 0 when no watermark type has been stored.
        return getInt("IMG_WATTER", 0);
    }
}
