/*
 * Wraps an fpEditChartV2, which is created and given the common properties without event wiring;
 * DoNow forwards straight to the chart.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditChartV2;

public class fpGatewayEditChart extends fpGatewayEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(new fpEditChartV2(getContext()));

        SetCommonProperties();
        ((fpEditChartV2)getComponent()).CreateVisualComponent();

    }
    public void DoNow() {
        ((fpEditChartV2)getComponent()).DoNow();
    }
}
