/*
 * Issues the app's server requests through the shared WebApiClient service and delivers each
 * result asynchronously. Every request enqueues a Retrofit call wrapped in a RetryableCallback,
 * and only its onFinalResponse and onFinalFailure hooks act on the outcome. App init, category and
 * member-attach results are posted on the BusGarage event bus, so subscribers there receive them.
 * Device registration and push agreement results go to a callback passed in by the caller instead,
 * and nothing is delivered when that callback is null. Errors become model objects whose message
 * holds the error text, which BaseModel.isSuccess reads as failure.
 */
package kr.nortavo.thebodyshop.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.api.model.CategoryModel;
import kr.nortavo.thebodyshop.api.model.PushAgreeListModel;
import kr.nortavo.thebodyshop.api.model.PushAgreeModifyModel;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.AttachMemberEvent;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Web api access helper.
 */
public class WebApiAccessHelper {
    /**
     * The interface Device regist callback.
     */
    public interface DeviceRegistCallback {
        /**
         * Receives true only when the server answered with a successful HTTP status; a transport
         * failure yields false.
         */
        void onDeviceRegist(boolean isRegisted);
    }

    /**
     * The interface Push agree list callback.
     */
    public interface PushAgreeListCallback {
        void onResponsePushAgreeList(PushAgreeListModel model);
    }

    /**
     * The interface Push modify callback.
     */
    public interface PushModifyCallback {
        void onResponsePushModify(PushAgreeModifyModel model);
    }

    /**
     * Query parameters sent with every request. It is a public, shared mutable map, so any change
     * here alters all later calls.
     */
    public static Map<String, String> defaultParam = new HashMap<>();

    static {
        defaultParam.put("platform", "Android");
        defaultParam.put("_format", "json");
    }

