/*
 * Handles the confirmation of production mode. OK turns programming mode off, records a
 * configuration edit in the trackers and restarts the app through the cMain application object.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cMain;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class ProductionModeAnswer implements pQuestion.OnDialogResult {
    public final ProgrammingModeQuestion outer;

    public ProductionModeAnswer(ProgrammingModeQuestion outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            fpConfigData.setProgrammingMode(false);
            Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
            ((cMain) outer.context.getApplicationContext()).RestartApp(outer.activity);
        } else
            aCloud.askProductionOrProgrammingMode(outer.context, outer.activity);
    }
}
