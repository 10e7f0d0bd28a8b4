/*
 * Pairs a RequestStatus with an optional Parcelable response, which may be null.
 */
package cl.calnovia.pagoappsdk.domain.wrapper

import android.os.Parcelable

class BundleWraper(val status: RequestStatus, val response: Parcelable?) {
}
