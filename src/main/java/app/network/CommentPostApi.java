/*
 * Retrofit declarations for comment_post.php: adding a comment to a post and fetching a post's
 * comments, with or without a page. All three share one endpoint and differ only in the method
 * value and the fields they send. Helper supplies ADD_COMMENT or GET_LIST_COMMENT together with
 * type_ios 0.
 */
package app.network;

import com.dortetro.socplay.models.CommentPost;
import com.dortetro.socplay.models.Method;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentPostApi {
  /**
   * Content goes into the form body URL-encoded by Retrofit; a null content is left out of the
   * form.
   */
  @POST("comment_post.php") @FormUrlEncoded
  Call<CommentPost> addComment(@Field("method") String method,
      @Field("user_id") int userId,
      @Field("type_ios") int typeOfIOs,
      @Field("post_id") int postId,
      @Field("content") String content);

  @POST("comment_post.php") @FormUrlEncoded
  Call<List<CommentPost>> getCommentList(@Field("method") String method,
      @Field("user_id") int id, @Field("type_ios") int typeOfIOs, @Field("post_id") int postId);

  /**
   * A given page of the list, counted from 1; the call without it gets the first page.
   */
  @POST("comment_post.php") @FormUrlEncoded
  Call<List<CommentPost>> getCommentList(@Field("method") String method,
      @Field("user_id") int id, @Field("type_ios") int typeOfIOs, @Field("post_id") int postId,
      @Field("page") int page);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    public static Call<CommentPost> addComment(CommentPostApi api, int userID, int postId, String content) {
      return api.addComment(Method.ADD_COMMENT.toString(), userID, 0, postId, content);
    }

    /**
     * Sends no page field at all, so the server's default applies.
     */
    public static Call<List<CommentPost>> getCommentList(CommentPostApi api, int userId, int postId) {
      return api.getCommentList(Method.GET_LIST_COMMENT.toString(), userId, 0, postId);
    }

    /**
     * Paging here counts by page, unlike the index field the other list calls in this package
     * send.
     */
    public static Call<List<CommentPost>> getCommentList(CommentPostApi api, int userId, int postId, int page) {
      return api.getCommentList(Method.GET_LIST_COMMENT.toString(), userId, 0, postId, page);
    }
  }
}
