package app.network;

import com.dortetro.socplay.models.ResultMessage;
import com.dortetro.socplay.models.User;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface UserApi {
  @o_2("user.php") @e_2
  i7.b_2<User> login(@c("method") String method,
      @c("type_ios") int typeIos, @c("username") String username, @c("password") String password);

  /**
   * Sends every profile field on each call, along with old_password beside the new password.
   */
  @o_2("user.php") @e_2
  i7.b_2<User> updateUser(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("username") String username,
      @c("old_password") String oldPassword, @c("password") String password, @c("fullname") String fullname,
      @c("email") String email, @c("phone") String phone, @c("banner") String banner,
      @c("avatar") String avatar, @c("gender") int gender);

  @o_2("user.php") @e_2
  i7.b_2<ResultMessage> register(@c("method") String method, @c("type_ios") int typeIos,
      @c("username") String username, @c("password") String password, @c("fullname") String fullname,
      @c("email") String email, @c("phone") String phone, @c("banner") String banner,
      @c("avatar") String avatar, @c("gender") int gender);
}
