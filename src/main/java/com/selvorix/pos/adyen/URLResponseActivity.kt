/*
 * Hands the intent that started this activity to psCommon's payment gateway result callback,
 * reporting RESULT_OK, then finishes at once.
 */
package com.selvorix.pos.adyen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selvorix.base.common.psCommon

class URLResponseActivity  : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (psCommon.paymentGatewayIntentResultCallback != null)
            psCommon.paymentGatewayIntentResultCallback!!.onResult(RESULT_OK, intent)
        finish()
    }
}
