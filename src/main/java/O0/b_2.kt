package O0

import androidx.lifecycle.ViewModel

/**
 * The view model that AppCallbacks' no-argument factory kind creates: it holds no state of its
 * own (the library-internal view model it stood for is not reachable from the app).
 */
class b_2 : ViewModel()
