/*
 * Stand-in for the Kakao SDK (a sign-in service, not served here): init only keeps the app key.
 * The app's Kakao login is consumed by MainActivity without calling the SDK.
 */
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {
    private static String appKey;

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }
}
