/*
 * Collects account and password, lets LoginPresenter run the request, and reacts to its two
 * callbacks; the presenter pulls the input back through getAccount and getPassword rather than
 * being handed it.
 */
package com.zalbera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zalbera.AppConstants;
import com.zalbera.R;
import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.LoginResult;

import app.prefs.PrefStore;
import app.presenter.LoginPresenter;
import app.util.CharShifter;
import app.view.LoginView;

/**
 * The launcher. A successful login keeps the session in PrefStore (the password shifted, as
 * PromotionActivity reads it back) and opens the activity list; a refused one shows the server's
 * message on NotificationLoginErrorActivity.
 */
public class LoginActivity extends BaseActivity implements LoginView {
    private EditText etAccount;
    private EditText etPassword;

    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);

        presenter = new LoginPresenter(this);
        // The presenter is built before the listener is set, so every click reaches a ready
        // presenter.
        findViewById(R.id.btn_login).setOnClickListener(v -> presenter.login());
    }

    @Override
    public String getAccount() {
        // Surrounding spaces are trimmed from the account, and this same trimmed value is what
        // onLoginSuccess stores.
        return etAccount.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // The password is not trimmed, so leading or trailing spaces stay part of it.
        return etPassword.getText().toString();
    }

    @Override
    public void onLoginSuccess(LoginResult result) {
        PrefStore.getInstance()
                .setLoginKey(result.loginKey)
                .setRealName(result.realName)
                .setAccount(getAccount())
                .setPassword(CharShifter.shiftChars(getPassword(), 1024))
                .setAutoLogin(true)
                .commit();
        startActivity(new Intent(this, ActActivity.class));
        // Finishing removes the login screen, so going back from the activity list does not return
        // here.
        finish();
    }

    @Override
    public void onLoginFailure(HttpResponse<LoginResult> result) {
        Intent intent = new Intent(this, NotificationLoginErrorActivity.class);
        intent.putExtra(AppConstants.EXTRA_LOGIN_ERROR_MSG, result.msg);
        // The login screen is not finished here, so it stays underneath the error screen.
        startActivity(intent);
    }
}
