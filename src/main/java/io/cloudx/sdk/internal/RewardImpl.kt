/*
 * Reward data holding an amount and a label, exposed as an AdExtra.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.AdExtra

internal data class RewardImpl(
    val amount: Int,
    val label: String
) : AdExtra {
    override fun toString(): String = "CXReward(amount=$amount, label=$label)"

    companion object
}
