/*
 * Runs a handler's action on click, then the given follow-up listener.
 */
package parsed;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    private final ParsedResult handler;
    private final int actionId;
    private final View.OnClickListener after;

    public ActionClickListener(ParsedResult handler, int actionId, View.OnClickListener after) {
        this.handler = handler;
        this.actionId = actionId;
        this.after = after;
    }

    @Override
    public void onClick(View view) {
        // The action runs before the follow-up. If performAction throws, the follow-up is skipped,
        // and a null follow-up throws only after the action has already run.
        handler.performAction(actionId);
        after.onClick(view);
    }
}
