/*
 * Holds the well-known Serial Port Profile UUID, the service id for RFCOMM serial links.
 */
package app.bluetooth2;

import java.util.UUID;

public abstract class BluetoothUuids {
       public static final UUID SPP_UUID = UUID
                                .fromString("00001101-0000-1000-8000-00805F9B34FB");

}
