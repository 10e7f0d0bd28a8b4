/*
 * Plain data holder with only public fields; Departments nests an array of cEmitterDepartment
 * records.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cEmitter {
    public String CreatedAt;
    public Integer IdTurnEmitter;
    public String UpdatedAt;
    public String NameEmitter;
    public String Code;
    public Integer IdEmitterType;
    public cEmitterDepartment [] Departments;
}
