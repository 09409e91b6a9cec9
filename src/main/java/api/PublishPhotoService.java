/*
 * Retrofit calls about an activity's published photos, each a form-encoded POST to the server root
 * authenticated by login_key, with r choosing the server interface.
 */
package api;

import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.PublishPhotoResult;
import com.zalbera.model.http.result.UndercarriagePhotosResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PublishPhotoService {

    @FormUrlEncoded
    @POST("/")
    Call<HttpResponse<List<PublishPhotoResult>>> listPublishPhotos(@Query("r") String interfaceName, @Field("login_key") String loginKey, @Field("activity_id") String activityId);

    /**
     * photo_ids travels as one form value, so any list of ids must already be encoded in that
     * string.
     */
    @FormUrlEncoded
    @POST("/")
    Call<HttpResponse<UndercarriagePhotosResult>> undercarriagePhotos(@Query("r") String interfaceName, @Field("login_key") String loginKey, @Field("activity_id") String activityId, @Field("photo_ids") String photoIds);
}
