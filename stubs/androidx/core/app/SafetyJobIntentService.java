// Stand-in for the vendor's SafetyJobIntentService: a plain androidx JobIntentService.
package androidx.core.app;

/**
 * Base of the app's queued work services; all of its behaviour is JobIntentService's.
 */
public abstract class SafetyJobIntentService extends JobIntentService {
}
