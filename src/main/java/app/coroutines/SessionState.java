package app.coroutines;

/**

 * Which betting sessions are still accepting bids.

 */

public enum SessionState {

    /** Both OPEN and CLOSE sessions are still accepting bids. */

    Open,

    /** OPEN is locked but CLOSE is still accepting bids. */

    CloseSessionOnly,

    /** Both OPEN and CLOSE are locked; no further bids accepted. */

    Closed;
}
