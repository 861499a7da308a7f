// Stand-in for the game's server (not part of this project): a JDK HttpServer on localhost serving
// the withdraw page from stubs/withdraw_page.json, keeping the balance, the picked task and the
// withdrawal records in memory. Replies use the app's envelope {code, msg, data}; code 0 is success.
package com.common.withdrawpage.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Routes every request path through handle from one context registered at construction, and closes
 * each exchange afterwards even when handling throws. start must run before the app calls in, and
 * port 0 lets the system pick a free port that baseUrl then reads. Submitted withdrawals change
 * the shared page balance and records in place, so later page and records replies reflect them.
 */
class StandInGameServer(private val dataDir: File = File("stubs"), port: Int = 0) {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val page: JsonObject = JsonParser.parseString(File(dataDir, "withdraw_page.json").readText()).asJsonObject
    val records = JsonArray()
    var selectedTaskId: String? = null
        private set

    /** Base URL to give the app's ApiClient.baseUrl. */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        when (exchange.requestURI.path) {
            "/withdraw/page" -> reply(exchange, 0, "ok", page)
            "/withdraw/records" -> reply(exchange, 0, "ok", records)
            "/withdraw/task" -> {
                selectedTaskId = body(exchange).get("withdrawId")?.takeUnless { it.isJsonNull }?.asString
                reply(exchange, 0, "ok", JsonObject())
            }
            "/withdraw/submit" -> submit(exchange, body(exchange))
            else -> {
                val file = File(dataDir, exchange.requestURI.path.substringAfterLast('/'))
                if (file.isFile) send(exchange, 200, file.readBytes()) else send(exchange, 404, ByteArray(0))
            }
        }
    }

    /** Takes the amount off the balance and records it with tx_status and txType; refuses more than the balance. */
    private fun submit(exchange: HttpExchange, body: JsonObject) {
        val info = body.getAsJsonObject("info")
        val amount = BigDecimal(info.get("money").asString)
        val balance = BigDecimal(page.get("money").asString)
        if (amount > balance) {
            reply(exchange, 1001, "余额不足", null)
            return
        }
        page.addProperty("money", balance.subtract(amount).setScale(2).toPlainString())
        val record = JsonObject().apply {
            addProperty("money", amount.toPlainString())
            addProperty("time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            addProperty("status", "审核中")
            addProperty("tx_status", body.get("tx_status").asInt)
            addProperty("txType", info.get("txType").asInt)
        }
        records.add(record)
        reply(exchange, 0, "ok", record)
    }

    private fun body(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject

    private fun reply(exchange: HttpExchange, code: Int, msg: String, data: JsonElement?) {
        val envelope = JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", msg)
            add("data", data)
        }
        send(exchange, 200, gson.toJson(envelope).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
