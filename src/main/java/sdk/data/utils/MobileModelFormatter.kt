package sdk.data.utils

/**
 * Text helpers for the toString dumps of the mobile models.
 */
object MobileModelFormatter {
    /** Prefixes every line of [text] with [spaces] spaces. */
    fun indent(text: String, spaces: Int = 2): String {
        val pad = " ".repeat(spaces)
        return text.lines().joinToString("\n") { pad + it }
    }

    /** Joins the non-blank parts on one line, separated by " | ". */
    fun joinCompact(vararg parts: String): String = parts.filter { it.isNotBlank() }.joinToString(" | ")
}
