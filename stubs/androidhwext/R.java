// Stand-in for the vendor framework's resource ids (androidhwext.R): a plain phone defines none of its theme attributes.
package androidhwext;

/**
 * Resource ids of the vendor framework. The app looks attributes up by name; a plain phone has
 * none of them, so every lookup finds no field.
 */
public final class R {
    private R() {
    }

    /**
     * Theme attributes.
     */
    public static final class attr {
        private attr() {
        }
    }
}
