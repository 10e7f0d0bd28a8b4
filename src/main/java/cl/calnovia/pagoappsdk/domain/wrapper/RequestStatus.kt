/*
 * Lists six request states: not asked, pending, success, error and two kinds of cancellation.
 */
package cl.calnovia.pagoappsdk.domain.wrapper

enum class RequestStatus {
    REQUESTED, REQUEST_OK, REQUEST_ERROR, REQUEST_CANCELLED_WITHOUT_ERROR, NOT_REQUESTED, REQUEST_CANCELLED_WITH_ERROR,
}
