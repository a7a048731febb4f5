/*
 * Holds a client id and client secret pair for each of the STG and PROD constants, set once by the
 * constructor as public final fields.
 */
package app.api;

import androidx.fragment.app.Y_2;

public enum AppCredentials {
    STG("YOUR_STG_CLIENT_ID", "YOUR_STG_CLIENT_SECRET"),
    PROD("YOUR_PROD_CLIENT_ID", "YOUR_PROD_CLIENT_SECRET");

    public static final Y_2 FACTORY = new Y_2(5);

    public final String clientId;
    public final String clientSecret;

    AppCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
