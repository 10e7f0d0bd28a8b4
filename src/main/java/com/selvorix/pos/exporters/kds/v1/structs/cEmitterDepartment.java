/*
 * Plain public-field record; Nombre holds cGenericMultilanguage pairs, and CreatedAt, UpdatedAt
 * and Reset are kept as strings.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cEmitterDepartment {
    public String CreatedAt;
    public cGenericMultilanguage[] Nombre;
    public String Codigo;
    public Integer TurnNumber;
    public Integer IdDepartment;
    public String UpdatedAt;
    public String Reset;
    public Integer NumberDepartment;
}
