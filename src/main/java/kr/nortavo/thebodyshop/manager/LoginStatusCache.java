/*
 * Holds the user's login flag in a process-wide singleton, which AppInitInfoManager sets from each
 * successful init response. save and restore copy the singleton through a Bundle.
 */
package kr.nortavo.thebodyshop.manager;

import android.os.Bundle;

import java.io.Serializable;

public class LoginStatusCache implements Serializable {

    private static final String TAG = LoginStatusCache.class.getName();
    private static LoginStatusCache instance = null;

    /**
     * false until setLogin is called. The field is package-private, so other classes in this
     * package can also write it directly.
     */
    boolean isLogin = false;

    private LoginStatusCache(){

    }

    public static LoginStatusCache getInstance() {

        if (instance == null) {
            instance = new LoginStatusCache();
        }
        return instance;
    }

    public void save(Bundle outState){
        outState.putSerializable(TAG,instance);
    }

    public static void restore(Bundle state){
        if(state != null){
            // Restore never replaces an existing instance; it takes effect only while the static
            // field is still null.
            if(state.containsKey(TAG) && instance == null){
                instance =  (LoginStatusCache)state.getSerializable(TAG);
            }
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

}
