package app.chat.viewholder

/** Sizes the message rows share; the adapter keeps one for all its holders. */
class ViewMetrics
