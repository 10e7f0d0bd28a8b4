/*
 * Public-field record pairing modifier and value codes with multilanguage names for each.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cProductionOrderLineaGrupoModificador {
    public String CodigoModificador;
    public cGenericMultilanguage[] NombreModificador;
    public cGenericMultilanguage[] NombreValor;
    public String CodigoValor;
}
