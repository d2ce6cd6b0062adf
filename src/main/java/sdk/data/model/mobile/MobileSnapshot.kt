package sdk.data.model.mobile

import sdk.data.utils.MobileModelFormatter

/**
 * An immutable snapshot of the mobile network information.
 *
 * @property dataSubscriptionId The System-level Subscription ID enabled for data traffic.
 *
 * @property dataConnectionSim The [SimCard] specifically associated with the active data connection.
 * This is `null` if no SIM is currently providing data service.
 *
 * @property otherSimCards A list of other installed SIM cards that are NOT currently the primary data connection.
 *
 * @property ageMillis The age of the captured information in milliseconds.
 */
data class MobileSnapshot(
    val dataSubscriptionId: Int?,
    val dataConnectionSim: SimCard? = null,
    val otherSimCards: List<SimCard> = emptyList(),
    val ageMillis: Long? = null
) {

    /**
     * Generates a formatted tree view of the mobile snapshot.
     *
     * Example:
     * MobileSnapshot {
     * System Data Sub ID: 1
     * [PRIMARY DATA SIM]
     * SimCard { ... }
     * }
     */
    override fun toString(): String = buildString {
        append("MobileSnapshot {\n")

        // --- Top Level Data Metadata ---
        appendLine("  System Data Sub ID: ${dataSubscriptionId ?: "None"}")

        // --- Primary Data Section ---

        if (dataConnectionSim != null) {
            appendLine("  [PRIMARY DATA SIM]")
            // SimCard.toString ends on "}" with no newline, so appendLine after the indented block
            // is what ends that line.
            append(MobileModelFormatter.indent(dataConnectionSim.toString()))
            appendLine()
        } else {
            appendLine("  Primary Data SIM: None detected")
        }

        // --- Secondary SIMs Section ---
        if (otherSimCards.isNotEmpty()) {
            appendLine("  [SECONDARY SIMS]")
            otherSimCards.forEachIndexed { index, sim ->
                appendLine("  SIM ${index + 1}:")
                // Depth 4 nests each card under its "SIM n:" label.
                append(MobileModelFormatter.indent(sim.toString(), 4)) // Deeper indent for list items
                appendLine()
            }
        }
        // No trailing newline, so a caller can append or indent this block itself.
        append("}")
    }
}
