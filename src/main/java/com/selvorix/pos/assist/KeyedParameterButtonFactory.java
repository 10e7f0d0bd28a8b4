package com.selvorix.pos.assist;

import com.selvorix.base.common.pCommonClases;

import java.util.ArrayList;

public final class KeyedParameterButtonFactory {

    // Adds the given button to the list and returns a new one preset with code, value and key
    public static pCommonClases.ParameterButton addKeyedParameterButton(ArrayList res, pCommonClases.ParameterButton type, String codigo, String currentValue, String accessKey) {
        res.add(type);
        pCommonClases.ParameterButton tmp = new pCommonClases.ParameterButton();
        tmp.setCodigo(codigo);
        tmp.setCurrentValue(currentValue);
        tmp.setClave(accessKey);

        return tmp;
    }
}
