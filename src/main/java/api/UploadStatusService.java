/*
 * Reports a box's status in one form-encoded POST to the server root: app version, battery,
 * traffic total, location and logs. Retrofit skips null @Field values, so a missing longitude or
 * latitude is simply left out.
 */
package api;

import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.UploadStatusResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UploadStatusService {
    @FormUrlEncoded
    @POST("/")
    Call<HttpResponse<UploadStatusResult>> uploadBoxStatus(@Query("r") String interfaceName, @Field("box_id") String boxId, @Field("apk_version") String apkVersion, @Field("battery") String battery, @Field("total_traffic") String totalTraffic, @Field("longitude") Double longitude, @Field("latitude") Double latitude, @Field("logs") String logs);
}
