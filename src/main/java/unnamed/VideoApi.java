/*
 * Retrofit endpoint GET videolist?type_id=…; the body is parsed into VideoInfoWarp.
 */
package unnamed;

import com.selrevan.baby.model.VideoInfoWarp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoApi {
    @GET("videolist")
    Call<VideoInfoWarp> getVideoList(@Query("type_id") String typeId);
}
