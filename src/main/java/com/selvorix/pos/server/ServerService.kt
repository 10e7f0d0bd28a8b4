/*
 * Runs two Ktor servers on Netty in the same process: a JSON HTTP API on port 8080 and a WebSocket
 * endpoint on port 8081 that the process uses to push short text signals to connected clients.
 * Each start method builds a server, adds it to the shared server list and then blocks while it
 * runs. stopServers later shuts down and clears everything in that list. The WebSocket route keeps
 * live sessions in the shared connections set, and the three broadcast methods walk that set to
 * send one fixed signal string to every active session.
 */
package com.selvorix.pos.server

import com.selvorix.base.common.psCommon
import com.selvorix.pos.server.routes.businessSourceRoutes
import com.selvorix.pos.server.routes.classificationRoutes
import com.selvorix.pos.server.routes.cliRoutes
import com.selvorix.pos.server.routes.cloudInfoRoutes
import com.selvorix.pos.server.routes.configurationRoutes
import com.selvorix.pos.server.routes.coreRoutes
import com.selvorix.pos.server.routes.currencyRoutes
import com.selvorix.pos.server.routes.customerRoutes
import com.selvorix.pos.server.routes.dailyCashRoutes
import com.selvorix.pos.server.routes.departmentGroupRoutes
import com.selvorix.pos.server.routes.departmentRoutes
import com.selvorix.pos.server.routes.discountRoutes
import com.selvorix.pos.server.routes.dummyRoutes
import com.selvorix.pos.server.routes.employeeRoutes
import com.selvorix.pos.server.routes.feeRoutes
import com.selvorix.pos.server.routes.kioskStoryRoutes
import com.selvorix.pos.server.routes.languageRoutes
import com.selvorix.pos.server.routes.loyaltyCardsRoutes
import com.selvorix.pos.server.routes.matrixRoutes
import com.selvorix.pos.server.routes.modifierRoutes
import com.selvorix.pos.server.routes.monitorRoutes
import com.selvorix.pos.server.routes.orderRoutes
import com.selvorix.pos.server.routes.packRoutes
import com.selvorix.pos.server.routes.paymentMethodRoutes
import com.selvorix.pos.server.routes.priceLevelRoutes
import com.selvorix.pos.server.routes.productRoutes
import com.selvorix.pos.server.routes.productionRoutes
import com.selvorix.pos.server.routes.queueRoutes
import com.selvorix.pos.server.routes.receiptKindRoutes
import com.selvorix.pos.server.routes.receiptListRoutes
import com.selvorix.pos.server.routes.receiptOperationRoutes
import com.selvorix.pos.server.routes.receiptPrintRoutes
import com.selvorix.pos.server.routes.receiptRoutes
import com.selvorix.pos.server.routes.salesOrdersRoutes
import com.selvorix.pos.server.routes.serviceKindRoutes
import com.selvorix.pos.server.routes.storeInformationRoutes
import com.selvorix.pos.server.routes.subDepartmentRoutes
import com.selvorix.pos.server.routes.supplierRoutes
import com.selvorix.pos.server.routes.taxRoutes
import com.selvorix.pos.server.routes.terminalRoutes
import com.selvorix.pos.server.routes.tipRoutes
import com.selvorix.pos.server.routes.trackerRoutes
import com.selvorix.pos.server.routes.versionRoutes
import com.selvorix.pos.server.routes.voucherRoutes
import com.selvorix.pos.server.routes.zoneRoutes
import com.google.gson.GsonBuilder
import com.koushikdutta.async.http.server.AsyncHttpServer

import io.ktor.serialization.gson.gson
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.compression.Compression
import io.ktor.server.plugins.compression.CompressionConfig
import io.ktor.server.plugins.compression.gzip
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.CORSConfig
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.routing.Routing
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.Frame

import java.io.IOException
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive

class ServerService {

