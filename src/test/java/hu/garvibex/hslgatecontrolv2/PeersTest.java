package hu.garvibex.hslgatecontrolv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import hu.garvibex.hslgatecontrolv2.Service.Fcm.MyFireMessagingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mono.android.IGCUserPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PeersTest {
    private static final String SERVICE = "GateControl.Droid.Service.fcm.MyFireMessagingService, GateControl.Droid";

    /** What reached the managed side, one line a call, as the runtime stand-in records it. */
    private static List<String> managed() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("monodroid")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void messagingServiceHandsTokenAndMessageToManagedService() {
        MyFireMessagingService service = Robolectric.buildService(MyFireMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("gate", "open");
        RemoteMessage message = new RemoteMessage(data);
        ShadowLog.clear();

        service.onNewToken("token-1");
        service.onMessageReceived(message);

        assertEquals(List.of(SERVICE + " GetOnNewToken_Ljava_lang_String_Handler [token-1]",
                SERVICE + " GetOnMessageReceived_Lcom_google_firebase_messaging_RemoteMessage_Handler [" + message
                        + "]"), managed());
    }

    @Test
    public void clearReferencesEmptiesWhatWasAddedAndNeedsNoAdd() throws Exception {
        IGCUserPeer[] peers = {new ConfigureActivity(), new ShortcutConfigureActivity(), new Widget1Provider(),
                new Widget2Provider(), new MyFireMessagingService()};
        for (IGCUserPeer peer : peers) {
            Field field = peer.getClass().getDeclaredField("refList");
            field.setAccessible(true);
            peer.monodroidClearReferences();
            assertNull(field.get(peer));
            peer.monodroidAddReference("a");
            peer.monodroidAddReference(peers);
            assertEquals(List.of("a", peers), field.get(peer));
            peer.monodroidClearReferences();
            assertEquals(List.of(), field.get(peer));
        }
    }

    @Test
    public void onlyThePeerItselfActivatesItsManagedType() {
        new ConfigureActivity() {};
        new ShortcutConfigureActivity() {};
        new Widget1Provider() {};
        new Widget2Provider() {};
        new MyFireMessagingService() {};
        assertEquals(List.of(), managed());

        new ConfigureActivity();
        new ShortcutConfigureActivity();
        new Widget1Provider();
        new Widget2Provider();
        new MyFireMessagingService();
        assertEquals(List.of(
                "Activate GateControl.Droid.Views.Widget.WidgetConfigureActivity, GateControl.Droid "
                        + ConfigureActivity.class.getName(),
                "Activate GateControl.Droid.Views.Shortcut.ShortcutConfigureActivity, GateControl.Droid "
                        + ShortcutConfigureActivity.class.getName(),
                "Activate GateControl.Droid.Views.Widget.Widget1Provider, GateControl.Droid "
                        + Widget1Provider.class.getName(),
                "Activate GateControl.Droid.Views.Widget.Widget2Provider, GateControl.Droid "
                        + Widget2Provider.class.getName(),
                "Activate " + SERVICE + " " + MyFireMessagingService.class.getName()), managed());
    }
}
