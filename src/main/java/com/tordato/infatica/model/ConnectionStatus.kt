/*
 * Two-state link status in the SDK's model: connected or disconnected.
 */
package com.tordato.infatica.model

enum class ConnectionStatus { CONNECTED, DISCONNECTED }
