package core

/** Whether a market slot still takes bids today. */
enum class SlotStatus { Open, Closed }
