/*
 * Names the Gson type of a list of MonitorKind, so the monitor-kind request can read its "data"
 * array.
 */
package com.selvorix.pos.exporters.kds.v2.restful;

import com.selvorix.pos.exporters.kds.v2.structs.MonitorKind;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class MonitorKindListTypeToken extends TypeToken<List<? extends MonitorKind>>{}
