/*
 * Immutable key and nullable value pair made only through a builder: the key is fixed up front,
 * and the value is set before build.
 */
package io.cloudx.sdk

class KeyValue private constructor(
    val key: String,
    val value: String?
) {

    companion object {
        fun builder(key: String): KeyValueBuilder {
            return KeyValueBuilder(key)
        }
    }

    class KeyValueBuilder(private val key: String) {
        var value: String? = null

        fun build(): KeyValue {
            return KeyValue(key = key, value = value)
        }
    }
}
