/*
 * Runs the full route-rule sync under SuHelper.syncMutex, suspending until the lock is free.
 */
package com.dorvaza.util

import android.content.Context

import kotlinx.coroutines.sync.withLock

suspend fun syncAllRouteRulesLocked(context: Context): Boolean {
    return SuHelper.syncMutex.withLock {
        SuHelper.syncAllRouteRulesInternal(context)
    }
}
