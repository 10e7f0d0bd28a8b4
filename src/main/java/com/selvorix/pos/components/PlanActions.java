/*
 * Builds an fpAction whose icon is a drawable resolved through the given plan's resources.
 */
package com.selvorix.pos.components;

import com.selvorix.base.persistence.fpAction;

public final class PlanActions {

    public static fpAction createPlanAction(dPlan plan, int resourceId, String id, String label, Object tag) {
        return fpAction.createAction(id, label, plan.getResources().getDrawable(resourceId), tag);
    }
}
