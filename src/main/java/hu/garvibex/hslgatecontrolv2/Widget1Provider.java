/*
 * Forwards home-screen widget broadcasts to a managed provider in the mono runtime. The static
 * block registers the three native methods listed in __md_methods when the class loads, and the
 * constructor activates the managed counterpart. After that, onDeleted, onUpdate and onReceive
 * each pass their arguments unchanged to the native method of the same name. refList keeps objects
 * the runtime hands over reachable until cleared.
 */
package hu.garvibex.hslgatecontrolv2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class Widget1Provider extends AppWidgetProvider implements IGCUserPeer {
    /**
     * There are three entries, one per forwarded callback, each with a native name, JNI signature
     * and managed handler. They must match the native declarations below.
     */
    public static final String __md_methods = "n_onDeleted:(Landroid/content/Context;[I)V:GetOnDeleted_Landroid_content_Context_arrayIHandler\nn_onUpdate:(Landroid/content/Context;Landroid/appwidget/AppWidgetManager;[I)V:GetOnUpdate_Landroid_content_Context_Landroid_appwidget_AppWidgetManager_arrayIHandler\nn_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n";
    private ArrayList refList;

    // Binds this Java peer to its managed counterpart
    static {
        mono.android.Runtime.register("GateControl.Droid.Views.Widget.Widget1Provider, GateControl.Droid",
                Widget1Provider.class,
                __md_methods);
    }

    public Widget1Provider() {
        // Activation runs only for an instance of exactly this class, not for a subclass.
        if (getClass() == Widget1Provider.class) {
            TypeManager.Activate("GateControl.Droid.Views.Widget.Widget1Provider, GateControl.Droid", "", this,
                    new Object[0]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        n_onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        n_onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's own onReceive is what dispatches broadcasts to onUpdate and
        // onDeleted. Since super is not called, those two run only if the managed handler
        // dispatches to them or invokes the base onReceive.
        n_onReceive(context, intent);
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

    private native void n_onDeleted(Context context, int[] appWidgetIds);

    private native void n_onReceive(Context context, Intent intent);

    private native void n_onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);
}
