/*
 * Callbacks for showing the act list, an auth code and the result of adding an act, on top of
 * LoadableView's progress and messages.
 */
package app.view;

import com.zalbera.model.http.result.ActResult;

import java.util.List;

public interface ActivityView extends LoadableView {
    void showActList(List<ActResult> acts);

    void showAuthCode(String authCode);

    void onActAdded();
}
