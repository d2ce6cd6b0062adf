package sdk.data.model.mobile

/**
 * One registered cell as CellInfoUtils reads it. Every reading is optional: each radio type fills
 * only its own fields, and "unknown" values from the platform are null.
 */
data class CellInformation(
    val type: String,
    val mcc: String? = null,
    val mnc: String? = null,
    val operatorAlphaLong: String? = null,
    val operatorAlphaShort: String? = null,
    val additionalPlmns: List<String>? = null,
    val areaCode: Int? = null,
    val cellId: Long? = null,
    val physicalCellId: Int? = null,
    val arfcn: Int? = null,
    val bands: List<Int>? = null,
    val bandwidth: Int? = null,
    val signalStrengthDbm: Int? = null,
    val rsrp: Int? = null,
    val rsrq: Int? = null,
    val snr: Int? = null,
    val cqi: Int? = null,
    val ta: Int? = null,
    val ssRsrp: Int? = null,
    val ssRsrq: Int? = null,
    val ssSinr: Int? = null,
    val csiRsrp: Int? = null,
    val csiRsrq: Int? = null,
    val csiSnr: Int? = null,
    val ecno: Int? = null,
    val bitErrorRate: Int? = null,
    val systemId: Int? = null,
    val networkId: Int? = null,
    val basestationId: Int? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val cdmaDbm: Int? = null
)
