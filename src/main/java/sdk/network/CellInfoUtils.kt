/*
 * Turns the platform's cell list into CellInformation records for one SIM. collectSimCells keeps
 * registered cells and picks a branch by radio type and SDK level. toNullableInt turns platform
 * sentinel readings into null, and extractMcc and extractMnc supply the operator codes for LTE,
 * WCDMA and GSM. The records are then limited to cells whose codes match the SIM and deduplicated
 * by type, area code and cell id.
 */
package sdk.network

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import sdk.data.model.mobile.CellInformation
import sdk.data.model.mobile.SimCard

object CellInfoUtils {

    /**
     * Maps the sentinels Int.MAX_VALUE and -1 to null and passes every other value through, so
     * 2147483647 becomes null while -95 stays -95.
     */
    @SuppressLint("MissingPermission")
    fun Int.toNullableInt(): Int? =
        if (this == Int.MAX_VALUE || this == -1) null else this

    /**
     * Returns the country code as a string for LTE, WCDMA or GSM identities and null for any other
     * type. From API 28 the string getter is returned as is. Below that the integer getter is
     * read, and Int.MAX_VALUE or 0 gives null, so 310 becomes "310".
     */
    @SuppressLint("MissingPermission")
    fun extractMcc(cellIdentity: Any): String? {
        return if (android.os.Build.VERSION.SDK_INT >= 28) {
            when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mccString
                is CellIdentityWcdma -> cellIdentity.mccString
                is CellIdentityGsm -> cellIdentity.mccString
                else -> null
            }
        } else {
            val mcc = when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mcc
                is CellIdentityWcdma -> cellIdentity.mcc
                is CellIdentityGsm -> cellIdentity.mcc
                else -> Int.MAX_VALUE
            }
            if (mcc == Int.MAX_VALUE || mcc == 0) null else mcc.toString()
        }
    }

    /**
     * Follows the same pattern as extractMcc for the network code. The integer path below API 28
     * carries no leading zeros, so a code of 05 comes back as "5". That string is what gets
     * compared with the SIM's mnc in collectSimCells.
     */
    @SuppressLint("MissingPermission")
    fun extractMnc(cellIdentity: Any): String? {
        return if (android.os.Build.VERSION.SDK_INT >= 28) {
            when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mncString
                is CellIdentityWcdma -> cellIdentity.mncString
                is CellIdentityGsm -> cellIdentity.mncString
                else -> null
            }
        } else {
            val mnc = when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mnc
                is CellIdentityWcdma -> cellIdentity.mnc
                is CellIdentityGsm -> cellIdentity.mnc
                else -> Int.MAX_VALUE
            }
            if (mnc == Int.MAX_VALUE || mnc == 0) null else mnc.toString()
        }
    }

    /**
     * Returns an empty list for an empty input or when no cell is registered. Cell types outside
     * the handled branches are skipped rather than failing.
     */
    @SuppressLint("MissingPermission")
    @OptIn(ExperimentalStdlibApi::class)
    fun collectSimCells(sim: SimCard, cells: List<CellInfo>): List<CellInformation> {

        // Only cells the device reports as registered are kept, so neighbouring cells never reach
        // the result.
        val active = cells.filter { it.isRegistered }
        val collected = mutableListOf<CellInformation>()

        for (cell in active) {
            val information = when {
                // CellInfoNr exists only from API 29, so the SDK check comes before the type test.
                // Its identity and signal are exposed as base types, hence the casts.
                android.os.Build.VERSION.SDK_INT >= 29 && cell is CellInfoNr -> {
                    val identity = cell.cellIdentity as CellIdentityNr
                    val signal = cell.cellSignalStrength as CellSignalStrengthNr
                    // additionalPlmns and bands need API 30, and bands drops Int.MAX_VALUE
                    // entries. nci is a Long, so its sentinels are checked as Long.MAX_VALUE and
                    // -1L instead of going through toNullableInt.
                    CellInformation(
                        type = "NR",
                        mcc = identity.mccString,
                        mnc = identity.mncString,
                        operatorAlphaLong = identity.operatorAlphaLong?.toString(),
                        operatorAlphaShort = identity.operatorAlphaShort?.toString(),
                        additionalPlmns =
                            if (Build.VERSION.SDK_INT >= 30)
                                identity.additionalPlmns.toList()
                            else
                                null,
                        areaCode = identity.tac.toNullableInt(),
                        cellId = identity.nci.takeIf { it != Long.MAX_VALUE && it != -1L },
                        physicalCellId = identity.pci.toNullableInt(),
                        arfcn = identity.nrarfcn.toNullableInt(),
                        bands = if (Build.VERSION.SDK_INT >= 30)
                            identity.bands.toList().filter { it != Int.MAX_VALUE }
                        else
                            null,
                        signalStrengthDbm = signal.dbm.toNullableInt(),
                        ssRsrp = signal.ssRsrp.toNullableInt(),
                        ssRsrq = signal.ssRsrq.toNullableInt(),
                        ssSinr = signal.ssSinr.toNullableInt(),
                        csiRsrp = signal.csiRsrp.toNullableInt(),
                        csiRsrq = signal.csiRsrq.toNullableInt(),
                        csiSnr = signal.csiSinr.toNullableInt()
                    )
                }

                // The Int cell id is checked for sentinels and then widened to Long, so every type
                // fills the same Long field. Operator names and bandwidth need API 28 (P), and
                // additionalPlmns and bands need API 30 (R).
                cell is CellInfoLte -> {
                    val identity = cell.cellIdentity
                    val signal = cell.cellSignalStrength
                    CellInformation(
                        type = "LTE",
                        mcc = extractMcc(identity),
                        mnc = extractMnc(identity),
                        operatorAlphaLong = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        operatorAlphaShort = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null,
                        additionalPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.additionalPlmns.toList() else null,
                        areaCode = identity.tac.toNullableInt(),
                        cellId = (identity.ci.toNullableInt())?.toLong(),
                        physicalCellId = identity.pci.toNullableInt(),
                        arfcn = identity.earfcn.toNullableInt(),
                        bands = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.bands.toList().filter { it != Int.MAX_VALUE } else null,
                        signalStrengthDbm = signal.dbm.toNullableInt(),
                        rsrp = signal.rsrp.toNullableInt(),
                        rsrq = signal.rsrq.toNullableInt(),
                        snr = signal.rssnr.toNullableInt(),
                        cqi = signal.cqi.toNullableInt(),
                        ta = signal.timingAdvance.toNullableInt(),
                        bandwidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.bandwidth.toNullableInt() else null
                    )
                }

                // The primary scrambling code fills the physical cell id slot and uarfcn fills the
                // channel. Ec/No is read only from API 30 and is stored without sentinel mapping.
                cell is CellInfoWcdma -> {
                    val identity = cell.cellIdentity
                    val signal = cell.cellSignalStrength
                    CellInformation(
                        type = "WCDMA",
                        mcc = extractMcc(identity),
                        mnc = extractMnc(identity),
                        operatorAlphaLong = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        operatorAlphaShort = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null,
                        areaCode = identity.lac.toNullableInt(),
                        cellId = (identity.cid.toNullableInt())?.toLong(),
                        physicalCellId = identity.psc.toNullableInt(),
                        arfcn = identity.uarfcn.toNullableInt(),
                        signalStrengthDbm = signal.dbm.toNullableInt(),
                        ecno = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) signal.ecNo else null
                    )
                }

                // BSIC fills the physical cell id slot, and the bit error rate is read only from
                // API 29 (Q).
                cell is CellInfoGsm -> {
                    val identity = cell.cellIdentity
                    val signal = cell.cellSignalStrength
                    CellInformation(
                        type = "GSM",
                        mcc = extractMcc(identity),
                        mnc = extractMnc(identity),
                        operatorAlphaLong = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        operatorAlphaShort = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null,
                        areaCode = identity.lac.toNullableInt(),
                        cellId = (identity.cid.toNullableInt())?.toLong(),
                        physicalCellId = identity.bsic.toNullableInt(),
                        arfcn = identity.arfcn.toNullableInt(),
                        signalStrengthDbm = signal.dbm.toNullableInt(),
                        bitErrorRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) signal.bitErrorRate.toNullableInt() else null
                    )
                }

                // The network id doubles as area code and the base station id as cell id.
                // Coordinates divide by 14400, which is 3600 seconds times 4 quarters, so 576000
                // gives 40.0 degrees. No mcc or mnc is passed here, so whether this record
                // survives the SIM filter depends on CellInformation's defaults and on the SIM's
                // codes.
                cell is CellInfoCdma -> {
                    val identity = cell.cellIdentity
                    val signal = cell.cellSignalStrength
                    CellInformation(
                        type = "CDMA",
                        systemId = identity.systemId.toNullableInt(),
                        networkId = identity.networkId.toNullableInt(),
                        basestationId = identity.basestationId.toNullableInt(),
                        areaCode = identity.networkId.toNullableInt(),
                        cellId = (identity.basestationId.toNullableInt())?.toLong(),
                        // CDMA coordinates are given in quarter seconds of arc
                        latitude = if (identity.latitude != Int.MAX_VALUE) identity.latitude / 14400.0 else null,
                        longitude = if (identity.longitude != Int.MAX_VALUE) identity.longitude / 14400.0 else null,
                        signalStrengthDbm = signal.dbm.toNullableInt(),
                        cdmaDbm = signal.cdmaDbm.toNullableInt(),
                        operatorAlphaLong = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        operatorAlphaShort = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null
                    )
                }

                // This branch already requires API 29, so mccString and mncString are read
                // directly and the API 28 checks inside it always pass. cpid fills the physical
                // cell id slot.
                android.os.Build.VERSION.SDK_INT >= 29 && cell is CellInfoTdscdma -> {
                    val identity = cell.cellIdentity
                    val signal = cell.cellSignalStrength
                    CellInformation(
                        type = "TD-SCDMA",
                        mcc = identity.mccString,
                        mnc = identity.mncString,
                        areaCode = identity.lac.toNullableInt(),
                        cellId = (identity.cid.toNullableInt())?.toLong(),
                        physicalCellId = identity.cpid.toNullableInt(),
                        arfcn = identity.uarfcn.toNullableInt(),
                        signalStrengthDbm = signal.dbm.toNullableInt(),
                        operatorAlphaLong = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        operatorAlphaShort = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null
                    )
                }

                else -> null
            }
            // Null arrives from the else branch, which covers unhandled cell types as well as NR
            // and TD-SCDMA below API 29.
            if (information != null) collected += information
        }

        // Keeps cells whose code strings equal the SIM's exactly, so "01" and "1" differ. It then
        // keeps the first cell for each type, area code and cell id. Two LTE readings with tac 100
        // and ci 5 collapse to one, and cells whose area code and id are both null share one key
        // per type.
        return collected
            .filter { it.mnc == sim.mnc && it.mcc == sim.mcc }
            .distinctBy { Triple(it.type, it.areaCode, it.cellId) }
    }

}
