/*
 * Retrofit calls to comment_post_action.php that like or dislike one comment for a user, each
 * answered with a ResultMessage. Both requests send the same four fields, so the method value is
 * the only thing that tells them apart. Helper fills it from Method.LIKE_COMMENT or
 * Method.DISLIKE_COMMENT.
 */
package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.ResultMessage;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentActionApi {
  @POST("comment_post_action.php") @FormUrlEncoded
  Call<ResultMessage> likeComment(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("comment_id") int commentId);

  /**
   * Field-for-field identical to likeComment, so passing the like method string here would send a
   * like.
   */
  @POST("comment_post_action.php") @FormUrlEncoded
  Call<ResultMessage> dislikeComment(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("comment_id") int commentId);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    public static Call<ResultMessage> dislikeComment(CommentActionApi api,
                                        int userId, int coomentId) {
      return api.dislikeComment(Method.DISLIKE_COMMENT.toString(), userId, 0, coomentId);
    }
    public static Call<ResultMessage> likeComment(CommentActionApi api,
                                     int userId, int coomentId) {
      return api.likeComment(Method.LIKE_COMMENT.toString(), userId, 0, coomentId);
    }
  }
}
