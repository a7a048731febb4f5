/*
 * Holds one shared protobuf extension registry that starts empty; volatile, so a replaced registry
 * is seen by every thread.
 */
package app.proto.stream;

import com.google.protobuf.ExtensionRegistryLite;

public abstract class ExtensionRegistryHolder {
    public static volatile ExtensionRegistryLite extensionRegistry = ExtensionRegistryLite.getEmptyRegistry();
}
