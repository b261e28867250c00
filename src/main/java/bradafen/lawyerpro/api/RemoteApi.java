/*
 * Builds one shared Retrofit client on first use and returns the same instance on every later
 * call. The base URL comes from the stored rest_url preference, or a built-in address if none is
 * stored. That preference is read only at the first build, so a later change to it does not reach
 * the cached client.
 */
package bradafen.lawyerpro.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import bradafen.lawyerpro.AppController;

/**
 * ==============================================================
 * This class is responsible to set the base URL of API that our
 * application will use.
 * ==============================================================
 */
public class RemoteApi {
    public static int RECORDS_PER_PAGE = 15;
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .build();
            // Retrofit requires a base URL that ends with a slash, and the fallback address does.
            retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppController.getInstance().getPrefsManager().getString("rest_url", "https://backend.example/PLWebAPI/api/"))
                    .client(okHttpClient )

                    .build();
        }
        return retrofit;
    }
}
