/*
 * Retrofit calls to post.php that page through posts by an index field, either the general list or
 * one idol's posts. Helper passes GET_LIST_POST or GET_LIST_POST_IDOL, keeping each method value
 * paired with the fields it needs.
 */
package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.Post;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostApi {
  @POST("post.php") @FormUrlEncoded
  Call<List<Post>> getPosts(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("index") int index);

  /**
   * Same as getPosts plus idol_id, sent before index.
   */
  @POST("post.php") @FormUrlEncoded
  Call<List<Post>> getIdolPosts(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("idol_id") int idolId, @Field("index") int index);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * Id is the user id and goes out as user_id.
     */
    public static Call<List<Post>> getPosts(PostApi api, int id, int index) {
      return api.getPosts(Method.GET_LIST_POST.toString(), id
          , 0, index);
    }
    public static Call<List<Post>> getIdolPosts(PostApi api, int id, int idolId, int index) {
      return api.getIdolPosts(Method.GET_LIST_POST_IDOL
          .toString(), id, 0, idolId, index);
    }
  }
}
