package splash

/** The splash screen's next step. */
typealias SplashAction = () -> Any?
