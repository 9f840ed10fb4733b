/*
 * Loads the installed user apps on the IO dispatcher, marks the ones whose package names are in a
 * stored bypass set, and publishes them through filteredList. toggleBypass flips one package in
 * that set and patches the published row in place. The set is read through the companion's
 * getBypassedPackages, which any Context can call without a view model. The list stays empty until
 * loadPackages has run. A toggle before then still saves the choice but changes no row.
 */
package com.quanerex.vpn.viewmodel

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * The installed apps and which of them bypass the VPN; the choice is kept in preferences, where
 * TProxyService reads it.
 */
class AppListViewModel(private val application: Application) {

    companion object {
        private const val PREFS_NAME = "app_list"
        private const val KEY_BYPASS = "bypass_packages"

        /**
         * Gives an empty set both when nothing was ever saved and when getStringSet returns null.
         */
        fun getBypassedPackages(context: Context): Set<String> {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY_BYPASS, emptySet()) ?: emptySet()
        }
    }

    private val _filteredList = MutableStateFlow<List<Package>>(emptyList())
    // User apps only, without this app itself, sorted by name.
    val filteredList: StateFlow<List<Package>> = _filteredList.asStateFlow()

    suspend fun loadPackages() = withContext(Dispatchers.IO) {
        val bypassed = getBypassedPackages(application)
        val packageManager = application.packageManager
        // A package is kept only when its FLAG_SYSTEM bit is clear and it is not this app. Rows
        // are sorted by lower-cased label, so "mail" comes before "Maps".
        _filteredList.value = packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != application.packageName }
            .map { Package(it.packageName, it.loadLabel(packageManager).toString(), it.packageName in bypassed) }
            .sortedBy { it.label.lowercase() }
    }

    fun toggleBypass(packageName: String) {
        // SharedPreferences forbids changing the set that getStringSet returns, so the edit works
        // on a copy.
        val bypassed = getBypassedPackages(application).toMutableSet()
        // remove returns false when the package was absent, and only then is it added. That makes
        // each call a toggle: {} becomes {maps}, and a second call gives {} again.
        if (!bypassed.remove(packageName)) bypassed.add(packageName)
        // apply writes to disk asynchronously. The in-memory preferences see the new set at once,
        // so the next getBypassedPackages call already reflects it.
        application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY_BYPASS, bypassed).apply()
        // Only the matching row is replaced, so the sort order and every other row stay as they
        // were.
        _filteredList.value = _filteredList.value.map {
            if (it.packageName == packageName) it.copy(isBypassed = packageName in bypassed) else it
        }
    }
}
