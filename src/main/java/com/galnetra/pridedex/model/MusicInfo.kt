package com.galnetra.pridedex.model

/** 设备上的一首音乐（MediaStore audio 的一行） */
data class MusicInfo(
    val id: Long,
    val title: String?,
    val artist: String?,
    val album: String?,
    val duration: Long,
    val size: Long,
    val path: String?
)
