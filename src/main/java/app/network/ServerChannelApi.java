package app.network;

import com.dortetro.socplay.models.ChannelServer;

import java.util.List;

import k7.c;
import k7.e_2;
import k7.o_2;

public interface ServerChannelApi {
  /**
   * Callers pass the method string and type_ios directly, since no Helper exists.
   */
  @o_2("server_channel.php") @e_2
  i7.b_2<List<ChannelServer>> getServerChannels(@c("method") String method,
      @c("user_id") int userId, @c("type_ios") int typeIos, @c("channel_id") int channelId);
}
