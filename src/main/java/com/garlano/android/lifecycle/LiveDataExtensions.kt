package com.garlano.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Hands out the same LiveData under its read-only type. */
fun <T> MutableLiveData<T>.readOnly(): LiveData<T> = this
