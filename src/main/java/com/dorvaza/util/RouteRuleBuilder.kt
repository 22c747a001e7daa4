package com.dorvaza.util

import com.dorvaza.data.RuleTarget

/** Rule keys and the kernel commands that route each target's uid through its channel. */
object RouteRuleBuilder {
    /** Priority of every rule this app sets, so the previous ones can be removed together. */
    const val RULE_PRIORITY = 12000

    /** The bare package name for user 0, "package@user" for a secondary user. */
    fun ruleKey(pkg: String, userId: Int): String = if (userId == 0) pkg else "$pkg@$userId"

    /**
     * Removes the rules set before, then adds one uid rule per target that looks up the table of
     * its channel's interface. channels maps rule key to channel id.
     */
    fun buildCommands(targets: List<RuleTarget>, channels: Map<String, String>): List<String> =
        listOf("while ip rule del priority $RULE_PRIORITY 2>/dev/null; do :; done") +
            targets.map { "ip rule add uidrange ${it.uid}-${it.uid} lookup ${channels[it.key]} priority $RULE_PRIORITY" }
}
