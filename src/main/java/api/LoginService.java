/*
 * Retrofit login call: a form-encoded POST of username and password to the server root, returning
 * an HttpResponse that carries LoginResult.
 */
package api;

import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.LoginResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginService {
    @FormUrlEncoded
    @POST("/")
    Call<HttpResponse<LoginResult>> login(@Query("r") String interfaceName, @Field("username") String username, @Field("password") String password);
}
