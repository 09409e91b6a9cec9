/*
 * Shared contract for screens: a network check, messages (optionally closing the screen after one)
 * and a progress indicator.
 */
package app.view;

/**
 * A screen that can check the network, show messages and a progress indicator.
 */
public interface LoadableView {
    boolean checkNetworkState();

    void showMessage(String msg);

    void showMessageAndFinish(String msg);

    void showProgress();

    void hideProgress();
}
