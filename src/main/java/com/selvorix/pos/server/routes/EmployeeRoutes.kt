/*
 * Exposes employees per terminal through two GET endpoints backed by Employees, in the same shape
 * as the discount routes: the full list for a terminal, or one row looked up by terminal and id.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Employee
import com.selvorix.pos.server.data.Employees
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.employeeRoutes() {
    get("/employees/{terminal}") {
        if (!call.checkApiKey()) return@get

        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond<Array<Employee>>(Employees.getList(terminal))
    }
    get("/employees/{terminal}/{id}") {
        // Both handlers stop before reading parameters if checkApiKey returns false, so such calls
        // never reach Employees.
        if (!call.checkApiKey()) return@get

        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        // The elvis run block sends BadRequest and returns from the handler, so id is non-null
        // after this line.
        val id : String = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id",
                status = HttpStatusCode.BadRequest
            )
            return@get
        }
        val row : Employee? = Employees.getElement(terminal, id)
        if (row != null) {
            call.respond<Employee>(row)
        } else {
            call.respondText("id not found",
                status = HttpStatusCode.NoContent
            )
        }
    }

}
