/*
 * Public-field pair of Grupo and an Enabled flag kept as a String.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cProductionOrderLineaGrupoProduccion {
    public String Enabled;
    public String Grupo;
}