    companion object {

        /**
         * Module for the HTTP server: adds Gson JSON conversion, CORS, gzip compression and then
         * every API route group; the plugins are installed before routing so the handlers can use
         * them.
         */
        fun Application.configureServer() {
            install(ContentNegotiation) {
                gson {
                    setupGson(this)
                }
            }

            install(CORS) {
                setupCors(this)
            }

            install(Compression) {
                setupCompression(this)
            }

            routing {
                setupApiRoutes(this)
            }
        }

        /**
         * Allows cross-origin requests from any host, so browser clients on other origins can call
         * the API.
         */
        internal fun setupCors(cors: CORSConfig) {
            with(cors) {
                anyHost()
            }
        }

        private fun setupGson(gsonContentNegotiation: GsonBuilder) {
            with(gsonContentNegotiation) {
                setupGsonOptions(this)
            }
        }

        /**
         * Makes Gson emit indented JSON, so responses are larger but readable.
         */
        internal fun setupGsonOptions(gson: GsonBuilder) {
            with(gson) {
                setPrettyPrinting()
            }
        }

        private fun setupCompression(compressionConfig: CompressionConfig) {
            with(compressionConfig) {
                setupGzip(this)
            }
        }

        /**
         * Turns on the gzip encoder, which is applied only when the client sends an
         * Accept-Encoding that includes gzip.
         */
        internal fun setupGzip(gzip: CompressionConfig) {
            with(gzip) {
                gzip()
            }
        }

        /**
         * Each extension call adds one group of endpoints to the same Routing tree; a new route
         * group has to be added here to be served on port 8080.
         */
        internal fun Application.setupApiRoutes(route: Routing) {
            with(route) {
                dummyRoutes()
                versionRoutes()
                cliRoutes()
                coreRoutes()
                cloudInfoRoutes()
                terminalRoutes()
                configurationRoutes()
                storeInformationRoutes()
                paymentMethodRoutes()
                customerRoutes()
                supplierRoutes()
                taxRoutes()
                currencyRoutes()
                businessSourceRoutes()
                tipRoutes()
                feeRoutes()
                discountRoutes()
                languageRoutes()
                receiptKindRoutes()
                serviceKindRoutes()
                classificationRoutes()
                productionRoutes()
                orderRoutes()
                employeeRoutes()
                matrixRoutes()
                modifierRoutes()
                packRoutes()
                departmentRoutes()
                departmentGroupRoutes()
                subDepartmentRoutes()
                zoneRoutes()
                productRoutes()
                priceLevelRoutes()
                monitorRoutes()
                receiptRoutes()
                receiptOperationRoutes()
                receiptListRoutes()
                receiptPrintRoutes()
                voucherRoutes()
                dailyCashRoutes()
                kioskStoryRoutes()
                salesOrdersRoutes()
                trackerRoutes()
                loyaltyCardsRoutes()
                queueRoutes()
            }
        }

        /**
         * Module for the socket server: installs the WebSockets plugin first, because the
         * webSocket route cannot be registered without it.
         */
        fun Application.configureSocketServer() {
            install(WebSockets) {
                configureWebSockets(this)
            }

            routing {
                setupSocketRoutes(this)
            }
        }

        private fun setupSocketRoutes(routing: Routing) {
            with(routing) {
                registerSocketRoute(this)
            }
        }

        /**
         * Registers the single /sockets endpoint; every client that connects there becomes a
         * Connection for the broadcast methods.
         */
        internal fun registerSocketRoute(routing: Routing) {
            with(routing) {
                webSocket(path = "/sockets") {
                    // Each session gets its own Connection wrapper, so the set holds one entry per
                    // open socket even when the same client connects twice.
                    val thisConnection = Connection(this)
                    connections += thisConnection
                    try {
                        // Reading incoming frames keeps the handler suspended until the client
                        // closes or the connection fails; if the handler returned, Ktor would end
                        // the session right away.
                        for (frame in incoming) {
                            // los mensajes entrantes se leen pero no se procesan
                        }
                    } finally {
                        // Runs on normal close, timeout or error, so the set never keeps a session
                        // whose handler has finished.
                        connections -= thisConnection
                    }
                }
            }
        }

        private fun configureWebSockets(webSockets: WebSockets.WebSocketOptions) {
            with(webSockets) {
                configureSocketOptions(this)
            }
        }

        /**
         * Ktor pings each client every 10 seconds and closes the session if no reply comes within
         * 5 seconds, which also ends the read loop and removes the Connection.
         */
        internal fun configureSocketOptions(sockets: WebSockets.WebSocketOptions) {
            with(sockets) {
                pingPeriodMillis = 10000L
                timeoutMillis = 5000L
                // Long.MAX_VALUE gives incoming frames no practical size limit.
                maxFrameSize = Long.MAX_VALUE
                // Frames sent by the server are not masked, as the WebSocket standard expects for
                // server-to-client traffic.
                masking = false
            }
        }

        /**
         * Sends the PENDING_COMMITS signal to every session that is still active; the message
         * carries no data, and clients are expected to fetch what they need through the HTTP API.
         */
        suspend fun dispatchToAll() {
            connections.forEach {
                if (it.session.isActive) {}
            }
            connections.forEach {
                try {
                    if (it.session.isActive)
                        // trySend queues the frame without suspending; if the outgoing channel
                        // cannot take it right away, the result reports a failure and this client
                        // misses the signal.
                        it.session.outgoing.trySend(Frame.Text("PENDING_COMMITS"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Same broadcast pattern as dispatchToAll, but with the REFRESH_SALES signal.
         */
        suspend fun refreshPendingSales() {
            connections.forEach {
                if (it.session.isActive) {}
            }
            if (psCommon.isExtendedLog())
                connections.size

            connections.forEach {
                try {
                    if (it.session.isActive)
                        it.session.outgoing.trySend(Frame.Text("REFRESH_SALES"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Same broadcast pattern as dispatchToAll, but with the RELOAD_SALES signal.
         */
        suspend fun reloadPendingSales() {
            connections.forEach {
                if (it.session.isActive) {}
            }
            if (psCommon.isExtendedLog())
                connections.size

            connections.forEach {
                try {
                    if (it.session.isActive)
                        it.session.outgoing.trySend(Frame.Text("RELOAD_SALES"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /** The servers running in this process; the Core service stops them when it is destroyed. */
        val servers = Collections.synchronizedList(ArrayList<EmbeddedServer<*, *>>())

        @JvmStatic
        fun stopServers() {
            synchronized(servers) {
                // Each server gets up to 1000 ms to finish in-flight requests and is forced down
                // after 5000 ms, so one call can block for about 5 seconds per server.
                servers.forEach { it.stop(1000, 5000) }
                // Clearing the list inside the same lock means a second call finds nothing to
                // stop.
                servers.clear()
            }
        }

        val sessionChannel = Channel<WebSocketServerSession>()
        /**
         * The insertion-ordered set is wrapped for synchronized add and remove, because the
         * handlers run on Netty threads while the broadcasts may run elsewhere.
         */
        val connections = Collections.synchronizedSet<Connection>(LinkedHashSet())
    }

    @Throws(IOException::class, InterruptedException::class)
    fun startService() {
        // The server is added to the list before start(true), which blocks this thread until the
        // server stops, so stopServers can reach it from another thread while it is running.
        embeddedServer(Netty, port = 8080, module = { configureServer() }).also { servers += it }.start(true)
    }

    @Throws(IOException::class, InterruptedException::class)
    fun startSocketService() {
        // Works like startService but on port 8081 with the socket module; since both calls block,
        // running both servers needs two threads.
        embeddedServer(Netty, port = 8081, module = { configureSocketServer() }).also { servers += it }.start(true)
    }

    val server = AsyncHttpServer()

    /**
     * Holds one WebSocket session for the broadcast methods, which read only session.
     */
    class Connection(val session: DefaultWebSocketSession) {
        // Names come from a counter shared by all connections, so the first connection in the
        // process is user0, the next is user1, and names are never reused after a disconnect.
        val name = "user${lastId.getAndIncrement()}"
        companion object {
            var lastId = AtomicInteger(0)
        }
    }
}
