package com.bi.musicstore.music

/**
 * 结果数据
 */
class PostData {

}
