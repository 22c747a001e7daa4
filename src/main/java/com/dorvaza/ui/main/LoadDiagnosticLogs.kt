/*
 * Returns SuHelper's diagnostic log text, using the view model's Application as context.
 */
package com.dorvaza.ui.main

import android.app.Application

import com.dorvaza.util.SuHelper

internal suspend fun loadDiagnosticLogs(viewModel: MainScreenViewModel): String =
    SuHelper.getDiagnosticLogs(viewModel.getApplication<Application>())
