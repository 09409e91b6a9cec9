/*
 * Declares Retrofit calls that each POST a form-encoded body to the server root, choosing the
 * server-side interface through the r query parameter and identifying the user by login_key; every
 * reply arrives in the shared HttpResponse envelope.
 */
package api;

import com.zalbera.model.http.result.ActResult;
import com.zalbera.model.http.result.HttpResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ActivityService {

    @FormUrlEncoded
    @POST("/")
    Call<HttpResponse<List<ActResult>>> listActivities(@Query("r") String interfaceName, @Field("login_key") String loginKey);

    @FormUrlEncoded
    @POST("/")
    Call<HttpResponse<String>> enrollActivity(@Query("r") String interfaceName, @Field("login_key") String loginKey, @Field("activity_id") String activityId);

    /**
     * The raw HttpResponse leaves the payload type unspecified.
     */
    @FormUrlEncoded
    @POST("/")
    Call<HttpResponse> authorize(@Query("r") String interfaceName, @Field("login_key") String loginKey, @Field("authorize_code") String authorizeCode);
}
