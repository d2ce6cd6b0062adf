package com.garlano.coreprovider.ads.domain

enum class AdFormat { BANNER, BANNER_MREC }
