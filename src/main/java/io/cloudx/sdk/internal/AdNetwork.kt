/*
 * Closed set of ad networks, each with a display name, plus an open case that carries any other
 * name as given.
 */
package io.cloudx.sdk.internal

internal sealed class AdNetwork(val displayName: String) {
    data object CloudX : AdNetwork("CloudX")
    data object Vungle : AdNetwork("Vungle")
    data object UnityAds : AdNetwork("Unity Ads")
    data object InMobi : AdNetwork("InMobi")
    data object Ixnedor : AdNetwork("Ixnedor")
    data object Meta : AdNetwork("Meta")
    data object Mintegral : AdNetwork("Mintegral")
    data class UnknownNetwork(val name: String) : AdNetwork(name) {
        override fun toString(): String = "Unknown(name=$name)"
    }

    companion object {
        /**
         * Built on the first call and reused after that; it holds the seven known networks but
         * never an UnknownNetwork.
         */
        private val networksLazy = lazy { allNetworks() }

        fun getAll(): List<AdNetwork> {
            return networksLazy.value
        }

        private fun allNetworks(): List<AdNetwork> = listOf(
            AdNetwork.CloudX,
            AdNetwork.InMobi,
            AdNetwork.Ixnedor,
            AdNetwork.Meta,
            AdNetwork.Mintegral,
            AdNetwork.UnityAds,
            AdNetwork.Vungle
        )
    }
}
