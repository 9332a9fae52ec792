package com.galnetra.magic.live.transfer

/**
 * What a request thread waits on until Flutter's answer is put into result.
 */
class ThreadLock(var result: String)
