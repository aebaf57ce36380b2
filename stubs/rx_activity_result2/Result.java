/* Stand-in for RxActivityResult 0.4.x (rx_activity_result2.Result), not served by Maven Central: only the members this app calls. */
package rx_activity_result2;

import android.content.Intent;

/** What the started activity returned; T is the activity the request was started from. */
public class Result<T> {

    private final int resultCode;
    private final Intent data;

    public Result(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int resultCode() {
        return resultCode;
    }

    public Intent data() {
        return data;
    }
}
