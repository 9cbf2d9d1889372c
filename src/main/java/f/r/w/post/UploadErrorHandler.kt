/*
 * Turns any upload error into a thrown CustomTmpPostResult(-9), so this onErrorReturn handler
 * never supplies a value.
 */
package f.r.w.post

import android.util.Pair
import app.upload.log.UploadResult
import com.dralavo.velrenix.post.bean.CustomTmpPostResult
import io.reactivex.functions.Function

object UploadErrorHandler : Function<Throwable, Pair<Array<UploadResult>, Float>> {
    override fun apply(throwable: Throwable): Pair<Array<UploadResult>, Float>? {
        throw CustomTmpPostResult(-9)
    }
}
