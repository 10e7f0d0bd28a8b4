/*
 * Names the Gson type KitchenOrder, so the by-reference request can parse its "data" object.
 */
package com.selvorix.pos.exporters.kds.v2.restful;

import com.selvorix.pos.exporters.kds.v2.structs.KitchenOrder;
import com.google.gson.reflect.TypeToken;

public final class KitchenOrderByReferenceTypeToken extends TypeToken<KitchenOrder>{}
