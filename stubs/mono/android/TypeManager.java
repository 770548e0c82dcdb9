// Stand-in for the Xamarin.Android runtime's TypeManager: there is no managed assembly here, so
// Activate only records that the Java instance is now bound to the managed type.
package mono.android;

import android.util.Log;

public class TypeManager {
    public static void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
        Log.i("monodroid", "Activate " + typeName + " " + instance.getClass().getName());
    }
}
