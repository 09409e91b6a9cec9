/*
 * Login screen contract: supplies the typed account and password, and receives either the success
 * result or the whole failed response.
 */
package app.view;

import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.LoginResult;

public interface LoginView extends LoadableView {
    String getAccount();

    String getPassword();

    void onLoginSuccess(LoginResult result);

    void onLoginFailure(HttpResponse<LoginResult> response);
}
