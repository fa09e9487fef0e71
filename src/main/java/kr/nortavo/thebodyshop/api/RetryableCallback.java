package kr.nortavo.thebodyshop.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retries a failed call up to TOTAL_RETRIES times before handing the failure on. Responses of any
 * status, and the final failure, reach the subclass on the main thread.
 */
public abstract class RetryableCallback<T> implements Callback<T> {
    private static final int TOTAL_RETRIES = 3;

    private final Call<T> call;
    private int retryCount = 0;

    public RetryableCallback(Call<T> call) {
        this.call = call;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> onFinalResponse(call, response));
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        if (retryCount++ < TOTAL_RETRIES) {
            this.call.clone().enqueue(this);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> onFinalFailure(call, t));
        }
    }

    public abstract void onFinalResponse(Call<T> call, Response<T> response);

    public abstract void onFinalFailure(Call<T> call, Throwable t);
}
