/*
 * Empty class; PreferenceStore keeps one instance in its Companion field.
 */
package sdk.network;

public final class PrefsCompanion {
	public PrefsCompanion() {
	super();
	}
}
