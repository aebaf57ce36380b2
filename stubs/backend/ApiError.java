/* Part of the stand-in backend (see StandInBackend). */
package backend;

/** A refused request: the status and message the app's envelope carries. */
public class ApiError extends RuntimeException {
    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
