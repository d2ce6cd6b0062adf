// Stand-in for the AI news module's analytics hook (outside module, not served): every member has a default.
package com.garlano.ainews.bridge.analytics

interface AiNewsAnalytics {
    fun logEvent(name: String) = Unit
}
