package sdk.data.model.mobile

import sdk.data.enums.mobile.DuplexMode
import sdk.data.enums.mobile.NetworkType
import sdk.data.enums.mobile.ServiceStatus
import sdk.data.utils.MobileModelFormatter

/**
 * Represents the state and configuration of a SIM Card slot on the device.
 *
 * @property slotIndex The 0-based index of the physical slot (e.g., 0 for SIM 1, 1 for SIM 2).
 * @property subscriptionId The OS-level identifier for the subscription.
 * @property carrier The configured Service Provider Name (SPN) or Carrier Name (e.g., "T-Mobile").
 * @property mcc (Mobile Country Code) part of the PLMN.
 * @property mnc (Mobile Network Code) part of the PLMN identifying the service provider.
 * @property eSIM Indicates if the card is embedded (eUICC), or null if unknown.
 * @property isPrimaryData True if this card is the System Default for Mobile Data.
 * @property country The ISO 3166-1 alpha-2 country code of the SIM (e.g., "us", "ro").
 * @property dataRoamingEnabled True if "Data Roaming" is enabled for this card, or null if unknown.
 * @property serviceState The current registration status (e.g., IN_SERVICE, OUT_OF_SERVICE).
 * @property networkType The radio technology (e.g., LTE, NR, HSPA).
 * @property roaming True if the device is currently roaming.
 * @property dataState The connection status of the mobile data bearer (e.g., CONNECTED, DISCONNECTED).
 * @property duplexMode The radio communication mode (FDD for Frequency Division Duplex, TDD for Time Division Duplex, or UNKNOWN).
 * @property registeredCells The cells registered for this subscription.
 * @property isMobileDataOn Indicates whether the "Mobile Data" toggle is enabled for this SIM slot.
 * - `true`: Mobile data is enabled for this subscription.
 * - `false`: Mobile data is disabled for this subscription.
 * - `null`: The state is unavailable.
 */
data class SimCard(
    // Meta info
    val slotIndex: Int,
    val subscriptionId: Int,
    // Provider info
    val carrier: String?,
    val mcc: String?,
    val mnc: String?,
    val eSIM: Boolean?,
    // Special traits shared by the SIM card
    val isPrimaryData: Boolean,
    val country: String,
    val dataRoamingEnabled: Boolean?,
    // Active state
    val networkType: NetworkType = NetworkType.UNKNOWN,
    val registeredCells: List<CellInformation> = emptyList(),
    val serviceState: ServiceStatus = ServiceStatus.UNKNOWN,
    val roaming: Boolean = false,
    val duplexMode: DuplexMode = DuplexMode.UNKNOWN,
    val dataState: MobileDataState?,
    val isMobileDataOn: Boolean?,
    val bandwidths: List<Int>? = emptyList(),
    val simState: SimState? = SimState.UNKNOWN
) {
    /**
     * Generates a formatted block of text describing the card.
     *
     * Example:
     * SimCard {
     * Identity: Slot=0, SubID=1, Carrier='T-Mobile US' (us)
     * PLMN: MCC=310, MNC=260, eSIM=false
     * State: Service: ... | Home | Data: PRIMARY | Roaming-Cfg: Enabled
     * Radio: Type=LTE, Duplex=FDD
     * Registered Cells (2):
     * CellInformation { ... }
     * }
     */
    override fun toString(): String = buildString {
        appendLine("SimCard {")

        // --- Line 1: Hardware Identity & Slot ---
        // Format: Identity: Slot=0, SubID=1, Carrier='T-Mobile US' (us)
        val identity = "Identity: Slot=$slotIndex, SubID=$subscriptionId, Carrier='$carrier' ($country)"
        // A null carrier prints as the text 'null' inside the quotes. A null mcc or mnc on the
        // next line also prints as null.
        appendLine("  $identity")

        // --- Line 2: PLMN & Type ---
        // Format: PLMN: MCC=310, MNC=260, eSIM=false
        appendLine("  " + "PLMN: MCC=$mcc, MNC=$mnc, eSIM=${eSIM ?: "Unknown"}")

        // --- Line 3: State & Flags ---
        // Combine vital status flags into one line to save vertical space
        val status = "Service: ${serviceState.label}"
        // This is the live roaming state. The Roaming-Cfg entry below shows the user setting, and
        // the two can differ.
        val roamStr = if (roaming) "ROAMING" else "Home"
        val primaryStr = "Data: ${if (isPrimaryData) "PRIMARY" else "Standby"}"
        // Three-way output: null prints "Unknown", true prints "Enabled", false prints "Disabled".
        // Inside let, dataRoamingEnabled is smart-cast to non-null Boolean.
        val roamCfgStr = "Roaming-Cfg: ${dataRoamingEnabled?.let { if (dataRoamingEnabled) "Enabled" else "Disabled" } ?: "Unknown"}"
        // Each part is built separately so joinCompact decides the separator between them.
        appendLine("  State: " + MobileModelFormatter.joinCompact(status, roamStr, primaryStr, roamCfgStr))

        // --- Line 4: Technical Specs ---
        // Format: Radio: Type=LTE, Duplex=FDD
        val techInfo = "Radio: Type=${networkType.label}, Duplex=${duplexMode.label}"
        appendLine("  $techInfo")

        // --- Registered Cells (Nested List) ---
        if (registeredCells.isNotEmpty()) {
            // The header shows the count, e.g. "Registered Cells (2):", followed by that many
            // indented blocks.
            append("  Registered Cells (${registeredCells.size}):\n")
            registeredCells.forEach { cell ->
                append(MobileModelFormatter.indent(cell.toString()))
                // CellInformation text is appended without a newline, so this ends each block
                // before the next cell or the closing brace.
                append("\n")
            }
        } else {
            // An empty list still prints a line, so every card shows the same sections.
            appendLine("  Registered Cells: None")
        }

        // No trailing newline. MobileSnapshot indents this block and then adds the newline itself.
        append("}")
    }
}
