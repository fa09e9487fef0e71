/*
 * Wraps one private SharedPreferences file named "AccountManager" behind a lazily created
 * singleton. Typed setters write synchronously with commit, and getters fall back to a default.
 * The key constants are instance fields, so callers reach them through getInstance(context), as in
 * getInstance(context).FCM_TOKEN. A single editor is created once and reused for every write.
 */
package kr.nortavo.thebodyshop.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountManager {
    private static AccountManager instance = null;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private final String preferencesName = "AccountManager";

    public final String SNS_FACEBOOK = "SNS_FACEBOOK";
    public final String SNS_KAKAO = "SNS_KAKAO";
    public final String SNS_NAVER = "SNS_NAVER";
    public final String FCM_TOKEN = "FCM_TOKEN";
    public final String PUSH_ACTION = "PUSH_ACTION";
    public final String PERMISSION_CAMERA = "PERMISSION_CAMERA";

    /**
     * Instance 생성자
     *
     * @param context 앱 Context
     * @return AccountManager instance (singleton)
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context opens the preferences file; contexts passed on later
            // calls are ignored.
            instance = new AccountManager(context);
        }
        return instance;
    }

    // 객체생성시 초기화
    private AccountManager(Context context) {
        if (mShared == null) {
            // MODE_PRIVATE limits the file to this app.
            mShared = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            mEditor = mShared.edit();
        }
    }

    /**
     * 원하는 key, value로 SharedPreference를 설정한다. (기본 : String)
     *
     * @param key   Preference를 찾기위한 검색어
     * @param value 저장할 값
     * @return 작업 성공 유무
     */
    public boolean setSharedPreference(String key, String value) {
        mEditor.putString(key, value);
        // commit writes to disk on the calling thread and returns false if the write failed; every
        // setter here follows this pattern.
        return mEditor.commit();
    }

    public boolean setSharedPreference(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return mEditor.commit();
    }

    public boolean setSharedPreference(String key, int value) {
        mEditor.putInt(key, value);
        return mEditor.commit();
    }

    public boolean setSharedLongPreference(String key, long value) {
        mEditor.putLong(key, value);
        return mEditor.commit();
    }

    /**
     * Stores the same way as setSharedPreference(String, boolean), so both read back through
     * either boolean getter.
     */
    public boolean setSharedBoolean(String key, boolean bool){

        mEditor.putBoolean(key, bool);
        return mEditor.commit();
    }

    public boolean getSharedBoolean(String key){
        // Returns false when the key is absent. A key stored with another type makes getBoolean
        // throw ClassCastException.
        return mShared.getBoolean(key, false);
    }

    /**
     * Query된 SharedPreference를 얻기위한 함수
     *
     * @param key Preference를 찾기위한 검색어
     * @return Query된 Preference를 String 형태로 반환
     */
    public String getSharedPreference(String key) {
        // Returns null when the key was never stored, for example before a push token has been
        // saved.
        return mShared.getString(key, null);
    }

    public String getSharedPreference(String key, String fallbackValue) {
        return mShared.getString(key, fallbackValue);
    }

    public long getSharedLongPreference(String key, long fallbackValue) {
        return mShared.getLong(key, fallbackValue);
    }

    public boolean getSharedPreference(String key, boolean fallbackValue) {
        return mShared.getBoolean(key, fallbackValue);
    }

    public int getSharedPreference(String key, int fallbackValue) {
        return mShared.getInt(key, fallbackValue);
    }


}
