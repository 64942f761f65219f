/*
 * Retrofit call to user_action.php that returns one page of a user's actions selected by index;
 * Helper fills in Method.GET_LIST_ACTION and type_ios 0.
 */
package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.UserAction;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserActionApi {
  @POST("user_action.php") @FormUrlEncoded
  Call<List<UserAction>> getUserActions(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("index") int index);

  // Shortcut that passes the matching Method constant and type_ios 0.
  final class Helper {
    public static Call<List<UserAction>> getUserActions(UserActionApi api,
                                        int userId,
                                        int index) {
      // Index passes through unchanged as the paging position.
      return api.getUserActions(Method.GET_LIST_ACTION.toString(), userId, 0, index);
    }
  }
}
