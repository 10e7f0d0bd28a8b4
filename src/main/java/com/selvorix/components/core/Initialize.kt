/*
 * Constructing this stores the context in CommonVariables.mainContext, which GenericPersistence
 * reads on first use.
 */
package com.selvorix.components.core

import android.content.Context

class Initialize(context: Context) {
    init {
        CommonVariables.mainContext = context
    }
}
