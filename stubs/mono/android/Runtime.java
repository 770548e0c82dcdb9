// Stand-in for the Xamarin.Android runtime's Runtime: register binds a peer's native n_ methods in
// the JNI library built from stubs/monodroid.c. A bound call comes back through call to be recorded,
// then runs the base class's method, as a managed override that only calls base would.
package mono.android;

import android.util.Log;

import java.util.Arrays;

public class Runtime {
    static {
        System.loadLibrary("monodroid");
    }

    public static native void register(String managedType, Class nativeClass, String methods);

    private static void call(String managedType, String handler, Object[] arguments) {
        Log.i("monodroid", managedType + " " + handler + " " + Arrays.deepToString(arguments));
    }
}
