package app.filecache

//进度回调
interface ProgressListener2 {
    //progress 0-100
    fun onProgress(progress: Double)
}
