package com.zalbera.model.http.result;

import ch.b_2;

/**
 * Login reply; the display_name key fills the realName field.
 */
public class LoginResult extends BaseResult {

    @b_2(a = ("login_key"))
    public String loginKey;
    @b_2(a = ("display_name"))
    public String realName;

}
