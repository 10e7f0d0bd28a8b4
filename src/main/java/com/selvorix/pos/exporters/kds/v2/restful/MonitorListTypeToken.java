/*
 * Names the Gson type ArrayList of Monitor, so the per-store monitor request can read its "data"
 * array into it.
 */
package com.selvorix.pos.exporters.kds.v2.restful;

import com.selvorix.pos.exporters.kds.v2.structs.Monitor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class MonitorListTypeToken extends TypeToken<ArrayList<Monitor>>{}
