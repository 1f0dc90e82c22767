/*
 * Retrofit endpoint GET appinfo?imei=&device=&sign=, whose JSON body is parsed into AppInfo; the
 * path is resolved against the Retrofit base URL.
 */
package unnamed;

import com.selrevan.baby.model.AppInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("appinfo")
    Call<AppInfo> getAppInfo(@Query("imei") String imei, @Query("device") String device, @Query("sign") String sign);
}
