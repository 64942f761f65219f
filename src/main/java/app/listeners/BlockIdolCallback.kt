package app.listeners

import android.util.Log
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.models.ResultMessage
import i7.b_2
import i7.d0_2
import i7.d_2

class BlockIdolCallback(private val activity: DetailIdolActivity) : d_2<ResultMessage?> {
    override fun onResponse(call: b_2<ResultMessage?>, response: d0_2<ResultMessage?>) {
        Log.d("TAG", "BLOCK IDOL SUCCESS")
        val result = response.b
        if (result != null) {
            // The screen closes only when the server reports success == 1; any other result, or a
            // failure, just logs.
            if (result.success == 1) activity.finish()
        }
    }

    override fun onFailure(call: b_2<ResultMessage?>, t: Throwable) {
        Log.d("TAG", "BLOCK IDOL FAIL")
    }
}
