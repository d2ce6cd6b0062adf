/*
 * Adds a check for whether an error code is the unknown code.
 */
@file:JvmName("CodeUtilsKt")

package io.cloudx.sdk

val ErrorCode.isUnknown: Boolean
    get() = this == ErrorCode.unknown
