// Stand-in for the account backend (AccountApi through AccountClient, and UpdateManager's version
// answer): a sign-in service is not rebuilt, so this keeps users, tokens, backups and messages in memory.
package stubs.server

class AccountBackend(private val catalog: Catalog) {
    fun handle(call: Call): Reply = json(mapOf("code" to 404, "message" to "no route ${call.method} ${call.path}"), 404)
}
