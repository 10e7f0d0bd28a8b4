/*
 * Public-field record of Integer identifiers and counters plus a TurnCode string; unset fields
 * stay null.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cTurnoData {
    public Integer IdTurnEmitter;
    public String TurnCode;
    public Integer IdTurnEmitterDepartment;
    public Integer IdDepartment;
    public Integer TurnDispatched;
    public Integer TurnNumber;
}
