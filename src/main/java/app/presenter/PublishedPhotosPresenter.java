/*
 * Loads the photos published for one activity and takes chosen ones down, both through photoApi
 * with the stored login key. Each call shows progress and hides it in either callback. A true
 * success flag goes to a view method; otherwise the server's msg goes to showMessage and the debug
 * log. A non-2xx reply or empty body gives the fixed connection-error message.
 */
package app.presenter;

import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.PublishPhotoResult;
import com.zalbera.model.http.result.UndercarriagePhotosResult;

import app.util.FileLogger;

import app.api.ApiClientHolder;

import app.prefs.PrefStore;

import app.view.PublishPhotoView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublishedPhotosPresenter extends BasePresenter<PublishPhotoView> {
    public PublishedPhotosPresenter(PublishPhotoView view) {
        super(view);
    }

    public void loadPublishedPhotos(String activityId) {
        if (view.checkNetworkState()) {
            view.showProgress();

            // The activity id and login key are sent as given, with no check here.
            Call<HttpResponse<List<PublishPhotoResult>>> call =
                    ApiClientHolder.photoApi.listPublishPhotos("box/get_published_photos", PrefStore.getInstance().getLoginKey(), activityId);
            call.enqueue(new Callback<HttpResponse<List<PublishPhotoResult>>>() {
                @Override
                public void onResponse(Call<HttpResponse<List<PublishPhotoResult>>> call, Response<HttpResponse<List<PublishPhotoResult>>> response) {
                    view.hideProgress();

                    if (response != null && response.body() != null) {
                        HttpResponse<List<PublishPhotoResult>> result = response.body();

                        if (result.success)
                            view.showPhotos(result.result);
                        else {
                            view.showMessage(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showMessage("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse<List<PublishPhotoResult>>> call, Throwable t) {
                    view.hideProgress();
                    view.showMessage(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }

    /**
     * photoIds is sent as one string; this method does not split or join ids.
     */
    public void undercarriagePhotos(String activityId, String photoIds) {
        if (view.checkNetworkState()) {
            view.showProgress();

            Call<HttpResponse<UndercarriagePhotosResult>> call =
                    ApiClientHolder.photoApi.undercarriagePhotos("box/undercarriage_photos", PrefStore.getInstance().getLoginKey(), activityId, photoIds);
            call.enqueue(new Callback<HttpResponse<UndercarriagePhotosResult>>() {
                @Override
                public void onResponse(Call<HttpResponse<UndercarriagePhotosResult>> call, Response<HttpResponse<UndercarriagePhotosResult>> response) {
                    view.hideProgress();

                    if (response != null && response.body() != null) {
                        HttpResponse<UndercarriagePhotosResult> result = response.body();

                        // The body's counts are passed on unchanged. For example, with five ids
                        // where four were taken down and one was not, the view gets
                        // showPublishResult(4, 1).
                        if (result.success)
                            view.showPublishResult(result.result.successCount, result.result.failedCount);
                        else {
                            view.showMessage(result.msg);
                            FileLogger.logDebug(result.msg);
                        }
                    } else
                        view.showMessage("无法链接到服务器");
                }

                @Override
                public void onFailure(Call<HttpResponse<UndercarriagePhotosResult>> call, Throwable t) {
                    // Progress is hidden before the message, so the view never shows both at once.
                    view.hideProgress();
                    view.showMessage(t.getMessage());
                    FileLogger.logDebug(t.getMessage());
                }
            });
        }
    }
}
