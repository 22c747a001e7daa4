/*
 * Asks SuHelper to sync all route rules and returns its success flag.
 */
package com.dorvaza.ui.main

import android.app.Application

import com.dorvaza.util.SuHelper

internal suspend fun syncRouteRules(context: Application): Boolean =
    SuHelper.syncAllRouteRules(context)
