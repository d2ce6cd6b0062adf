package io.bidmachine.rendering.model

/** What an event item does when its event fires. */
enum class ActionType {
    Track, RequestPermission
}

/** One action registered for an event; data is the action's argument (a URL, a permission, ...). */
data class EventItem(val data: Any?, val actionType: ActionType)

enum class EventType {
    OnScheduled, OnImpression, OnStart, OnFirstQuartile, OnMidpoint, OnThirdQuartile, OnComplete,
    OnClose, OnSkip, OnExpand, OnCollapse, OnClick, OnMute, OnUnMute, OnPause, OnResume, OnProgress,
    OnUseCustomClose, OnNavigate, OnBillableImpression, OnClickResolved
}
