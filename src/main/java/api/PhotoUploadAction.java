/*
 * Adapts a single photo upload to RxJava's Observable.create: the photo, quality, activity and box
 * identifiers, publish flag, progress callback and activity name are captured when the Observable
 * is built, and each subscription starts a fresh upload through PhotoUploader using them.
 */
package api;

import com.zalbera.model.entity.PhotoEntity;

import progress.ProgressCallback;

import rx.Observable;
import rx.Subscriber;

final class PhotoUploadAction implements Observable.OnSubscribe {
    private final PhotoUploader uploader;
    private final PhotoEntity photo;
    private final int quality;
    private final String activityId;
    private final boolean autoPublish;
    private final String boxId;
    private final ProgressCallback listener;
    private final String activityName;

    private PhotoUploadAction(PhotoUploader uploader, PhotoEntity photo, int quality, String activityId, boolean autoPublish, String boxId, ProgressCallback listener, String activityName) {
        this.uploader = uploader;
        this.photo = photo;
        this.quality = quality;
        this.activityId = activityId;
        this.autoPublish = autoPublish;
        this.boxId = boxId;
        this.listener = listener;
        this.activityName = activityName;
    }

    public static Observable.OnSubscribe create(PhotoUploader uploader, PhotoEntity photo, int quality, String activityId, boolean autoPublish, String boxId, ProgressCallback listener, String activityName) {
        return new PhotoUploadAction(uploader, photo, quality, activityId, autoPublish, boxId, listener, activityName);
    }

    @Override
    public void call(Object arg) {
        // The raw subscriber becomes the upload's emitter; autoPublish is passed as
        // doUploadPhoto's publish argument, and activityName is used only in its log lines.
        uploader.doUploadPhoto(photo, quality, activityId, autoPublish, boxId, listener, activityName, (Subscriber) arg);
    }
}
