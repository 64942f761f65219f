/*
 * Retrofit calls to post_action.php that like, dislike, block or report one post for a user, each
 * returning a ResultMessage. Like, dislike and block send the same four fields, so only the method
 * value separates them. Helper binds each call to its Method constant and sends type_ios 0.
 */
package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.ResultMessage;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostActionApi {
  @POST("post_action.php") @FormUrlEncoded
  Call<ResultMessage> dislikePost(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("post_id") int postId);

  @POST("post_action.php") @FormUrlEncoded
  Call<ResultMessage> blockPost(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("post_id") int postId);

  @POST("post_action.php") @FormUrlEncoded
  Call<ResultMessage> likePost(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("post_id") int postId);

  /**
   * The only action here with a fifth field, content, which holds the report text.
   */
  @POST("post_action.php") @FormUrlEncoded
  Call<ResultMessage> reportPost(@Field("method") String method, @Field("user_id") int userId,
      @Field("type_ios") int typeIos, @Field("post_id") int postId, @Field("content") String content);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * Direct calls must supply type_ios themselves; only these shortcuts fix it at 0.
     */
    public static Call<ResultMessage> blockPost(PostActionApi api, int userId, int postId) {
      return api.blockPost(Method.BLOCK_POST.toString(), userId, 0, postId);
    }

    public static Call<ResultMessage> dislikePost(PostActionApi api, int userId, int postId) {
      return api.dislikePost(Method.DISLIKE_POST.toString(), userId, 0, postId);
    }

    public static Call<ResultMessage> likePost(PostActionApi api, int userId, int postId) {
      return api.likePost(Method.LIKE_POST.toString(), userId, 0, postId);
    }

    public static Call<ResultMessage> reportPost(PostActionApi api, int userId, int postId, String content) {
      return api.reportPost(Method.REPORT_POST.toString(), userId, 0, postId, content);
    }
  }
}
