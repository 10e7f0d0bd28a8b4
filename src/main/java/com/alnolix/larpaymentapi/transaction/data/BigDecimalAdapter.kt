/*
 * Stores BigDecimal in JSON as a string, keeping its exact digits; a null value is written as the
 * text "null" and read back as null.
 */
package com.alnolix.larpaymentapi.transaction.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.math.BigDecimal

class BigDecimalAdapter : TypeAdapter<BigDecimal?>() {
    override fun write(writer: JsonWriter?, value: BigDecimal?) {
        writer ?: return
        writer.value(value.toString())
    }

    override fun read(reader: JsonReader?): BigDecimal? =
        reader?.nextString()
            .takeIf{ it != "null" }
            ?.let { BigDecimal(it) }
}
