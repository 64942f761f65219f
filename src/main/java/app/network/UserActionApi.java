package app.network;

import com.dortetro.socplay.models.Method;
import com.dortetro.socplay.models.UserAction;

import java.util.List;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface UserActionApi {
  @o_2("user_action.php") @e_2
  i7.b_2<List<UserAction>> getUserActions(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("index") int index);

  // Shortcut that passes the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * Always sends GET_LIST_ACTION with type_ios 0; index is forwarded unchanged.
     */
    public static i7.b_2 getUserActions(UserActionApi api,
                                        int userId,
                                        int index) {
      return api.getUserActions(Method.GET_LIST_ACTION.toString(), userId, 0, index);
    }
  }
}
