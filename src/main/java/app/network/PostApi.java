package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.Post;

import java.util.List;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface PostApi {
  @o_2("post.php") @e_2
  i7.b_2<List<Post>> getPosts(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("index") int index);

  /**
   * idol_id comes before index; both are ints, so swapping them still compiles but sends wrong
   * values.
   */
  @o_2("post.php") @e_2
  i7.b_2<List<Post>> getIdolPosts(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("idol_id") int idolId, @c("index") int index);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * id is sent as user_id.
     */
    public static i7.b_2 getPosts(PostApi api, int id, int index) {
      return api.getPosts(Method.GET_LIST_POST.toString(), id
          , 0, index);
    }
    public static i7.b_2 getIdolPosts(PostApi api, int id, int idolId, int index) {
      return api.getIdolPosts(Method.GET_LIST_POST_IDOL
          .toString(), id, 0, idolId, index);
    }
  }
}
