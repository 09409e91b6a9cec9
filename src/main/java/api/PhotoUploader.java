package api;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;
import com.zalbera.model.http.result.HttpResponse;

import app.prefs.PrefStore;

import app.util.DateUtils;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.Md5Utils;

import db.DaoHolder;

import event.UploadFailedEvent;
import event.UploadProgressEvent;

import progress.ProgressCallback;
import progress.ProgressHelper;

import fg.ac_2;
import fg.ad_2;
import fg.ae_2;
import fg.e_2;
import fg.f_2;
import fg.x_2;
import fg.y_2;
import fg.z_2;

import fk.g_2;
import fk.m_2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhotoUploader {

    public g_2<Float> uploadPhoto(final String boxId, final String auth, final String who, final boolean published, final int quality, final PhotoEntity photo, final ProgressCallback listener) {
        return g_2.a(PhotoUploadAction.create(this, photo, quality, auth, published, boxId, listener, who));
    }

    final void doUploadPhoto(final PhotoEntity photo, int quality, final String auth, boolean publish, String boxId, final ProgressCallback listener, final String who, final m_2 emitter) {
        try {
            String loginKey = PrefStore.getInstance().getLoginKey();
            int degree = ImageUtils.getOrientation(photo.getIdentity());
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(photo.getIdentity(), quality);
            byte[] imageData = ImageUtils.compressToBytes(bitmap, 95);

            final String tempFilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + System.currentTimeMillis() + ".jpg";
            FileUtils.writeBytes(imageData, tempFilePath);
            ImageUtils.copyExifAttributes(photo.getIdentity(), tempFilePath);
            ImageUtils.setOrientation(tempFilePath, ExifInterface.ORIENTATION_NORMAL);
            final File tempFile = new File(tempFilePath);

            byte[] bytes = FileUtils.readBytes(tempFilePath);
            final float contentLength = bytes.length / 1024f;
            final String md5 = Md5Utils.md5(new String(bytes));
            if (degree < 1 || degree > 8) {
                FileLogger.log(md5 + "照片方向：" + degree);
            }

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

            final long startTime = System.currentTimeMillis();
            ad_2 content = ad_2.create(x_2.a("image/jpeg"), bytes);
            y_2.a_2 builder = new y_2.a_2()
                    .a(y_2.e)
                    .a("upload_photo", "upload_photo.jpg", content)
                    .a("login_key", loginKey)
                    .a("md5", md5)
                    .a("activity_id", String.valueOf(auth))
                    .a("auto_publish", String.valueOf(publish))
                    .a("box_id", boxId)
                    .a("exif", ImageUtils.getExifAttributesJson(tempFilePath))
                    .a("shoot_time_orignal", photo.getDate())
                    .a("resolution", size);

            String shootTime = DateUtils.convertDateFormat(photo.getDate(), "yyyyMMdd'T'HHmmss'.0'", "yyyy-MM-dd HH:mm:ss");
            if (!TextUtils.isEmpty(shootTime)) {
                builder.a("shoot_time", shootTime);
            }
            y_2 body = builder.a();

            ad_2 progressRequestBody = ProgressHelper.addProgressRequestListener(body, listener);

            ac_2 request = new ac_2.a_2()
                    .a("http://api.photobox.example/?r=box/upload_photo")
                    .a(progressRequestBody)
                    .d();

            z_2.a_2 clientBuilder = new z_2.a_2();
            z_2 client = clientBuilder.a(60, TimeUnit.SECONDS).b(60, TimeUnit.SECONDS).c(60, TimeUnit.SECONDS).c();
            client.a(request).a(new f_2() {
                @Override
                public void onFailure(e_2 call, IOException e) {
                    emitter.onError(e);
                    FileLogger.logError("上传照片失败", e);
                    FileLogger.logException(String.format("%s, %s.jpg, failed, %dms", who, md5, System.currentTimeMillis() - startTime), e);
                    PhotoEntityDao dao = DaoHolder.instance.getDao();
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
                    emitter.onCompleted();
                }

                @Override
                public void onResponse(e_2 call, ae_2 response) throws IOException {
                    if (response == null) {
                        FileLogger.logInfo("上传照片失败, 返回response为空");
                        FileLogger.log(String.format(Locale.ENGLISH, "%s, %s.jpg, failed, %dms, 返回空", who, md5, System.currentTimeMillis() - startTime));
                        PhotoEntityDao dao = DaoHolder.instance.getDao();
                        photo.setStatus(0);
                        photo.setMsg("网络错误");
                        dao.update(photo);
                        emitter.onError(new Throwable());
                        return;
                    }
                    String s = response.h().string();
                    FileLogger.logDebug(String.format("上传照片返回[%s]", s));
                    try {
                        Gson gson = new Gson();
                        HttpResponse hr = gson.fromJson(s, HttpResponse.class);
                        PhotoEntityDao dao = DaoHolder.instance.getDao();
                        photo.setMsg(hr.msg);
                        long elapsed = System.currentTimeMillis() - startTime;
                        if (hr.success) {
                            FileLogger.log(String.format(Locale.ENGLISH, "%s, %s.jpg, success, %.2fKB, %dms", who, md5, contentLength, elapsed));
                            EventBus.getDefault().d(new UploadProgressEvent(photo.getId(), 100));
                            photo.setStatus(2);
                            emitter.onNext(contentLength * 1000 / elapsed);
                        } else {
                            FileLogger.log(String.format(Locale.ENGLISH, "%s, %s.jpg, failed, %dms, %s", who, md5, elapsed, hr.msg));
                            EventBus.getDefault().d(new UploadFailedEvent(photo.getId()));
                            photo.setStatus(3);
                        }
                        dao.update(photo);
                    } catch (Exception ex) {
                        FileLogger.logError("处理上传照片返回异常", ex);
                    } finally {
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
