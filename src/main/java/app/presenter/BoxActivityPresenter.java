/*
 * Drives the activity list screen. It loads the user's activities, creates an authorization code
 * for one activity, and redeems a code to add an activity. Every method follows one path: if
 * checkNetworkState passes, show progress, send a Retrofit request carrying the stored login key,
 * hide progress in both callbacks, and route the outcome to the view. The login key is read from
 * PrefStore when each call is built, so it must already be stored.
 */
package app.presenter;

import com.zalbera.model.http.result.ActResult;
import com.zalbera.model.http.result.HttpResponse;

import app.util.FileLogger;

import app.api.ApiClientHolder;

import app.prefs.PrefStore;

import app.view.ActivityView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoxActivityPresenter extends BasePresenter<ActivityView> {
    public BoxActivityPresenter(ActivityView view) {
        super(view);
    }

    /**
     * When checkNetworkState returns false, nothing is sent, no progress is shown and no view
     * method is called from here.
     */
    public void loadMyActivities() {
        if (view.checkNetworkState()) {
            view.showProgress();

            Call<HttpResponse<List<ActResult>>> call =
                    ApiClientHolder.boxApi.listActivities("box/get_my_activitys", PrefStore.getInstance().getLoginKey());
            // Retrofit on Android runs these callbacks on the main thread, which is why the view
            // is called directly.
            call.enqueue(new Callback<HttpResponse<List<ActResult>>>() {
                @Override
                public void onResponse(Call<HttpResponse<List<ActResult>>> call,
                        Response<HttpResponse<List<ActResult>>> response) {
                    view.hideProgress();

                    // Retrofit leaves body() null for non-2xx status codes. An HTTP error such as
                    // 500 therefore ends in the fixed connection-error message, not result.msg.
                    if (response != null && response.body() != null) {
                        HttpResponse<List<ActResult>> result = response.body();
                        // The outcome is decided by the success flag in the body, not the status
                        // code. A false flag shows the server's msg and also logs it.
                        if (result.success)
                            view.showActList(result.result);
                        else {
                            view.showMessage(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showMessage("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse<List<ActResult>>> call, Throwable t) {
                    view.hideProgress();
                    // Network or parsing failures show the throwable's message and write it to the
                    // debug log.
                    view.showMessage(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }

    public void createAuthorizeCode(String activityId) {
        if (view.checkNetworkState()) {
            view.showProgress();

            // The endpoint path is given per call. On success, the result string is the code
            // passed to showAuthCode.
            Call<HttpResponse<String>> call =
                    ApiClientHolder.boxApi.enrollActivity("box/create_authorize_code", PrefStore.getInstance().getLoginKey(), activityId);
            call.enqueue(new Callback<HttpResponse<String>>() {
                @Override
                public void onResponse(Call<HttpResponse<String>> call, Response<HttpResponse<String>> response) {
                    view.hideProgress();

                    if (response != null && response.body() != null) {
                        HttpResponse<String> result = response.body();

                        if (result.success)
                            view.showAuthCode(result.result);
                        else {
                            view.showMessage(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showMessage("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse<String>> call, Throwable t) {
                    view.hideProgress();
                    view.showMessage(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }

    public void authorizeActivity(String authorizationCode) {
        if (view.checkNetworkState()) {
            view.showProgress();

            // Uses the raw HttpResponse type because only success and msg are read. On success,
            // onActAdded is called with no payload.
            Call<HttpResponse> call =
                    ApiClientHolder.boxApi.authorize("box/authorize_activity", PrefStore.getInstance().getLoginKey(), authorizationCode);
            call.enqueue(new Callback<HttpResponse>() {
                @Override
                public void onResponse(Call<HttpResponse> call, Response<HttpResponse> response) {
                    view.hideProgress();

                    if (response != null && response.body() != null) {
                        HttpResponse result = response.body();

                        if (result.success)
                            view.onActAdded();
                        else {
                            view.showMessage(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showMessage("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse> call, Throwable t) {
                    view.hideProgress();
                    view.showMessage(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }
}
