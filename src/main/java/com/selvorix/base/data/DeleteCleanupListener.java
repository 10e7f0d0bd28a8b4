/*
 * Runs after a delete on a data source to record the deletion and tear down the owning window. It
 * tracks the deleted values under the owner's operation id, then runs the owner's close and
 * cleanup hooks. When a gateway card exists, it disposes each button editor of the given footer
 * and dismisses the card. It then notifies any window close listener with false, and finally
 * destroys the card.
 */
package com.selvorix.base.data;

import android.content.ContentValues;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.persistence.fpEditor;

public class DeleteCleanupListener implements fpGenericDataSource.OnAfterDeleteAction {
    private final fpGenericData owner;
    private final String footerId;

    public DeleteCleanupListener(final fpGenericData owner, final String footerId) {
        this.owner = owner;
        this.footerId = footerId;
    }

    @Override
    public void onAfterDeleteAction(pCursor cursor, ContentValues contentValues) {
        owner.trackDelete(owner.operationID, contentValues);
        owner.beforeClose();
        owner.cleanUpResources();
        if (owner.gatewayCard != null) {
            for (final fpEditor e : owner.getDataFooterById(footerId).EditorCollection) {
                switch (e.getEditorKind()) {
                    case Button:
                        final fpGatewayEditButtonSimple widget = (fpGatewayEditButtonSimple) e.getComponentReference();
                        widget.Dispose();
                        break;
                    default:
                }
            }
            owner.gatewayCard.Dismiss();
        }
        if (owner.onWindowCloseListener != null) {
            owner.onWindowCloseListener.listener(false);
        }
        // Destroying the card is deferred until after the close listener runs. The field is
        // cleared so later null checks on the owner see no card.
        if (owner.gatewayCard != null){
            owner.gatewayCard.Destroy();
            owner.gatewayCard = null;
        }
    }
}
