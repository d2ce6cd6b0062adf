package com.garlano.coreprovider.ads.domain

/** The ad networks the app mediates; also the key of the network map. */
enum class AdNetworkType { ADMOB, CLOUDX, HUAWEI }
