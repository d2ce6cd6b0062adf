package com.garlano.coreprovider.ads.domain

enum class AdNetwork { ADMOB, CLOUDX }
