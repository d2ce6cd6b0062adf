package com.tordato.infatica

enum class NetworkType { WIFI, MOBILE_DATA, UNKNOWN }

/** The SDK reports its status as the network type it shares over. */
typealias SdkStatus = NetworkType
