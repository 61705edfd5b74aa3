/*
 * Receives each change of view state.
 */
package app.reader;

public interface ViewStateListener {
	public abstract void onStateChanged(ViewState state);
}
