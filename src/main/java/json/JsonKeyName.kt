package json

/** The JSON key of a field: Gson's SerializedName under the name the models use. */
typealias JsonKeyName = com.google.gson.annotations.SerializedName
