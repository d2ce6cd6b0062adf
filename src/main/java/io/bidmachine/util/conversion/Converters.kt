/*
 * Turns loosely typed values into String, Boolean, Int, Long, Float or Double. Each subclass
 * supplies only transform, and the shared convert supplies the fallback.
 */
package io.bidmachine.util.conversion

/**
 * Converts a loose value (number, string, boolean) to one type. A null value, or one that does not
 * convert, gives the default.
 */
abstract class ValueConverter<T : Any> {

    /**
     * A throw and a null result from transform both give the default; for example,
     * IntegerConverter on "abc" gives the default.
     */
    fun convert(value: Any?, default: T?): T? =
        value?.let { runCatching { transform(it) }.getOrNull() } ?: default

    protected abstract fun transform(value: Any): T?
}

class StringConverter : ValueConverter<String>() {
    override fun transform(value: Any): String = value.toString()
}

class BooleanConverter : ValueConverter<Boolean>() {
    /**
     * A number is true when it is nonzero after truncation to Int, so 0.5 is false. A string must
     * read exactly "true" or "false" after trimming and lowercasing.
     */
    override fun transform(value: Any): Boolean? = when (value) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.trim().lowercase().toBooleanStrictOrNull()
        else -> null
    }
}

class IntegerConverter : ValueConverter<Int>() {
    /**
     * A string is tried as a whole integer first, then as a decimal truncated toward zero: " 3.9 "
     * gives 3.
     */
    override fun transform(value: Any): Int? = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
        else -> null
    }
}

class LongConverter : ValueConverter<Long>() {
    /**
     * Same two-step string parsing as IntegerConverter, at Long width.
     */
    override fun transform(value: Any): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
        else -> null
    }
}

class FloatConverter : ValueConverter<Float>() {
    override fun transform(value: Any): Float? = when (value) {
        is Number -> value.toFloat()
        is String -> value.trim().toFloatOrNull()
        else -> null
    }
}

class DoubleConverter : ValueConverter<Double>() {
    override fun transform(value: Any): Double? = when (value) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull()
        else -> null
    }
}
