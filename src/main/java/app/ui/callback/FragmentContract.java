package app.ui.callback;

/**
 * Declares no members, so implementing it adds no behaviour.
 */
public interface FragmentContract {
}
