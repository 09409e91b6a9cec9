/*
 * Retrofit update check: a GET of the server root, with r naming the interface.
 */
package api;

import com.zalbera.model.http.result.UpdateResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 更新服务api
 */

public interface UpdateService {

    @GET("/")
    Call<UpdateResult> checkUpdate(@Query("r") String interfaceName);
}
