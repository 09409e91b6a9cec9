/*
 * Login payload; Gson reads login_key into loginKey and display_name into realName.
 */
package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

public class LoginResult extends BaseResult {

    @SerializedName("login_key")
    public String loginKey;
    @SerializedName("display_name")
    public String realName;

}
