// Stand-in for the other system's application shell (HarmonyApplication): a plain android.app.Application.
package ohos.abilityshell;

import android.app.Application;

/**
 * The application base class; a plain Application.
 */
public class HarmonyApplication extends Application {
}
