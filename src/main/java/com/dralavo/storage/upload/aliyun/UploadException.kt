package com.dralavo.storage.upload.aliyun

/** 办理上传文件的时候出错 ~ */
class UploadException(msg: String) : Exception(msg)
