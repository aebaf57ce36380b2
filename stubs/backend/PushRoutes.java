/* Part of the stand-in backend (see StandInBackend): the push token of the signed-in user's device. */
package backend;

import com.google.gson.JsonObject;

public class PushRoutes {

    PushRoutes(StandInBackend backend) {
        backend.route("POST", "tokens/savePush", call -> {
            long userId = call.userId();
            String pushToken = AccountRoutes.required(AccountRoutes.string(call.bodyObject(), "pushToken"), "pushToken");
            JsonObject change = new JsonObject();
            change.addProperty("pushToken", pushToken);
            backend.accounts.users.update(userId, change);
            return null;
        });
    }
}
