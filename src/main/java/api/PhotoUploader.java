/*
 * Uploads one photo as a multipart form post and keeps its database record in step with the
 * outcome. The image is decoded at a sample size set by quality, recompressed to JPEG at 95, and
 * written to a temporary file with its EXIF copied and its orientation reset. That file is read
 * back and sent with its MD5 and metadata. The OkHttp callback updates the PhotoEntity through the
 * DAO, posts EventBus events, logs timing, deletes the temp file and signals the subscriber: a
 * KB-per-second rate then completion on success, completion alone on rejection, and an error on
 * network failure.
 */
package api;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;
import com.zalbera.model.http.result.HttpResponse;

import app.api.ApiClientHolder;
import app.prefs.PrefStore;

import app.util.DateUtils;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.Md5Utils;

import app.db.DaoHolder;

import event.UploadFailedEvent;
import event.UploadProgressEvent;

import progress.ProgressCallback;
import progress.ProgressHelper;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhotoUploader {

    public Observable<Float> uploadPhoto(final String boxId, final String activityId, final String activityName, final boolean published, final int quality, final PhotoEntity photo, final ProgressCallback listener) {
        // Each subscription runs doUploadPhoto anew; published becomes the auto_publish form
        // field.
        return Observable.create(PhotoUploadAction.create(this, photo, quality, activityId, published, boxId, listener, activityName));
    }

    /**
     * Any exception while preparing the request goes to emitter.onError, and in that case the
     * photo record is not updated.
     */
    final void doUploadPhoto(final PhotoEntity photo, int quality, final String activityId, boolean publish, String boxId, final ProgressCallback listener, final String activityName, final Subscriber emitter) {
        try {
            String loginKey = PrefStore.getInstance().getLoginKey();
            int degree = ImageUtils.getOrientation(photo.getIdentity());
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(photo.getIdentity(), quality);
            byte[] imageData = ImageUtils.compressToBytes(bitmap, 95);

            // The temp file sits in the external storage root and is named by the current time in
            // milliseconds.
            final String tempFilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + System.currentTimeMillis() + ".jpg";
            FileUtils.writeBytes(imageData, tempFilePath);
            ImageUtils.copyExifAttributes(photo.getIdentity(), tempFilePath);
            ImageUtils.setOrientation(tempFilePath, ExifInterface.ORIENTATION_NORMAL);
            final File tempFile = new File(tempFilePath);

            // The file is read back rather than reusing imageData, so the copied EXIF and the
            // normalized orientation are part of the uploaded bytes and the MD5.
            byte[] bytes = FileUtils.readBytes(tempFilePath);
            // Size in KB; for example 512000 bytes gives 500.0.
            final float contentLength = bytes.length / 1024f;
            final String md5 = Md5Utils.md5(bytes);
            // Orientation values outside 1 to 8 are only logged together with the MD5, and the
            // upload continues.
            if (degree < 1 || degree > 8) {
                FileLogger.log(md5 + "照片方向：" + degree);
            }

            // For the resolution field, quality 1 sends 2560, quality 2 sends 3200, and any other
            // value, including 0, sends 1920.
            String size = "1920";
            switch (quality) {
                case 1:
                    size = "2560";
                    break;
                case 2:
                    size = "3200";
                    break;
                default:
                    break;
            }

            // Start time for the elapsed figures in the logs and for the upload rate.
            final long startTime = System.currentTimeMillis();
            RequestBody content = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload_photo", "upload_photo.jpg", content)
                    .addFormDataPart("login_key", loginKey)
                    .addFormDataPart("md5", md5)
                    .addFormDataPart("activity_id", String.valueOf(activityId))
                    .addFormDataPart("auto_publish", String.valueOf(publish))
                    .addFormDataPart("box_id", boxId)
                    .addFormDataPart("exif", ImageUtils.getExifAttributesJson(tempFilePath))
                    .addFormDataPart("shoot_time_orignal", photo.getDate())
                    .addFormDataPart("resolution", size);

            // Reformats the photo date from the compact T-separated pattern into a dash-and-colon
            // one; shoot_time is sent only when the result is non-empty, while shoot_time_orignal
            // always carries the raw date.
            String shootTime = DateUtils.convertDateFormat(photo.getDate(), "yyyyMMdd'T'HHmmss'.0'", "yyyy-MM-dd HH:mm:ss");
            if (!TextUtils.isEmpty(shootTime)) {
                builder.addFormDataPart("shoot_time", shootTime);
            }
            MultipartBody body = builder.build();

            // Wrapping the finished body reports bytes written out to listener.
            RequestBody progressRequestBody = ProgressHelper.addProgressRequestListener(body, listener);

            Request request = new Request.Builder()
                    .url(ApiClientHolder.BASE_URL + "?r=box/upload_photo")
                    .post(progressRequestBody)
                    .build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Connect, read and write timeouts are 60 seconds each, and a timeout reaches
            // onFailure as a SocketTimeoutException.
            OkHttpClient client = clientBuilder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FileLogger.logError("上传照片失败", e);
                    FileLogger.logException(String.format("%s, %s.jpg, failed, %dms", activityName, md5, System.currentTimeMillis() - startTime), e);
                    PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
                    // A network failure sets status 0 with a timeout or network-error message and
                    // posts no EventBus event.
                    photo.setStatus(0);
                    if (e instanceof SocketTimeoutException) {
                        photo.setMsg("上传超时");
                    } else {
                        photo.setMsg("网络错误");
                    }
                    dao.update(photo);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    emitter.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response == null) {
                        FileLogger.logInfo("上传照片失败, 返回response为空");
                        FileLogger.log(String.format(Locale.ENGLISH, "%s, %s.jpg, failed, %dms, 返回空", activityName, md5, System.currentTimeMillis() - startTime));
                        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
                        photo.setStatus(0);
                        photo.setMsg("网络错误");
                        dao.update(photo);
                        // A null response is recorded the same way as a network failure.
                        emitter.onError(new Throwable());
                        return;
                    }
                    // The whole body is read as a string so it can be logged before parsing.
                    String s = response.body().string();
                    FileLogger.logDebug(String.format("上传照片返回[%s]", s));
                    try {
                        Gson gson = new Gson();
                        // Only the envelope's success and msg fields are used, and the server's
                        // msg is stored whatever the outcome.
                        HttpResponse hr = gson.fromJson(s, HttpResponse.class);
                        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
                        photo.setMsg(hr.msg);
                        long elapsed = System.currentTimeMillis() - startTime;
                        if (hr.success) {
                            FileLogger.log(String.format(Locale.ENGLISH, "%s, %s.jpg, success, %.2fKB, %dms", activityName, md5, contentLength, elapsed));
                            EventBus.getDefault().post(new UploadProgressEvent(photo.getId(), 100));
                            photo.setStatus(2);
                            // Upload rate in KB per second: 500 KB over 2000 ms gives 500 × 1000 /
                            // 2000 = 250, and with zero elapsed the float division yields
                            // Infinity.
                            emitter.onNext(contentLength * 1000 / elapsed);
                        } else {
                            FileLogger.log(String.format(Locale.ENGLISH, "%s, %s.jpg, failed, %dms, %s", activityName, md5, elapsed, hr.msg));
                            EventBus.getDefault().post(new UploadFailedEvent(photo.getId()));
                            // A server rejection sets status 3 and emits no value, so the
                            // subscriber sees only completion.
                            photo.setStatus(3);
                        }
                        dao.update(photo);
                    } catch (Exception ex) {
                        FileLogger.logError("处理上传照片返回异常", ex);
                        EventBus.getDefault().post(new UploadFailedEvent(photo.getId()));
                        photo.setStatus(3);
                        DaoHolder.daoSession.getPhotoEntityDao().update(photo);
                    } finally {
                        // The temp file is removed and the stream completed whether or not the
                        // reply was handled.
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        emitter.onCompleted();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            emitter.onError(ex);
        }
    }
}
