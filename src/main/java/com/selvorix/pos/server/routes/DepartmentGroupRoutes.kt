/*
 * Registers the GET endpoints that serve department groups for one terminal: a count, a page, a
 * code list and a single group by id. Each handler first calls checkApiKey and stops if it returns
 * false. It then reads its path parameters and answers 400 with a text message when one is absent.
 * Otherwise it passes the values to DepartmentGroups and sends back whatever that returns.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.DepartmentGroup
import com.selvorix.pos.commons.syncro.structs.DepartmentGroupCode
import com.selvorix.pos.server.data.DepartmentGroups
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.departmentGroupRoutes() {
    get("/departmentgroupscount/{terminal}") {
        // The key check runs before any parameter is read, so a rejected call never reaches
        // DepartmentGroups.
        if (!checkApiKey(call)) return@get
        val idTerminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(DepartmentGroups.getCount(idTerminal))
    }

    get("/departmentgroups/{terminal}/page/{page}/pagesize/{pagesize}") {
        if (!checkApiKey(call)) return@get
        val idTerminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val page = call.parameters["page"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val pageSize = call.parameters["pagesize"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        // Integer.parseInt throws NumberFormatException on non-numeric text such as "two", so such
        // values are not answered with the 400 text above; page and pagesize become getList's page
        // and pageCount.
        call.respond(DepartmentGroups.getList(idTerminal, page = Integer.parseInt(page), pageCount = Integer.parseInt(pageSize)))
    }

    get("/departmentgroups/codelist/{terminal}") {
        if (!checkApiKey(call)) return@get
        val idTerminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(DepartmentGroups.getCodeList(idTerminal))
    }

    get("/departmentgroups/{terminal}/{id}") {
        if (!checkApiKey(call)) return@get
        val idTerminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val p = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }
        // A null result means no group matched this terminal and id, and it is answered with 204
        // rather than 404.
        val x = DepartmentGroups.getElement(idTerminal, p)
        if (x != null)
            call.respond(x)
        else
            call.respondText("id not found", status = HttpStatusCode.NoContent)
    }
}
