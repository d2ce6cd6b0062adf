package io.cloudx.sdk.internal.util

import java.security.MessageDigest

/** SHA-256 of the text as lowercase hex, so a value such as an IP is never sent in the clear. */
fun hash(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
