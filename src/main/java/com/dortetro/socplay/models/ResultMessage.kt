/*
 * Carries a server reply that Gson fills from the success, message and data keys; the companion
 * repeats those key names as constants.
 */
package com.dortetro.socplay.models

import com.google.gson.annotations.SerializedName

class ResultMessage(@field:SerializedName("success") var success: Int, @field:SerializedName("message") var message: String, @field:SerializedName("data") var data: String) {
    companion object Companion{
        val TAG_SUCCESS: String = "success"
        val TAG_MESSAGE: String = "message"
        val TAG_DATA: String = "data"
    }
}
