package kr.nortavo.thebodyshop.api;

import com.google.gson.JsonObject;

import java.util.Map;

import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.api.model.PushAgreeListModel;
import kr.nortavo.thebodyshop.api.model.PushAgreeModifyModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Every endpoint is a GET that sends its whole map as query parameters. Paths start with "/", so
 * Retrofit resolves them from the host root, and any path in the base URL is dropped. Callers in
 * WebApiAccessHelper always include platform and _format.
 */
public interface WebApiService {
    /**
     * 서버로부터 초기데이터를 납품한다.
     * 서버에서 지정하는 데이터가 초기 데이터로서
     * 앱의 설정 버전, 메뉴의 URL, 스플레시의 설정
     * 값을 로드하는 요청이다.
     * @param result the query parameters
     * @return the call
     */
    @GET("/app/init")
    Call<AppInitModel> appInit(@QueryMap Map<String, String> result);

    /**
     * 서버로부터 카테고리 정보를 획득한다.
     * @param result the query parameters
     * @return the call
     */
    @GET("/app/display/navigator")
    Call<JsonObject> category(@QueryMap Map<String, String> result);
    
    /**
     * 디바이스 스펙을 서버에 전달한다.
     * @param result the query parameters
     * @return the call
     */
    @GET("/app/device/regist")
    Call<Void> regist(@QueryMap Map<String, String> result);

    /**
     * Attach member call.
     * @param result the query parameters
     * @return the call
     */
    @GET("/app/device/attach-member")
    Call<Void> attachMbr(@QueryMap Map<String,String> result);

    /**
     * Push agree call.
     *
     * @param result the query parameters
     *
     * 푸시 수신상태 획득
     *
     * @return the call
     */
    @GET("/app/push/agree/list")
    Call<PushAgreeListModel> pushAgree(@QueryMap Map<String,String> result);

    /**
     * Push modify call.
     *
     * @param result the query parameters
     *
     * 푸시 수신상태 변경
     *
     * @return the call
     */
    @GET("/app/push/agree/modify")
    Call<PushAgreeModifyModel> pushModify(@QueryMap Map<String,String> result);

}
