package app.bridge

/** BridgeRunnable under the name its Java callers use. */
class BridgeTask(captured: Any?, kind: Int) : BridgeRunnable(captured, kind)
