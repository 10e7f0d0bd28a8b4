/*
 * Registers four GET routes that serve sub-department data for one terminal: a count, a paged
 * list, a code list and a single element by id. Each handler first runs checkApiKey, then reads
 * its path parameters, answering 400 with a text message if one is null. It passes them to the
 * matching SubDepartments call and sends back that call's result as the response.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.SubDepartments
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.subDepartmentRoutes() {
    get("/subdepartmentscount/{terminal}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val result = SubDepartments.getCount(terminal)
        call.respond(result)
    }

    get("/subdepartments/{terminal}/page/{page}/pagesize/{pagesize}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val page = call.parameters["page"]
        if (page == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val pagesize = call.parameters["pagesize"]
        if (pagesize == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        // Page and pagesize arrive as strings; Integer.parseInt throws NumberFormatException for
        // text such as "two", so only decimal integers reach getList.
        val result = SubDepartments.getList(terminal,Integer.parseInt(page), Integer.parseInt(pagesize))
        call.respond(result)
    }

    get("/subdepartments/codelist/{terminal}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val result = SubDepartments.getCodeList(terminal)
        call.respond(result)
    }

    get("/subdepartments/{terminal}/{id}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"]
        if (id == null) {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }
        val result = SubDepartments.getElement(terminal,id)
        // A null from getElement means no element for that id and is answered with 204 NoContent.
        if (result != null) call.respond(result)
        else call.respondText("id not found", status = HttpStatusCode.NoContent)
    }
}
