package com.selvorix.pos.exporters.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

/**
 * Last known position of the device for the payment exporters. Fine permission tries GPS and then
 * network; coarse permission uses network only; without either permission there is no position.
 */
class pLocation {
    companion object {
        /**
         * Reads cached fixes only and requests no new one, so the result can be stale, or null
         * even when permission is granted.
         */
        fun getLocation(context: Context): Location? {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Fine permission is tested first because it also covers the network provider. Each
            // getLastKnownLocation call needs a matching permission or it throws
            // SecurityException.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            return null
        }
    }
}
