/*
 * One Retrofit POST to home.php that returns a single Home object for a user; with no Helper,
 * callers supply the method string and type_ios.
 */
package app.network;

import com.dortetro.socplay.models.Home;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomeApi {
  @POST("home.php") @FormUrlEncoded
  Call<Home> getHome(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos);
}
