/*
 * Registers the product HTTP GET endpoints on a Ktor Route. Each handler first passes checkApiKey,
 * then null-checks its path parameters, answering 400 with a text message for any missing one.
 * Most handlers pass the parameters straight to the Products data object and serialize what it
 * returns. The two out-of-stock handlers instead wrap OutOfStock's callback API in
 * suspendCoroutine and copy the callback arguments into a data holder. They then default its null
 * fields and map the operation result to status 200 or 500.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.OutOfStockCheck
import com.selvorix.pos.commons.syncro.structs.OutOfStockProducts
import com.selvorix.pos.commons.syncro.structs.Product
import com.selvorix.pos.commons.syncro.structs.ProductCode
import com.selvorix.pos.commons.syncro.structs.ProductStock
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.OutOfStock
import com.selvorix.pos.server.data.OutOfStock.Companion.OperationResult
import com.selvorix.pos.server.data.Products
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Call inside a routing block so these GETs join the application's routes; their paths are
 * relative to the Route this is called on.
 */
fun Route.productRoutes() {
  get ("/productscount/{terminal}") {
    // Ends the handler whenever checkApiKey returns false; the same guard comes first in every
    // route below, before any parameter is read.
    if(!checkApiKey(call)) return@get
    val terminal = call.parameters["terminal"]
    if(terminal==null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    call.respond<SimpleResult>(Products.getCount(terminal))
  }
  get ("/products/{terminal}/page/{page}/pagesize/{pagesize}") {
    if(!checkApiKey(call)) return@get
    val terminal = call.parameters["terminal"]
    if(terminal==null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    val page = call.parameters["page"]
    if(page==null) {
      call.respondText("Missing or malformed page", status = HttpStatusCode.BadRequest)
      return@get
    }
    val pagesize = call.parameters["pagesize"]
    if(pagesize==null) {
      call.respondText("Missing or malformed pagesize", status = HttpStatusCode.BadRequest)
      return@get
    }
    // page and pagesize are converted with toInt before the lookup, e.g.
    // /products/T1/page/2/pagesize/50 calls getList("T1", 2, 50).
    call.respond<Array<Product>>(Products.getList(terminal, page.toInt(), pagesize.toInt()))
  }
  get ("/product/images/{terminal}/{code}") {
    if(!checkApiKey(call)) return@get
    val terminal = call.parameters["terminal"]
    if(terminal==null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    val code = call.parameters["code"]
    if(code==null) {
      call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest)
      return@get
    }
    call.respond<Product>(Products.getProductImage(terminal,code))
  }
  // The constant segment codelist outranks a parameter segment in Ktor's route matching, so
  // /products/codelist/T1 reaches this handler rather than /products/{terminal}/{id}.
  get ("/products/codelist/{terminal}") {
    if(!checkApiKey(call)) return@get
    val terminal = call.parameters["terminal"]
    if(terminal==null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    call.respond<Array<ProductCode>>(Products.getCodeList(terminal))
  }
  get( "/products/stock/{terminal}/{training}/{id}") {
    if(!checkApiKey(call)) return@get
    val terminal = call.parameters["terminal"]
    if(terminal==null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    val training = call.parameters["training"]
    if(training==null) {
      call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
      return@get
    }
    else {
      // Only the exact strings S and N pass; anything else, including lowercase s, gets 400.
      if ((training != "S") && (training != "N")) {
        call.respondText("Incorrect training value", status = HttpStatusCode.BadRequest)
        return@get
      }
    }
    val id = call.parameters["id"]
    if(id==null) {
      call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
      return@get
    }
    // The stock lookup receives training and id only, although terminal is checked above. A null
    // result is answered with status 204 and the text message.
    val item: ProductStock? = Products.getStock(training, id)
    if (item != null)
      call.respond(item)
    else
      call.respondText("id not found", status = HttpStatusCode.NoContent)
  }
  get ("/products/{terminal}/{id}") {
    if(!checkApiKey(call)) return@get
    val terminal = call.parameters["terminal"]
    if(terminal==null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    val id = call.parameters["id"]
    if(id==null) {
      call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
      return@get
    }
    val item: Product? = Products.getElement(terminal, id)
    if (item != null)
      call.respond(item)
    else
      call.respondText("id not found", status = HttpStatusCode.NoContent)
  }
  get ("/products/outofstock/check/{terminal}/{lastsyncdate}") {
    if(!checkApiKey(call)) return@get
    // terminal is only validated here, not passed on
    val terminal = call.parameters["terminal"]
    if (terminal == null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    val lastSyncDate = call.parameters["lastsyncdate"]
    if (lastSyncDate == null) {
      call.respondText("Missing or malformed lastsyncdate", status = HttpStatusCode.BadRequest)
      return@get
    }
    // Suspends this handler until OutOfStock invokes completed, whose arguments are copied into a
    // ChangedOperationData that becomes result. completed must run exactly once, because resuming
    // the same continuation twice throws IllegalStateException.
    val result = suspendCoroutine<OutOfStock.Companion.ChangedOperationData> { continuation ->
      OutOfStock.isChanged(lastSyncDate, object : OutOfStock.Companion.IChangedOperation {
        override fun completed(operationResult: OperationResult, changed: Boolean?) {
          val element = OutOfStock.Companion.ChangedOperationData()
          element.operationResult = operationResult
          element.changed = changed
          continuation.resume(element)
        }
      })
    }
    // A null changed flag defaults to false, so the !! on the next line cannot fail.
    if (result.changed==null) result.changed = false
    val returnObject = OutOfStockCheck(result.changed!!)
    // On any non-Success outcome the client gets changed=false, e.g. a failed call that reported
    // true yields HTTP 500 with changed=false.
    if (result.operationResult != OperationResult.Success) returnObject.changed = false
    val status = if (result.operationResult == OperationResult.Success) HttpStatusCode.OK else HttpStatusCode.InternalServerError
    // The status is set on the response before respond, so the serialized body goes out with 200
    // or 500.
    call.response.status(status)
    call.respond(returnObject)
  }
  get("/products/outofstock/products/{terminal}/{scope}") {
    if(!checkApiKey(call)) return@get
    // terminal is only validated here, not passed on
    val terminal = call.parameters["terminal"]
    if (terminal == null) {
      call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
      return@get
    }
    val scope = call.parameters["scope"]
    if (scope == null) {
      call.respondText("Missing or malformed scope", status = HttpStatusCode.BadRequest)
      return@get
    }
    // Uses the same callback-to-coroutine bridge as the check route, here carrying the sync date
    // and the POS and kiosk code lists.
    val result = suspendCoroutine<OutOfStock.Companion.ProductsOperationData> { continuation ->
      OutOfStock.getOutOfStockProducts(scope, object : OutOfStock.Companion.IProductsOperation {
        override fun completed(operationResult: OperationResult, lastSyncDate: String?, productsPos: java.util.ArrayList<String>?, productsKiosk: java.util.ArrayList<String>?) {
          val element = OutOfStock.Companion.ProductsOperationData()
          element.operationResult = operationResult
          element.lastSyncDate = lastSyncDate
          element.productsPos = productsPos
          element.productsKiosk = productsKiosk
          continuation.resume(element)
        }
      })
    }
    // Null lists become empty ArrayLists so the !! in the constructor holds; lastSyncDate is
    // passed on unchanged and may be null.
    if (result.productsPos==null) result.productsPos = ArrayList()
    if (result.productsKiosk==null) result.productsKiosk = ArrayList()
    val returnObject = OutOfStockProducts(result.lastSyncDate, result.productsPos!!, result.productsKiosk!!)
    // Unlike the check route, nothing is cleared on failure, so a 500 reply still carries whatever
    // lists and date the callback supplied.
    val status = if (result.operationResult == OperationResult.Success) HttpStatusCode.OK else HttpStatusCode.InternalServerError
    call.response.status(status)
    call.respond(returnObject)
  }
}
