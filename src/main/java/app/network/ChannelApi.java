/*
 * Retrofit declarations for two form-encoded POSTs to home.php that return channel lists for a
 * user. The method field picks the server operation, so the method string and the other fields
 * must match. Helper covers only getChannels.
 */
package app.network;

import com.dortetro.socplay.models.Channel;
import com.dortetro.socplay.models.Method;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ChannelApi {
  @POST("home.php") @FormUrlEncoded
  Call<List<Channel>> getChannels(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("index") int index);

  /**
   * Same endpoint and fields as getChannels except channel_id replaces index; callers pass the
   * method string themselves.
   */
  @POST("home.php") @FormUrlEncoded
  Call<List<Channel>> getChannelFeed(@Field("method") String method,
      @Field("user_id") int userId, @Field("type_ios") int typeIos, @Field("channel_id") int channelId);

  // Shortcuts that pass the matching Method constant and type_ios 0.
  final class Helper {
    public static Call<List<Channel>> getChannels(ChannelApi api, int userId, int index) {
      return api.getChannels(Method.GET_CHANNELS.toString(), userId, 0, index);
    }
  }
}
