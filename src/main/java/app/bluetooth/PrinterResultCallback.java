package app.bluetooth;

import app.weldevik.WeldevikError;

public interface PrinterResultCallback {
       /**
        * Delivers the communication status together with an WeldevikError value.
        */
       void onResult(PrinterStatus communicationResult, WeldevikError value);
}
