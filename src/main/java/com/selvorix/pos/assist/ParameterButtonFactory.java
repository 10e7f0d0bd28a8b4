package com.selvorix.pos.assist;

import com.selvorix.base.common.pCommonClases;

import java.util.ArrayList;

public final class ParameterButtonFactory {

    // Adds the given button to the list and returns a new one preset with code and value
    public static pCommonClases.ParameterButton addParameterButton(ArrayList res, pCommonClases.ParameterButton type, String codigo, String currentValue) {
        res.add(type);
        pCommonClases.ParameterButton tmp = new pCommonClases.ParameterButton();
        tmp.setCodigo(codigo);
        tmp.setCurrentValue(currentValue);

        return tmp;
    }
}
