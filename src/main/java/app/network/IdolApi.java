/*
 * Retrofit calls to idol.php that list idols by index and block or report one idol, each call
 * carrying the user id and type_ios. Helper binds block and report to Method.BLOCK_IDOL and
 * Method.REPORT_IDOL with type_ios 0.
 */
package app.network;

import com.dortetro.socplay.models.Idol;
import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.ResultMessage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IdolApi {
  /**
   * Index is the paging position; this call has no Helper, so callers pass its method string
   * themselves.
   */
  @POST("idol.php") @FormUrlEncoded
  Call<List<Idol>> getIdols(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("index") int index);
  @POST("idol.php") @FormUrlEncoded
  Call<ResultMessage> blockIdol(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("idol_id") int idolId);
  /**
   * Adds content carrying the report text on top of the block request's fields; Retrofit omits it
   * from the form when null.
   */
  @POST("idol.php") @FormUrlEncoded
  Call<ResultMessage> reportIdol(@Field("method") String method, @Field("user_id") int userId,
      @Field("type_ios") int typeIos, @Field("idol_id") int idolId, @Field("content") String content);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    public static Call<ResultMessage> blockIdol(IdolApi api, int userId, int idolId) {
      return api.blockIdol(Method.BLOCK_IDOL.toString(), userId, 0, idolId);
    }
    public static Call<ResultMessage> reportIdol(IdolApi api, int userId, int idolId, String content) {
      return api.reportIdol(Method.REPORT_IDOL.toString(), userId, 0, idolId, content);
    }
  }
}
