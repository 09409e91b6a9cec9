/*
 * Asks the server for the latest app version and passes the reply to the view. Unlike the other
 * presenters, the body is an UpdateResult read directly, with no success flag and no login key.
 * Any non-empty 2xx body goes to onUpdateResult, and no version comparison happens here.
 */
package app.presenter;

import com.zalbera.model.http.result.UpdateResult;

import app.util.FileLogger;

import app.api.ApiClientHolder;

import app.view.ResponseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdatePresenter extends BasePresenter<ResponseView> {
    public UpdatePresenter(ResponseView view) {
        super(view);
    }

    public void checkUpdate() {
        if (view.checkNetworkState()) {
            view.showProgress();

            Call<UpdateResult> call = ApiClientHolder.updateApi.checkUpdate("box/check_box_apk_version");
            call.enqueue(new Callback<UpdateResult>() {
                @Override
                public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                    view.hideProgress();

                    // Only a missing response or a null body, which includes non-2xx statuses,
                    // leads to the connection-error message.
                    if (response != null && response.body() != null)
                        view.onUpdateResult(response.body());
                    else
                        view.showMessage("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<UpdateResult> call, Throwable t) {
                    // On failure, progress is hidden, then the throwable's message is shown and
                    // logged.
                    view.hideProgress();
                    view.showMessage(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }
}
