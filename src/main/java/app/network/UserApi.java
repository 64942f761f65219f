/*
 * Retrofit calls to user.php for login, profile update and registration, all sharing one endpoint
 * and told apart by the method value. With no Helper, callers pass the method string and type_ios
 * to each.
 */
package app.network;

import com.dortetro.socplay.models.ResultMessage;
import com.dortetro.socplay.models.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {
  /**
   * Sends no user_id; the account is identified by username and password alone.
   */
  @POST("user.php") @FormUrlEncoded
  Call<User> login(@Field("method") String method,
      @Field("type_ios") int typeIos, @Field("username") String username, @Field("password") String password);

  /**
   * Every profile field goes out on each update; Retrofit drops any null String field from the
   * form, while gender, an int, is always sent.
   */
  @POST("user.php") @FormUrlEncoded
  Call<User> updateUser(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("username") String username,
      @Field("old_password") String oldPassword, @Field("password") String password, @Field("fullname") String fullname,
      @Field("email") String email, @Field("phone") String phone, @Field("banner") String banner,
      @Field("avatar") String avatar, @Field("gender") int gender);

  /**
   * Answers with a ResultMessage rather than a User object.
   */
  @POST("user.php") @FormUrlEncoded
  Call<ResultMessage> register(@Field("method") String method, @Field("type_ios") int typeIos,
      @Field("username") String username, @Field("password") String password, @Field("fullname") String fullname,
      @Field("email") String email, @Field("phone") String phone, @Field("banner") String banner,
      @Field("avatar") String avatar, @Field("gender") int gender);
}
