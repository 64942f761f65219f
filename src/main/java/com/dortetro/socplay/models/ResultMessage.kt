package com.dortetro.socplay.models

import com.google.gson.annotations.SerializedName as b_2

class ResultMessage(@field:b_2("success") var success: Int, @field:b_2("message") var message: String, @field:b_2("data") var data: String) {
    /**
     * These keys repeat the strings given to the field annotations above.
     */
    companion object Companion{
        val TAG_SUCCESS: String = "success"
        val TAG_MESSAGE: String = "message"
        val TAG_DATA: String = "data"
    }
}
