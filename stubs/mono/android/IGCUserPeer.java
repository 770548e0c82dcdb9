// Stand-in for the Xamarin.Android runtime's IGCUserPeer: the garbage-collector bridge calls these
// to keep the objects that a managed peer refers to reachable from Java.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object reference);

    void monodroidClearReferences();
}
