/*
 * Holds one bid as an immutable value with hand-written equality, hashing and text form. equals
 * and hashCode use the same thirteen fields, so bids that compare equal also produce equal hashes.
 */
package io.cloudx.sdk.internal.bid

import android.os.Bundle
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.renderer.CreativeType
import org.json.JSONObject

internal class Bid(
	val bidId: String,
	val adm: String,
	val revenue: Double,
	val adNetwork: AdNetwork,
	val rank: Int,
	val adapterExtras: Bundle,
	val rawJson: JSONObject,
	val creativeType: CreativeType?,
	val dealId: String?,
	val creativeId: String?,
	val roundId: String?,
	val lineItemId: String?,
	val bidTelemetryPayload: String,
) {
	/**
	 * Read from adapterExtras on every access rather than stored; null when the placement_id key
	 * is missing.
	 */
	val placementId: String?
		get() = adapterExtras.getString("placement_id")

	/**
	 * revenue is compared with compareTo rather than ==, so NaN matches NaN and 0.0 differs from
	 * -0.0, the same rule Double.hashCode follows.
	 */
	override fun equals(other: Any?) = other is Bid
			&& bidId == other.bidId
			&& adm == other.adm
			&& revenue.compareTo(other.revenue) == 0
			&& adNetwork == other.adNetwork
			&& rank == other.rank
			&& adapterExtras == other.adapterExtras
			&& rawJson == other.rawJson
			&& creativeType == other.creativeType
			&& dealId == other.dealId
			&& creativeId == other.creativeId
			&& roundId == other.roundId
			&& lineItemId == other.lineItemId
			&& bidTelemetryPayload == other.bidTelemetryPayload

	/**
	 * Folds the fields in order with the multiplier 31; each null optional field adds 0.
	 */
	override fun hashCode(): Int {
		var result = bidId.hashCode()
		result = 31 * result + adm.hashCode()
		result = 31 * result + revenue.hashCode()
		result = 31 * result + adNetwork.hashCode()
		result = 31 * result + rank
		result = 31 * result + adapterExtras.hashCode()
		result = 31 * result + rawJson.hashCode()
		result = 31 * result + (creativeType?.hashCode() ?: 0)
		result = 31 * result + (dealId?.hashCode() ?: 0)
		result = 31 * result + (creativeId?.hashCode() ?: 0)
		result = 31 * result + (roundId?.hashCode() ?: 0)
		result = 31 * result + (lineItemId?.hashCode() ?: 0)
		result = 31 * result + bidTelemetryPayload.hashCode()
		return result
	}

	/**
	 * Prints every field, with adm and rawJson in full.
	 */
	override fun toString() =
		"Bid(id=$bidId, adm=$adm, revenue=$revenue, adNetwork=$adNetwork, rank=$rank, adapterExtras=$adapterExtras, rawJson=$rawJson, creativeType=$creativeType, dealId=$dealId, creativeId=$creativeId, roundId=$roundId, lineItemId=$lineItemId, bidTelemetryPayload=$bidTelemetryPayload)"
}
