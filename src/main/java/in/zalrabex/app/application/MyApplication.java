/*
 * Sets up the application process. Multidex loading is installed before anything else runs. On
 * creation a VM policy is applied and the key hash of each signing certificate is logged.
 */
package in.zalrabex.app.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyApplication extends MultiDexApplication {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this.getApplicationContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		// The builder has no detections enabled, so the VM policy set here performs no checks.
		StrictMode.setVmPolicy(builder.build());
		printHashKey();
	}


	public void printHashKey() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"in.zalrabex.app",
					PackageManager.GET_SIGNATURES);
			// Each signature gets its own digest instance; a missing package or algorithm is
			// caught and ignored, so startup continues.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));

			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}


}
