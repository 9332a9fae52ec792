package com.galnetra.magic.live.transfer.network

/**
 * A request's answer from the Flutter side, parsed from its JSON.
 */
class TransferResponse<T>(val data: T? = null, val isSuccess: Boolean = false, val message: String? = null)
