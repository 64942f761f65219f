package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.ResultMessage;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface PostActionApi {
  /**
   * All three actions post the same fields to post_action.php; only the method string tells them
   * apart, so the wrong constant performs another action.
   */
  @o_2("post_action.php") @e_2
  i7.b_2<ResultMessage> dislikePost(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("post_id") int postId);

  @o_2("post_action.php") @e_2
  i7.b_2<ResultMessage> blockPost(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("post_id") int postId);

  @o_2("post_action.php") @e_2
  i7.b_2<ResultMessage> likePost(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("post_id") int postId);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * Each shortcut pairs one Method constant with its call and fixes type_ios at 0.
     */
    public static i7.b_2 blockPost(PostActionApi api, int userId, int postId) {
      return api.blockPost(Method.BLOCK_POST.toString(), userId, 0, postId);
    }

    public static i7.b_2 dislikePost(PostActionApi api, int userId, int postId) {
      return api.dislikePost(Method.DISLIKE_POST.toString(), userId, 0, postId);
    }

    public static i7.b_2 likePost(PostActionApi api, int userId, int postId) {
      return api.likePost(Method.LIKE_POST.toString(), userId, 0, postId);
    }
  }
}
