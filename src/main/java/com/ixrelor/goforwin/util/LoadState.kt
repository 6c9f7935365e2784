package com.ixrelor.goforwin.util

/** Load state of a [VW] page. */
enum class LoadState {
    STOP,
    LOADING,
    ERROR
}
