package org.norridor.common.viewmodel

import android.arch.lifecycle.MutableLiveData

/** A value that screens observe; valueOrNull reads it without a type check. */
class DataViewModel<T> : MutableLiveData<T>() {

    val valueOrNull: T?
        get() = value
}
