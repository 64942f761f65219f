/*
 * Retrofit callback for blocking an idol from DetailIdolActivity. It closes the activity only when
 * the response has a body whose success field equals 1.
 */
package app.listeners

import android.util.Log
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.models.ResultMessage
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback

class BlockIdolCallback(private val activity: DetailIdolActivity) : Callback<ResultMessage?> {
    override fun onResponse(call: Call<ResultMessage?>, response: Response<ResultMessage?>) {
        Log.d("TAG", "BLOCK IDOL SUCCESS")
        val result = response.body()
        if (result != null) {
            if (result.success == 1) activity.finish()
        }
    }

    /**
     * A network failure only logs, and the activity stays open.
     */
    override fun onFailure(call: Call<ResultMessage?>, t: Throwable) {
        Log.d("TAG", "BLOCK IDOL FAIL")
    }
}
