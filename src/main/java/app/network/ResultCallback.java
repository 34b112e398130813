/*
 * Receives a GET's decoded body on success, or a bare failure signal.
 */
package app.network;

public interface ResultCallback {
    void onSuccess(String response);
    void onError();
}
