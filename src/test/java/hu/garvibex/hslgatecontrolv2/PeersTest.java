/*
 * Robolectric tests check that the app's Java peer classes (two configure activities, two widget
 * providers, one messaging service) are the components Android resolves, and that they hand
 * lifecycle callbacks to their managed types. Each forwarded call and each activation becomes one
 * log line under the "monodroid" tag. The tests compare those lines, in order, with strings built
 * by call and activated. The log is cleared before each test, so only lines caused by the test
 * itself are compared.
 */
package hu.garvibex.hslgatecontrolv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import hu.garvibex.hslgatecontrolv2.Service.Fcm.MyFireMessagingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mono.android.IGCUserPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PeersTest {
    private static final String PACKAGE = "hu.garvibex.hslgatecontrolv2";
    /**
     * Managed type names use the "Type, Assembly" form, and the peers pass them on unchanged, so
     * they must match character for character.
     */
    private static final String CONFIGURE = "GateControl.Droid.Views.Widget.WidgetConfigureActivity, GateControl.Droid";
    private static final String SHORTCUT =
            "GateControl.Droid.Views.Shortcut.ShortcutConfigureActivity, GateControl.Droid";
    private static final String WIDGET1 = "GateControl.Droid.Views.Widget.Widget1Provider, GateControl.Droid";
    private static final String WIDGET2 = "GateControl.Droid.Views.Widget.Widget2Provider, GateControl.Droid";
    private static final String SERVICE = "GateControl.Droid.Service.fcm.MyFireMessagingService, GateControl.Droid";
    /**
     * Both widget providers share these handler names, so the expected lines differ only in the
     * managed type.
     */
    private static final String ON_RECEIVE = "GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler";
    private static final String ON_UPDATE =
            "GetOnUpdate_Landroid_content_Context_Landroid_appwidget_AppWidgetManager_arrayIHandler";

    @Before
    public void forgetStartUp() {
        // The application registers the widget providers, and so activates them, before each test.
        ShadowLog.clear();
    }

    /** What reached the managed side, one line a call, as the runtime stand-in records it. */
    private static List<String> managed() {
        // Keeps only the monodroid tag, in the order it was logged, so other framework logging
        // never reaches an assertion.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("monodroid")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static String call(String managedType, String handler, Object... arguments) {
        // Builds the same text the runtime logs; deepToString prints nested arrays element by
        // element, so ids {3, 7} ends the line with "[3, 7]" and compares equal as text.
        return managedType + " " + handler + " " + Arrays.deepToString(arguments);
    }

    private static String activated(String managedType, Class<?> peer) {
        // Matches the line written when a Java instance is bound to its managed type.
        return "Activate " + managedType + " " + peer.getName();
    }

    /** Resolves the launcher's intent as Android does and starts the activity that it names. */
    private static void configure(String action, Class<? extends Activity> peer, String managedType) {
        // setPackage limits resolution to this app, so resolveActivity must land on this peer or
        // the names differ.
        Intent intent = new Intent(action).setPackage(PACKAGE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        assertEquals(peer.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);

        // setup drives the activity from create through resume.
        Activity activity = Robolectric.buildActivity(peer, intent).setup().get();

        assertTrue(activity.isResumed());
        // The expected list is exact, so any other forwarded callback during setup fails the test;
        // the null bundle shows as "[null]".
        assertEquals(List.of(activated(managedType, peer),
                call(managedType, "GetOnCreate_Landroid_os_Bundle_Handler", (Object) null),
                call(managedType, "GetOnResumeHandler")), managed());
    }

    @Test
    public void widgetConfigureStartsConfigureActivity() {
        configure(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, ConfigureActivity.class, CONFIGURE);
    }

    @Test
    public void shortcutListStartsShortcutConfigureActivity() {
        configure(Intent.ACTION_CREATE_SHORTCUT, ShortcutConfigureActivity.class, SHORTCUT);
    }

    @Test
    public void widgetBroadcastsReachTheProviders() {
        Application application = RuntimeEnvironment.getApplication();
        Context context = application.getBaseContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = {3, 7};
        // The update goes to the package, so both providers receive it, while deleted names
        // Widget2Provider alone through its component.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(PACKAGE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(application, Widget2Provider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);

        application.sendBroadcast(update);
        application.sendBroadcast(deleted);
        // Broadcasts are queued on the main looper, so nothing reaches the providers until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Each provider's onReceive comes before the onUpdate or onDeleted that the base
        // AppWidgetProvider dispatches from it; the base wraps the single id 7 into the array {7}.
        assertEquals(List.of(call(WIDGET1, ON_RECEIVE, context, update), call(WIDGET1, ON_UPDATE, context, manager, ids),
                call(WIDGET2, ON_RECEIVE, context, update), call(WIDGET2, ON_UPDATE, context, manager, ids),
                call(WIDGET2, ON_RECEIVE, context, deleted),
                call(WIDGET2, "GetOnDeleted_Landroid_content_Context_arrayIHandler", context, new int[] {7})),
                managed());
    }

    @Test
    public void messagingServiceHandsTokenAndMessageToManagedService() {
        assertEquals(MyFireMessagingService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(PACKAGE), 0)
                .serviceInfo.name);
        MyFireMessagingService service = Robolectric.buildService(MyFireMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("gate", "open");
        RemoteMessage message = new RemoteMessage(data);
        // Drops whatever creating the service logged, so only the two callbacks below are
        // compared.
        ShadowLog.clear();

        service.onNewToken("token-1");
        service.onMessageReceived(message);

        assertEquals(List.of(call(SERVICE, "GetOnNewToken_Ljava_lang_String_Handler", "token-1"),
                call(SERVICE, "GetOnMessageReceived_Lcom_google_firebase_messaging_RemoteMessage_Handler", message)),
                managed());
    }

    @Test
    public void clearReferencesEmptiesWhatWasAddedAndNeedsNoAdd() throws Exception {
        IGCUserPeer[] peers = {new ConfigureActivity(), new ShortcutConfigureActivity(), new Widget1Provider(),
                new Widget2Provider(), new MyFireMessagingService()};
        for (IGCUserPeer peer : peers) {
            // Each peer declares its own private refList, so the field is looked up on every
            // class.
            Field field = peer.getClass().getDeclaredField("refList");
            field.setAccessible(true);
            // Clearing before any add leaves refList null, so clearing must not need an earlier
            // add.
            peer.monodroidClearReferences();
            assertNull(field.get(peer));
            peer.monodroidAddReference("a");
            peer.monodroidAddReference(peers);
            // Adds append in call order and accept any object, including the array that holds the
            // peer.
            assertEquals(List.of("a", peers), field.get(peer));
            peer.monodroidClearReferences();
            // Once the list exists, clearing empties it instead of setting it back to null.
            assertEquals(List.of(), field.get(peer));
        }
    }

    @Test
    public void onlyThePeerItselfActivatesItsManagedType() {
        // Anonymous subclasses have a different runtime class from the peer, so their constructors
        // must not activate the managed type.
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
        // Constructing the exact classes logs one activation each, in construction order.
        assertEquals(List.of(activated(CONFIGURE, ConfigureActivity.class),
                activated(SHORTCUT, ShortcutConfigureActivity.class), activated(WIDGET1, Widget1Provider.class),
                activated(WIDGET2, Widget2Provider.class), activated(SERVICE, MyFireMessagingService.class)),
                managed());
    }
}
