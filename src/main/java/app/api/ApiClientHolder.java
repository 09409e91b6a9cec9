/*
 * Builds the app's server interfaces once and hands them out as static fields. init() makes one
 * OkHttpClient and wraps it in one Retrofit, which parses bodies with GsonConverterFactory and
 * posts callbacks to the main thread. It then creates each service from that Retrofit, so the
 * services share connections, timeouts and BASE_URL. Every field stays null until init() has run.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import api.ActivityService;
import api.LoginService;
import api.PhotoUploader;
import api.PublishPhotoService;
import api.UpdateService;
import api.UploadStatusService;
import converter.GsonConverterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The server APIs, built once by init().
 */
public class ApiClientHolder {

    /**
     * 服务器地址; the system property zalbera.api.url overrides it.
     */
    public static final String BASE_URL = System.getProperty("zalbera.api.url", "https://api.photobox.example/");

    /**
     * Null until init(); a second init() replaces every field with fresh instances.
     */
    public static ActivityService boxApi;
    public static LoginService loginApi;
    public static PublishPhotoService photoApi;
    public static UpdateService updateApi;
    public static UploadStatusService apiService;
    public static PhotoUploader uploadApi;

    public static void init() {
        // Each phase of a request (connect, read, write) may take up to 60 seconds before OkHttp
        // fails it with a timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Retrofit requires a base URL that ends in "/", so any override of BASE_URL must keep the
        // trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                // The presenters' callbacks touch views: deliver them on the main thread, as on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.createDefault())
                .build();
        boxApi = retrofit.create(ActivityService.class);
        loginApi = retrofit.create(LoginService.class);
        photoApi = retrofit.create(PublishPhotoService.class);
        updateApi = retrofit.create(UpdateService.class);
        apiService = retrofit.create(UploadStatusService.class);
        // PhotoUploader is given neither this Retrofit nor this client, so the timeouts and
        // main-thread callbacks set above are not passed to it.
        uploadApi = new PhotoUploader();
    }
}
