/*
 * A Robolectric shadow for the package manager that adds a fixed four-byte signing certificate to
 * any PackageInfo without one, so code that reads the app's signature, such as the key-hash log,
 * gets a value.
 */
package in.zalrabex.app;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** The host's part: a device always reports the app's signing certificate, Robolectric does not. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Signatures that are already present are left as they are.
        if (info.signatures == null) {
            info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        }
        return info;
    }
}
