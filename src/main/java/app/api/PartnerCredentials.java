/*
 * Pairs a fixed client id with a fixed client secret for each of the STG and PROD constants,
 * exposed as public final fields set by the constructor.
 */
package app.api;

import androidx.fragment.app.Y_2;

public enum PartnerCredentials {
    STG("s763e0e1-5439-4l96-b249-ap89d0530eke", "c883u0q9-6730-7l26-b249-vt00d8720elu"),
    PROD("f217g1y8-6782-0550-b574-zl33d87212r5", "p984u1x9-5719-1l34-n274-ml55d8720lti");

    public static final Y_2 FACTORY = new Y_2(6);

    public final String clientId;
    public final String clientSecret;

    PartnerCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
