/*
 * Names every server operation the app can request, one constant per kind of request.
 */
package com.dortetro.socplay.models

/**
 * The "method" field each request sends; toString() gives the constant's name, which is the value sent.
 */
enum class Method {
    /**
     * Names are sent as they are, so renaming a constant changes what the server receives.
     */
    ADD_COMMENT,
    BLOCK_IDOL,
    BLOCK_POST,
    DISLIKE_COMMENT,
    DISLIKE_POST,
    GET_CHANNELS,
    GET_CHANNELS_RELATION,
    GET_HOME,
    GET_LINKS,
    GET_LIST_ACTION,
    GET_LIST_COMMENT,
    GET_LIST_IDOL,
    GET_LIST_POST,
    GET_LIST_POST_IDOL,
    LIKE_COMMENT,
    LIKE_POST,
    LOGIN,
    REGISTER,
    REPORT_IDOL,
    REPORT_POST,
    UPDATE_INFO,
}
