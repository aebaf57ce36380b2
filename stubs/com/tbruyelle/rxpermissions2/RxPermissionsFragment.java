/* Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2.RxPermissionsFragment), not served by Maven Central: the headless fragment that RxPermissions requests through. */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/** A fragment without a view that asks the platform for permissions and reports the answers. */
public class RxPermissionsFragment extends Fragment {

    interface Callback {
        /** Each requested permission mapped to whether it was granted. */
        void onResult(Map<String, Boolean> results);
    }

    private final SparseArray<Callback> pending = new SparseArray<>();
    private int lastRequestCode;

    void request(String[] permissions, Callback callback) {
        // FragmentActivity allows only the lower 8 bits for a fragment's request code.
        lastRequestCode = lastRequestCode % 255 + 1;
        pending.put(lastRequestCode, callback);
        requestPermissions(permissions, lastRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        Map<String, Boolean> results = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        callback.onResult(results);
    }
}
