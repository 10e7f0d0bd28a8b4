package com.selvorix.pos.commons.persistence.trackers

/**
 * One ts_Trackers row: the change of a record (entity, action, record code) numbered by tracker.
 * Entity and action travel as their three-letter codes; the *Value accessors decode them.
 */
class Tracker {
    var tracker: Int = 0
    var entity: String? = null
    var kind: String? = null
    var code: String? = null
    var extra: String? = null
    var mode: String? = null

    fun getEntityValue(): Entity? = getTrackerEntity(entity)

    fun getKindValue(): Kind? = getTrackerKind(kind)
}
