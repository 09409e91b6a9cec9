/*
 * Contract for a screen that receives an UpdateResult.
 */
package app.view;

import com.zalbera.model.http.result.UpdateResult;

public interface ResponseView extends LoadableView {
    void onUpdateResult(UpdateResult updateResult);
}
