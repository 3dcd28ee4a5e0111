// Stand-in for Google Cloud Messaging's client (also the class `xe` stands for): registering gives a new
// registration id for the sender; a message's type is the intent's "message_type" extra, "gcm" when absent.
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GcmClient {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final String packageName;

    private GcmClient(Context context) {
        packageName = context.getPackageName();
    }

    public static GcmClient getInstance(Context context) {
        return new GcmClient(context);
    }

    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Unlike GCM, no server is contacted: the id is built locally and is new on every call.
        return packageName + ":" + senderId + ":" + UUID.randomUUID();
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
