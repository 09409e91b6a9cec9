/*
 * Sends the account and password currently entered in the view to the login endpoint and reports
 * the outcome back to the view. No login key is sent, and nothing is written to PrefStore here.
 */
package app.presenter;

import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.LoginResult;

import app.util.FileLogger;

import app.api.ApiClientHolder;

import app.view.LoginView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter extends BasePresenter<LoginView> {
    public LoginPresenter(LoginView view) {
        super(view);
    }

    public void login() {
        if (view.checkNetworkState()) {
            view.showProgress();

            // Credentials are read from the view each time login() runs, not when the presenter is
            // built.
            Call<HttpResponse<LoginResult>> call =
                    ApiClientHolder.loginApi.login("box/box_login", view.getAccount(), view.getPassword());
            call.enqueue(new Callback<HttpResponse<LoginResult>>() {
                @Override
                public void onResponse(Call<HttpResponse<LoginResult>> call, Response<HttpResponse<LoginResult>> response) {
                    view.hideProgress();

                    if (response != null && response.body() != null) {
                        HttpResponse<LoginResult> result = response.body();

                        // A rejected login passes the whole HttpResponse to onLoginFailure. Unlike
                        // the other presenters' failures, it is not logged.
                        if (result.success)
                            view.onLoginSuccess(result.result);
                        else
                            view.onLoginFailure(result);
                    } else
                        view.showMessage("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse<LoginResult>> call, Throwable t) {
                    view.hideProgress();
                    view.showMessage(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }
}
