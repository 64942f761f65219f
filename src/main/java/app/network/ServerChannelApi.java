/*
 * One Retrofit POST to server_channel.php that lists ChannelServer entries for a channel id;
 * callers pass the method and type_ios themselves since there is no Helper.
 */
package app.network;

import com.dortetro.socplay.models.ChannelServer;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServerChannelApi {
  @POST("server_channel.php") @FormUrlEncoded
  Call<List<ChannelServer>> getServerChannels(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("channel_id") int channelId);
}
