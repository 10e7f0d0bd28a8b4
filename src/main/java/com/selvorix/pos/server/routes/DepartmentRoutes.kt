/*
 * Serves read-only department data for one terminal over HTTP GET: a count, a page of entries, a
 * code list and a single entry by id. Each handler checks the API key, reads its path parameters,
 * answers BadRequest when one is absent, and passes the values straight to Departments, responding
 * with its result.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Departments
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.departmentRoutes() {

    get("/departmentscount/{terminal}") {
        // Each handler returns at once when checkApiKey is false, before any parameter is read.
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
            ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        call.respond(Departments.getCount(terminal))
    }

    get("/departments/{terminal}/page/{page}/pagesize/{pagesize}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
            ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val page = call.parameters["page"]
            ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val pageSize = call.parameters["pagesize"]
            ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)

        // toInt throws NumberFormatException for non-numeric text, so page and pagesize must be
        // integers.
        call.respond(Departments.getList(terminal, page.toInt(), pageSize.toInt()))
    }

    get("/departments/codelist/{terminal}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
            ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        call.respond(Departments.getCodeList(terminal))
    }

    get("/departments/{terminal}/{id}") {
        // Ktor ranks the constant codelist segment above {terminal}, so /departments/codelist/X
        // reaches the handler above, not this one.
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
            ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val id = call.parameters["id"]
            ?: return@get call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)

        // A null result answers 204 NoContent rather than 404.
        val element = Departments.getElement(terminal, id)
            ?: return@get call.respondText("id not found", status = HttpStatusCode.NoContent)

        call.respond(element)
    }
}
