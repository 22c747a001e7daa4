/*
 * Returns SuHelper's diagnostic info for the application context, without any further processing.
 */
package com.dorvaza.ui.main

import android.app.Application

import com.dorvaza.util.DiagnosticInfo
import com.dorvaza.util.SuHelper

internal suspend fun loadDiagnosticInfo(context: Application): DiagnosticInfo =
    SuHelper.getDiagnosticInfo(context)