    /**
     * Request app init api.
     *
     * 서버로부터 초기데이터를 납품한다.
     * 서버에서 지정하는 데이터가 초기 데이터로서
     * 앱의 설정 버전, 메뉴의 URL, 스플레시의 설정
     * 값을 로드하는 요청이다.
     */
    public static void requestAppInitApi() {
        // This request is sent with defaultParam alone, so its query carries only platform and
        // _format.
        Call<AppInitModel> apiCall = WebApiClient.getInstance().getService().appInit(defaultParam);

        apiCall.enqueue(new RetryableCallback<AppInitModel>(apiCall) {
            @Override
            public void onFinalResponse(Call<AppInitModel> call, Response<AppInitModel> response) {
                // Subscribers get an AppInitModel in all three cases: the parsed body, or an
                // instance built from the HTTP status message when the body is empty or the status
                // is an error.
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        BusGarage.getBus().post(response.body());
                    } else {
                        BusGarage.getBus().post(new AppInitModel(response.message()));
                    }
                } else {
                    BusGarage.getBus().post(new AppInitModel(response.message()));
                }
            }

            @Override
            public void onFinalFailure(Call<AppInitModel> call, Throwable t) {
                // A transport failure is also posted as an AppInitModel, carrying the throwable's
                // message.
                BusGarage.getBus().post(new AppInitModel(t.getMessage()));
            }
        });
    }

    /**
     * Request category.
     *
     * 서버로부터 카테고리 정보를 획득한다.
     */
    public static void requestCategory() {
        // The category endpoint returns a generic JsonObject rather than a typed model, so the
        // payload is unwrapped by hand below.
        Call<JsonObject> apiCall = WebApiClient.getInstance().getService().category(defaultParam);

        apiCall.enqueue(new RetryableCallback<JsonObject>(apiCall) {
            @Override
            public void onFinalResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        // Only the "data" member of the JSON body is mapped onto CategoryModel;
                        // other top-level fields are ignored.
                        CategoryModel result = new Gson().fromJson(response.body().get("data"), CategoryModel.class);
                        BusGarage.getBus().post(result);
                    } else {
                        // The String constructor sets both the inherited message and msg, and
                        // CategoryModel.getMessage returns msg.
                        BusGarage.getBus().post(new CategoryModel(response.message()));
                    }
                } else {
                    BusGarage.getBus().post(new CategoryModel(response.message()));
                }
            }

            @Override
            public void onFinalFailure(Call<JsonObject> call, Throwable t) {
                BusGarage.getBus().post(new CategoryModel(t.getMessage()));
            }
        });
    }

    /**
     * Request regist device.
     *
     * @param param    the param
     * @param callback the callback
     *
     * 디바이스 스펙을 서버에 전달한다.
     */
    public static void requestRegistDevice(HashMap<String, String> param, final DeviceRegistCallback callback) {
        WebApiClient webClient = WebApiClient.getInstance();
        // Merging writes into the caller's map, and the default entries overwrite equal keys: a
        // map {platform=iOS, id=7} becomes {platform=Android, _format=json, id=7}.
        param.putAll(defaultParam);

        Call<Void> apiCall = webClient.getService().regist(param);

        apiCall.enqueue(new RetryableCallback<Void>(apiCall) {
            @Override
            public void onFinalResponse(Call call, Response response) {
                if(callback != null) {
                    callback.onDeviceRegist(response.isSuccessful());
                }
            }

            @Override
            public void onFinalFailure(Call call, Throwable t) {
                if(callback != null) {
                    callback.onDeviceRegist(false);
                }
            }
        });
    }


    /**
     * Request attach member.
     *
     * @param param the param
     */
    public static void requestAttachMbr(HashMap<String, String> param) {
        WebApiClient webClient = WebApiClient.getInstance();
        // Same merge as in requestRegistDevice; the caller's map keeps the default entries
        // afterwards.
        param.putAll(defaultParam);

        Call<Void> apiCall = webClient.getService().attachMbr(param);
        apiCall.enqueue(new RetryableCallback<Void>(apiCall) {
            @Override
            public void onFinalResponse(Call call, Response response) {
                // The event carries no data and is posted for any final response, whatever its
                // HTTP status, so subscribers cannot tell success from an error status.
                BusGarage.getBus().post(new AttachMemberEvent());
            }

            @Override
            public void onFinalFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Request push agree list.
     *
     * @param param    the param
     * @param callback the callback
     */
    public static void requestPushAgreeList(HashMap<String, String> param, final PushAgreeListCallback callback) {
        WebApiClient webClient = WebApiClient.getInstance();
        // The caller's map gains platform and _format here, as in the other requests that take
        // parameters.
        param.putAll(defaultParam);

        Call<PushAgreeListModel> apiCall = webClient.getService().pushAgree(param);
        apiCall.enqueue(new RetryableCallback<PushAgreeListModel>(apiCall) {
            @Override
            public void onFinalResponse(Call<PushAgreeListModel> call, Response<PushAgreeListModel> response) {
                if(callback != null) {
                    // For an unsuccessful status, body() is null and is handed to the callback as
                    // is. A failure hands it an error model carrying the error message.
                    callback.onResponsePushAgreeList(response.body());
                }
            }

            @Override
            public void onFinalFailure(Call<PushAgreeListModel> call, Throwable t) {
                if(callback != null) {
                    callback.onResponsePushAgreeList(new PushAgreeListModel(t.getMessage()));
                }
            }
        });
    }

    /**
     * Request push modify.
     *
     * @param param    the param
     * @param callback the callback
     */
    public static void requestPushModify(HashMap<String, String> param, final PushModifyCallback callback) {
        WebApiClient webClient = WebApiClient.getInstance();
        // Like the other requests that take parameters, this writes the default entries into the
        // caller's map before sending.
        param.putAll(defaultParam);

        Call<PushAgreeModifyModel> apiCall = webClient.getService().pushModify(param);
        apiCall.enqueue(new RetryableCallback<PushAgreeModifyModel>(apiCall) {
            @Override
            public void onFinalResponse(Call<PushAgreeModifyModel> call, Response<PushAgreeModifyModel> response) {
                if (callback != null) {
                    // The callback may receive a null body. A failure hands it an error model.
                    callback.onResponsePushModify(response.body());
                }
            }

            @Override
            public void onFinalFailure(Call<PushAgreeModifyModel> call, Throwable t) {
                if (callback != null) {
                    callback.onResponsePushModify(new PushAgreeModifyModel(t.getMessage()));
                }
            }
        });
    }
}
