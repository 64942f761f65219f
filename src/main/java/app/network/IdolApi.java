package app.network;

import com.dortetro.socplay.models.Idol;
import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.ResultMessage;

import java.util.List;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface IdolApi {
  /**
   * No shortcut exists for getIdols, so callers supply method and type_ios.
   */
  @o_2("idol.php") @e_2
  i7.b_2<List<Idol>> getIdols(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("index") int index);
  @o_2("idol.php") @e_2
  i7.b_2<ResultMessage> blockIdol(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("idol_id") int idolId);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * Always sends BLOCK_IDOL with type_ios 0.
     */
    public static i7.b_2 blockIdol(IdolApi api, int userId, int idolId) {
      return api.blockIdol(Method.BLOCK_IDOL.toString(), userId, 0, idolId);
    }
  }
}
