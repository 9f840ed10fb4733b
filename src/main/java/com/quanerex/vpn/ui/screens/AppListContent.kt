/*
 * Shows the filtered package list as a scrolling column with one ItemContent row per package; the
 * caller supplies the scroll state, the list and the scaffold padding.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quanerex.vpn.viewmodel.AppListViewModel
import com.quanerex.vpn.viewmodel.Package

@Composable
fun AppListContent(
    lazyListState: LazyListState,
    paddingValues: PaddingValues,
    viewModel: AppListViewModel,
    filteredList: State<List<Package>>
) {
    // The bottom padding is the scaffold's bottom inset plus 16dp, so a 56dp inset gives 72dp. The
    // content lambda is remembered per viewModel, and it reads the list when it runs.
    LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = lazyListState,
                            contentPadding = PaddingValues(
                                start = 8.dp,
                                top = 16.dp,
                                end = 8.dp,
                                bottom = paddingValues.calculateBottomPadding() + 16.dp
                            ),
                            verticalArrangement = Arrangement.spacedBy(4.dp), content = remember(viewModel) {
                                {
                                    val list = filteredList.value
                                    // Rows are keyed by packageName, so duplicate names in one
                                    // list would break the keys. Each row also gets the whole list
                                    // and the list scope.
                                    items(list, key = { it.packageName }) { item ->
                                        ItemContent(list, viewModel, this, item)
                                    }
                                }
                            })
}
