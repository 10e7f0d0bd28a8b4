/*
 * Passes its launching intent to the shared payment gateway callback as RESULT_OK and closes at
 * once. If no callback is set, it just finishes.
 */
package com.selvorix.pos.vivawallet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selvorix.base.common.psCommon

class URLResponseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        psCommon.paymentGatewayIntentResultCallback?.onResult(RESULT_OK, intent)
        finish()
    }

}
