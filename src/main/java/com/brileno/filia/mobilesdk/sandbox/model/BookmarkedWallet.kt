package com.brileno.filia.mobilesdk.sandbox.model

/**
 * Bookmarked wallet ID.
 *
 * @property pagingCursor The paging cursor for pagination purposes.
 * @property bookmarkName The name for this wallet bookmark.
 * @property bookmarkId The bookmarked wallet ID.
 * @property createdAt The creation time of the bookmarked wallet.
 * @property updatedAt The last updated time of the bookmarked wallet.
 * @property customerId The customer ID of the bookmarked wallet.
 */
data class BookmarkedWallet(
    val pagingCursor: Int,
    val bookmarkName: String,
    val bookmarkId: String,
    val createdAt: String,
    val updatedAt: String,
    val customerId: String
)
