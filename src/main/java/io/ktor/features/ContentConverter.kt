package io.ktor.features

import io.ktor.serialization.ContentConvertException
import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import java.io.IOException

/**
 * An object that handles objects transformation for receiving and sending.
 */
interface ContentConverter {
    /**
     * Converts an incoming request.
     */
    @Throws(ContentConvertException::class, IOException::class)
    suspend fun convertForReceive(
        context: PipelineContext<Any, ApplicationCall>
    ): Any?

    /**
     * Converts an outgoing response.
     */
    @Throws(IOException::class)
    suspend fun convertForSend(
        context: PipelineContext<Any, ApplicationCall>,
        contentType: ContentType,
        value: Any
    ): Any?
}
