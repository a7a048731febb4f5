package app.bluetooth;

/**
 * Result codes for printer communication. Declaration order does not follow code
 * (OPERATION_TIMEOUT 1009 comes after WELDEVIK_ERROR 1100), so compare or store code, not ordinal().
 */
public enum PrinterStatus {
    /**
     * Represents communication is successful.
     */
    OK(0),

    /**
     * Represents communication is cancelled.
     */
    CANCELLED(1),

    /**
     * Represents communication is not initialised yet.
     */
    NOT_INITIALIZE(1000),

    /**
     * Represents a concurrent request.
     */
    CONCURRENT_REQUEST(1001),

    /**
     * Represents a lost connection.
     */
    CONNECTION_LOSE(1003),

    /**
     * Represents an invalid checksum.
     */
    INVALID_CHECKSUM(1004),

    /**
     * Represents invalid response received during communication.
     */
    INVALID_RESPONSE(1005),

    /**
     * Represents command processing is not supported.
     */
    NOT_SUPPORTED(1006),

    /**
     * Represents an app update is required.
     */
    APP_UPDATE_REQUIRED(1007),

    /**
     * Represents printer error.
     */
    WELDEVIK_ERROR(1100),

    /**
     * Represents a timeout error.
     */
    OPERATION_TIMEOUT(1009);

    /**
     * Represents printer status code.
     */
    public final int code;

    /**
     * Initializes printer status value.
     *
     * @param value Printer status value.
     */
    PrinterStatus(int value) {
        this.code = value;
    }
}
