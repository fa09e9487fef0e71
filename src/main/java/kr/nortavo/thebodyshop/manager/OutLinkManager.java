/*
 * Holds pending state in a process-wide singleton: a map of push message data, a redirect URL and
 * an in-memory flag. The map and the URL each have has, get, set and clear methods, so a consumer
 * can check an item, act on it and clear it. save and restore carry the singleton through a
 * Bundle.
 */
package kr.nortavo.thebodyshop.manager;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OutLinkManager implements Serializable {

    private static final String TAG = OutLinkManager.class.getName();
    private static OutLinkManager instance = null;

    private boolean isAppOnMemory = false;
    /**
     * setPushMessageMap stores the caller's map reference as is, without copying it.
     */
    private Map<String, String> pushMessageMap;
    private String redirectUrl;

    private OutLinkManager() {

    }

    public static OutLinkManager getInstance() {

        if (instance == null) {
            instance = new OutLinkManager();
        }
        return instance;
    }

    public void save(Bundle outState) {
        outState.putSerializable(TAG, instance);
    }

    public static void restore(Bundle state) {
        if (state != null) {
            if (state.containsKey(TAG) && instance == null) {
                instance = (OutLinkManager) state.getSerializable(TAG);
            }
        }
    }

    public boolean isAppOnMemory() {
        return isAppOnMemory;
    }

    public void setAppOnMemory(boolean appOnMemory) {
        isAppOnMemory = appOnMemory;
    }

    public boolean hasPushMessage() {
        // An empty map counts as no message, the same as null.
        return pushMessageMap != null && pushMessageMap.size() != 0;
    }

    public void setPushMessageMap(Map<String, String> pushMessageMap) {
        this.pushMessageMap = pushMessageMap;
    }

    public Map<String, String> getPushMessageMap() {
        return pushMessageMap;
    }

    public void clearPushMessageMap() {
        pushMessageMap = null;
    }

    public boolean hasRedirectUrl() {
        // True only for a non-null, non-empty string.
        return StringUtils.isNotEmpty(redirectUrl);
    }


    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void clearRedirectUrl() {
        // After this, hasRedirectUrl returns false until a new URL is set.
        this.redirectUrl = null;
    }
}
