package com.tordato.infatica.model

/** The ongoing notification the SDK shows while it runs. */
data class NotificationParams(val channelId: String, val title: String, val text: String)
