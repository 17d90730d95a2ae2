// Stand-in for the account backend (AccountApi through AccountClient, and UpdateManager's version
// answer): a sign-in service is not rebuilt, so this keeps users, tokens, backups and messages in
// memory. Replies are {code (200 = ok), message, data}. The quota routes of AccountApi live on the
// quota host, which gets no stand-in, so they are not served here.
package stubs.server

import com.google.gson.JsonObject
import java.util.UUID

class AccountBackend(private val catalog: Catalog) {
    private class User(val id: String, val username: String, val email: String, val password: String)
    private class Backup(val id: String, val data: JsonObject, val size: Long, val timestamp: Long)

    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, User>()
    private val backups = mutableMapOf<String, MutableList<Backup>>()
    private val messages = mutableListOf<MutableMap<String, Any?>>()
    private val reports = mutableListOf<Pair<String, JsonObject>>()

    fun handle(call: Call): Reply {
        val route = "${call.method} ${call.path.trimEnd('/')}"
        when (route) {
            "POST /api/auth/register" -> return register(body(call))
            "POST /api/auth/login" -> return login(body(call))
            "GET /api/announcements/latest" -> return catalog.announcements.maxByOrNull { it["createdAt"].asLong }
                ?.let { ok(it) } ?: result(404, "no announcement")
            "GET /api/announcements" -> return ok(catalog.announcements.sortedByDescending { it["createdAt"].asLong })
            "GET /api/app/version" -> return ok(catalog.latestVersion)
        }
        val user = call.token?.let { tokens[it] } ?: return result(401, "未登录或登录已过期")
        val inbox = messages.filter { it["toUserId"] == user.id }
        return when {
            route == "POST /api/auth/logout" -> { tokens.remove(call.token); result(200, "已退出登录") }
            route == "GET /api/user/profile" -> ok(info(user))
            route == "POST /api/sync/backup" -> {
                val backup = Backup(UUID.randomUUID().toString(), body(call), call.body.toByteArray().size.toLong(), System.currentTimeMillis())
                backups.getOrPut(user.id) { mutableListOf() }.add(backup)
                ok(mapOf("backupId" to backup.id, "timestamp" to backup.timestamp, "size" to backup.size))
            }
            route == "GET /api/sync/restore" -> backups[user.id]?.lastOrNull()?.let { ok(it.data) } ?: result(404, "没有备份")
            route == "GET /api/sync/status" -> backups[user.id].orEmpty().let { list ->
                ok(mapOf("lastBackup" to list.lastOrNull()?.timestamp, "backupCount" to list.size, "totalSize" to list.sumOf { it.size }))
            }
            route == "POST /api/stats" || route == "POST /api/heartbeat" -> { reports.add(user.id to body(call)); result(200, "ok") }
            route == "GET /api/messages" -> ok(mapOf(
                "inbox" to inbox, "outbox" to messages.filter { it["fromUserId"] == user.id }, "unreadCount" to inbox.count { it["isRead"] == 0 }
            ))
            route == "POST /api/messages" -> {
                val content = body(call)["content"]?.asString.orEmpty().trim()
                if (content.isEmpty()) result(400, "消息内容不能为空")
                else ok(message(user.id, user.username, ADMIN_ID, ADMIN_NAME, content, 0))
            }
            route == "GET /api/messages/unread-count" -> ok(inbox.count { it["isRead"] == 0 })
            route.matches(Regex("POST /api/messages/\\d+/read")) -> {
                val id = call.path.split('/')[3].toLong()
                inbox.find { it["id"] == id }?.let { it["isRead"] = 1; result(200, "已读") } ?: result(404, "没有这条消息")
            }
            else -> json(mapOf("code" to 404, "message" to "no route $route"), 404)
        }
    }

    private fun register(request: JsonObject): Reply {
        val username = request["username"]?.asString.orEmpty().trim()
        val password = request["password"]?.asString.orEmpty()
        if (username.isEmpty() || password.isEmpty()) return result(400, "用户名和密码不能为空")
        if (username in users) return result(409, "用户名已存在")
        val user = User((users.size + 1).toString(), username, request["email"]?.asString.orEmpty(), password)
        users[username] = user
        message(ADMIN_ID, ADMIN_NAME, user.id, user.username, catalog.welcomeMessage, 1)
        return signIn(user)
    }

    private fun login(request: JsonObject): Reply {
        val user = users[request["username"]?.asString.orEmpty().trim()]
        if (user == null || user.password != request["password"]?.asString) return result(401, "用户名或密码错误")
        return signIn(user)
    }

    private fun signIn(user: User): Reply {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return ok(mapOf("token" to token, "user" to info(user)))
    }

    private fun message(fromId: String, fromName: String, toId: String, toName: String, content: String, fromAdmin: Int) =
        mutableMapOf<String, Any?>(
            "id" to messages.size + 1L, "fromUserId" to fromId, "fromUsername" to fromName, "toUserId" to toId,
            "toUsername" to toName, "content" to content, "createdAt" to System.currentTimeMillis(), "isRead" to 0, "isFromAdmin" to fromAdmin
        ).also { messages.add(it) }

    private fun info(user: User) = mapOf("id" to user.id, "username" to user.username, "email" to user.email)

    private fun body(call: Call): JsonObject = gson.fromJson(call.body.ifBlank { "{}" }, JsonObject::class.java)

    private fun ok(data: Any?) = json(mapOf("code" to 200, "message" to "ok", "data" to data))

    private fun result(code: Int, message: String) = json(mapOf("code" to code, "message" to message))

    private companion object {
        const val ADMIN_ID = "0"
        const val ADMIN_NAME = "管理员"
    }
}
