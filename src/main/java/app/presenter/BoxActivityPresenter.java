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

    public void loadMyActivities() {
        if (view.checkNetwork()) {
            view.showLoading();

            Call<HttpResponse<List<ActResult>>> call =
                    ApiClientHolder.boxApi.get("box/get_my_activitys", PrefStore.getInstance().getLoginKey());
            call.enqueue(new Callback<HttpResponse<List<ActResult>>>() {
                @Override
                public void onResponse(Call<HttpResponse<List<ActResult>>> call,
                        Response<HttpResponse<List<ActResult>>> response) {
                    view.hideLoading();

                    if (response != null && response.body() != null) {
                        HttpResponse<List<ActResult>> result = response.body();
                        if (result.success)
                            view.showActivities(result.result);
                        else {
                            view.showError(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showError("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse<List<ActResult>>> call, Throwable t) {
                    view.hideLoading();
                    view.showError(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }

    public void createAuthorizeCode(String activityId) {
        if (view.checkNetwork()) {
            view.showLoading();

            Call<HttpResponse<String>> call =
                    ApiClientHolder.boxApi.get("box/create_authorize_code", PrefStore.getInstance().getLoginKey(), activityId);
            call.enqueue(new Callback<HttpResponse<String>>() {
                @Override
                public void onResponse(Call<HttpResponse<String>> call, Response<HttpResponse<String>> response) {
                    view.hideLoading();

                    if (response != null && response.body() != null) {
                        HttpResponse<String> result = response.body();

                        if (result.success)
                            view.showAuthorizeCode(result.result);
                        else {
                            view.showError(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showError("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse<String>> call, Throwable t) {
                    view.hideLoading();
                    view.showError(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }

    public void authorizeActivity(String authorizationCode) {
        if (view.checkNetwork()) {
            view.showLoading();

            Call<HttpResponse> call =
                    ApiClientHolder.boxApi.post("box/authorize_activity", PrefStore.getInstance().getLoginKey(), authorizationCode);
            call.enqueue(new Callback<HttpResponse>() {
                @Override
                public void onResponse(Call<HttpResponse> call, Response<HttpResponse> response) {
                    view.hideLoading();

                    if (response != null && response.body() != null) {
                        HttpResponse result = response.body();

                        if (result.success)
                            view.onAuthorizeSuccess();
                        else {
                            view.showError(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showError("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse> call, Throwable t) {
                    view.hideLoading();
                    view.showError(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }
}
