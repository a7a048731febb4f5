package app.bluetooth;

/**
 * Listener for receiving result status on weldevik functions.
 */
public interface PrinterResultListener extends PrinterResultCallback {
        /**
         * value is untyped, so receivers cast it to the type they expect.
         */
        void onModel(Object value);
}
