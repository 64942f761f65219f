package app.network;

import com.dortetro.socplay.models.Home;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface HomeApi {
  /**
   * home.php also serves ChannelApi; the method string tells those calls apart.
   */
  @o_2("home.php") @e_2
  i7.b_2<Home> getHome(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos);
}
