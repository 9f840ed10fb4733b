/*
 * Creates MainViewModel with the Application it needs; a ViewModelProvider uses this factory to
 * build it. Any other requested class throws IllegalArgumentException.
 */
package com.quanerex.vpn.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MainViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also passes a request for a supertype of MainViewModel, such as ViewModel itself.
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
            return MainViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
