/*
 * Forwards an activity's onCreate and onResume callbacks to a managed type in the mono runtime.
 * Loading the class registers the native method table in __md_methods. The constructor activates
 * the managed counterpart, and each override calls the native method named in that table. refList
 * keeps objects handed over by the runtime reachable until it clears them.
 */
package hu.garvibex.hslgatecontrolv2;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class ConfigureActivity extends Activity implements IGCUserPeer {
    /**
     * Each newline-separated entry names a native method, its JNI signature and the managed
     * handler. The static block below registers them.
     */
    public static final String __md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\nn_onResume:()V:GetOnResumeHandler\n";
    private ArrayList refList;

    // Binds this Java peer to its managed counterpart
    static {
        mono.android.Runtime.register("GateControl.Droid.Views.Widget.WidgetConfigureActivity, GateControl.Droid",
                ConfigureActivity.class,
                __md_methods);
    }

    public ConfigureActivity() {
        if (getClass() == ConfigureActivity.class) {
            TypeManager.Activate("GateControl.Droid.Views.Widget.WidgetConfigureActivity, GateControl.Droid", "", this,
                    new Object[0]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Super.onCreate is not called here, so the managed handler must run the base onCreate
        // that Android requires.
        n_onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        n_onResume();
    }

    @Override
    public void monodroidAddReference(Object reference) {
        // The list is created lazily on the first add, so a clear before any add does nothing.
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

    private native void n_onCreate(Bundle savedInstanceState);

    private native void n_onResume();
}
