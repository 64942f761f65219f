package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.ResultMessage;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface CommentActionApi {
  @o_2("comment_post_action.php") @e_2
  i7.b_2<ResultMessage> likeComment(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("comment_id") int commentId);

  /**
   * Same endpoint and fields as likeComment; only the method string separates the two, so swapping
   * constants reverses the action.
   */
  @o_2("comment_post_action.php") @e_2
  i7.b_2<ResultMessage> dislikeComment(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("comment_id") int commentId);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * coomentId is sent as comment_id, and type_ios is always 0 here.
     */
    public static i7.b_2 dislikeComment(CommentActionApi api,
                                        int userId, int coomentId) {
      return api.dislikeComment(Method.DISLIKE_COMMENT.toString(), userId, 0, coomentId);
    }
    public static i7.b_2 likeComment(CommentActionApi api,
                                     int userId, int coomentId) {
      return api.likeComment(Method.LIKE_COMMENT.toString(), userId, 0, coomentId);
    }
  }
}
