/*
 * Routes Firebase Cloud Messaging callbacks, a new registration token or an incoming message, to a
 * managed service in the mono runtime. Class loading registers the two native handlers listed in
 * __md_methods, and the constructor activates the managed counterpart before any callback arrives.
 * refList holds references the runtime passes in so they stay reachable until
 * monodroidClearReferences empties it.
 */
package hu.garvibex.hslgatecontrolv2.Service.Fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class MyFireMessagingService extends FirebaseMessagingService implements IGCUserPeer {
    /**
     * Holds two entries, for onNewToken and onMessageReceived. Each must match a native
     * declaration below.
     */
    public static final String __md_methods = "n_onNewToken:(Ljava/lang/String;)V:GetOnNewToken_Ljava_lang_String_Handler\nn_onMessageReceived:(Lcom/google/firebase/messaging/RemoteMessage;)V:GetOnMessageReceived_Lcom_google_firebase_messaging_RemoteMessage_Handler\n";
    private ArrayList refList;

    // Binds this Java peer to its managed counterpart
    static {
        mono.android.Runtime.register("GateControl.Droid.Service.fcm.MyFireMessagingService, GateControl.Droid",
                MyFireMessagingService.class,
                __md_methods);
    }

    public MyFireMessagingService() {
        // Only an instance of exactly this class triggers activation, and subclass instances skip
        // it.
        if (getClass() == MyFireMessagingService.class) {
            TypeManager.Activate("GateControl.Droid.Service.fcm.MyFireMessagingService, GateControl.Droid", "", this,
                    new Object[0]);
        }
    }

    @Override
    public void onNewToken(String token) {
        n_onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        n_onMessageReceived(message);
    }

    @Override
    public void monodroidAddReference(Object reference) {
        if (refList == null) {
            refList = new ArrayList<>();
        }
        refList.add(reference);
    }

    @Override
    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }

    /**
     * Names and parameter types here must match the JNI signatures in __md_methods, or the
     * registration cannot bind them.
     */
    private native void n_onMessageReceived(RemoteMessage message);

    private native void n_onNewToken(String token);
}
