/*
 * Translates tracker records between the short text codes they store and the Entity, Kind and Mode
 * enums. Each parse function maps a known code to its constant and anything else, including null,
 * to an Unknown or Normal default. So none of these functions returns null, despite the nullable
 * return types. The formatting functions go the other way and emit "???" for values without a
 * code, which the parsers read back as Unknown.
 */
package com.selvorix.pos.commons.persistence.trackers

/**
 * Example: "PRD" gives Entity.Product, and getTrackerEntity(Entity.Product) gives "PRD" back.
 * Codes are matched case-sensitively, so "prd" gives Unknown.
 */
fun getTrackerEntity(subProc: String?): Entity? {
    if (subProc == null)
        return Entity.Unknown
    return when (subProc) {
        "PMM" -> Entity.PaymentMethod
        "CRR" -> Entity.Currency
        "CST" -> Entity.Customer
        "SPP" -> Entity.Supplier
        "DSC" -> Entity.Discount
        "EMP" -> Entity.Employee
        "LNG" -> Entity.Language
        "RAT" -> Entity.PriceLevel
        "RPD" -> Entity.PriceLevelProduct
        "ARE" -> Entity.Production
        "TKK" -> Entity.ReceiptKind
        "SRV" -> Entity.ServiceKind
        "IST" -> Entity.StoreInfo
        "TAX" -> Entity.Tax
        "DPM" -> Entity.Department
        "KTO" -> Entity.Order
        "MTX" -> Entity.Matrix
        "MOD" -> Entity.Modifier
        "PCK" -> Entity.Pack
        "PRD" -> Entity.Product
        "ZON" -> Entity.Zone
        "TIP" -> Entity.Tips
        "GRP" -> Entity.Classification
        "CNF" -> Entity.Configuration
        "FEE" -> Entity.Fee
        "STY" -> Entity.KioskStory
        "BSO" -> Entity.BusinessSource
        "SLO" -> Entity.SaleOrder
        "DPG" -> Entity.DepartmentGroup
        "SDP" -> Entity.SubDepartment
        "RTS" -> Entity.PriceLevelByTimeSlot
        "***" -> Entity.FullSync
        else -> Entity.Unknown
    }
}

fun getTrackerKind(subProc: String?): Kind? {
    if (subProc == null)
        return Kind.Unknown
    return when (subProc) {
        "INS" -> Kind.Insert;
        "EDT" -> Kind.Edit;
        "DLT" -> Kind.Delete;
        "RLD" -> Kind.Reload;
        else -> Kind.Unknown
    }
}

/**
 * Derives the mode from the entity alone: Customer, Supplier and KioskStory give "S", and every
 * other entity and null give "N".
 */
fun getTrackerMode(entity: Entity?): String? {
    if ((entity == Entity.Customer) || (entity == Entity.Supplier) || (entity == Entity.KioskStory))
        return "S"
    else
        return "N"
}

fun getTrackerMode(mode: Mode?): String? {
    if (mode == Mode.Silent)
        return "S"
    else
        return "N"
}

/**
 * Only the exact string "S" is Silent; null, "N", lowercase "s" or any other text is Normal.
 */
fun getTrackerMode(mode: String?): Mode? {
    if (mode == "S")
        return Mode.Silent
    else
        return Mode.Normal
}

/**
 * Kind.Unknown and null both format as "???".
 */
fun getTrackerKind(kind: Kind?): String? {
    return when (kind) {
        Kind.Insert -> "INS";
        Kind.Edit -> "EDT";
        Kind.Delete -> "DLT";
        Kind.Reload -> "RLD";
        else -> "???"
    }
}

/**
 * Entity.Unknown and null format as "???". FullSync uses "***", which getTrackerEntity(String)
 * maps back to FullSync.
 */
fun getTrackerEntity(entity: Entity?): String? {
    return when (entity) {
        Entity.PaymentMethod -> "PMM"
        Entity.Currency -> "CRR"
        Entity.Customer -> "CST"
        Entity.Supplier -> "SPP"
        Entity.Discount -> "DSC"
        Entity.Employee -> "EMP"
        Entity.Language -> "LNG"
        Entity.PriceLevel -> "RAT"
        Entity.PriceLevelProduct -> "RPD"
        Entity.Production -> "ARE"
        Entity.ReceiptKind -> "TKK"
        Entity.ServiceKind -> "SRV"
        Entity.StoreInfo -> "IST"
        Entity.Tax -> "TAX"
        Entity.Department -> "DPM"
        Entity.Order -> "KTO"
        Entity.Matrix -> "MTX"
        Entity.Modifier -> "MOD"
        Entity.Pack -> "PCK"
        Entity.Product -> "PRD"
        Entity.Zone -> "ZON"
        Entity.Tips -> "TIP"
        Entity.Classification -> "GRP"
        Entity.Configuration -> "CNF"
        Entity.Fee -> "FEE"
        Entity.KioskStory -> "STY"
        Entity.BusinessSource -> "BSO"
        Entity.SaleOrder -> "SLO"
        Entity.DepartmentGroup -> "DPG"
        Entity.SubDepartment -> "SDP"
        Entity.PriceLevelByTimeSlot -> "RTS"
        Entity.FullSync -> "***"
        else -> "???"
    }
}
