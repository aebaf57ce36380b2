/* Stand-in for RxActivityResult 0.4.x (rx_activity_result2), not served by Maven Central: the headless fragment that RxActivityResult starts intents through. */
package rx_activity_result2;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/** A fragment without a view that starts activities for a result and reports each result. */
public class RxActivityResultFragment extends Fragment {

    interface Callback {
        void onResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> pending = new SparseArray<>();
    private int lastRequestCode;

    void start(Intent intent, Callback callback) {
        // A support fragment may use only the lower 16 bits of a request code.
        lastRequestCode = lastRequestCode % 0xffff + 1;
        pending.put(lastRequestCode, callback);
        startActivityForResult(intent, lastRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        callback.onResult(resultCode, data);
    }
}
