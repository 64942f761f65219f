package app.network;

import com.dortetro.socplay.models.Channel;
import com.dortetro.socplay.models.Method;

import java.util.List;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface ChannelApi {
  @o_2("home.php") @e_2
  i7.b_2<List<Channel>> getChannels(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("index") int index);

  /**
   * Shares home.php with getChannels; the calls differ only in method value and channel_id versus
   * index.
   */
  @o_2("home.php") @e_2
  i7.b_2<List<Channel>> getChannelFeed(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("channel_id") int channelId);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    /**
     * Only getChannels has a shortcut; getChannelFeed needs an explicit method string.
     */
    public static i7.b_2 getChannels(ChannelApi api, int userId, int index) {
      return api.getChannels(Method.GET_CHANNELS.toString(), userId, 0, index);
    }
  }
}
