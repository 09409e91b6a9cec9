/*
 * Contract for showing photos to publish and the counts of successful and failed publishes.
 */
package app.view;

import com.zalbera.model.http.result.PublishPhotoResult;

import java.util.List;

public interface PublishPhotoView extends LoadableView {
    void showPhotos(List<PublishPhotoResult> photos);

    void showPublishResult(int success, int fail);
}
