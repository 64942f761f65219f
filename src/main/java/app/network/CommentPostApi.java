package app.network;

import com.dortetro.socplay.models.CommentPost;
import com.dortetro.socplay.models.Method;

import java.util.List;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface CommentPostApi {
  /**
   * content is forwarded unchanged; these methods do not check it.
   */
  @k7.o_2("comment_post.php") @k7.e_2
  i7.b_2<CommentPost> addComment(@k7.c("method") String method,
      @k7.c("user_id") int userId,
      @k7.c("type_ios") int typeOfIOs,
      @k7.c("post_id") int postId,
      @k7.c("content") String content);

  /**
   * Shares comment_post.php with addComment; the method value chooses listing over adding.
   */
  @o_2("comment_post.php") @e_2
  i7.b_2<List<CommentPost>> getCommentList(@c("method") String method,
      @c("user_id") int id, @c("type_ios") int typeOfIOs, @c("post_id") int postId);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * Inserts ADD_COMMENT and type_ios 0 ahead of postId; the other arguments keep their order.
     */
    public static i7.b_2 addComment(CommentPostApi api, int userID, int postId, String content) {
      return api.addComment(Method.ADD_COMMENT.toString(), userID, 0, postId, content);
    }

    public static i7.b_2 getCommentList(CommentPostApi api, int userId, int postId) {
      return api.getCommentList(Method.GET_LIST_COMMENT.toString(), userId, 0, postId);
    }
  }
}
