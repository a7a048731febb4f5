/*
 * Binder interface with one callback registration method; DESCRIPTOR builds its name by replacing
 * each '$' with '.'.
 */
package app.zallevio;

import android.os.IInterface;
import android.os.RemoteException;

public interface ZalleVioRestrictionsService extends IInterface {
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IZalleVioRestrictionsBackportService".replace('$', '.');

    void registerCallback(ZalleVioCallback callback) throws RemoteException;
}
