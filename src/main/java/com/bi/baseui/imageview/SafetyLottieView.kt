/*
 * Loads Lottie animations from assets or raw resources on an IO thread instead of the caller's
 * thread, then applies the composition on the main thread. Both setAnimation overrides build an
 * Observable that parses synchronously and hand it to subscribeComposition. That method cancels
 * any load still in flight, so only the most recent request reaches setComposition. Parse failures
 * surface as exceptions and get one retry. After that they are only logged, and the current
 * composition stays in place.
 */
package com.bi.baseui.imageview

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.RawRes
import app.core.naming.BitmapFileWriter
import app.log.Logger
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.util.zip.ZipInputStream

class SafetyLottieView : LottieAnimationView {

    /**
     * Holds the in-flight load; it is replaced on every setAnimation call.
     */
    private var disposable: Disposable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    private fun subscribeComposition(observable: Observable<LottieResult<LottieComposition>>) {
        // Disposing first keeps an older, slower load from overwriting a newer animation.
        disposable?.dispose()
        // retry(1) resubscribes the whole chain, so a failed load is read and parsed once more on
        // the IO scheduler before the error reaches LoadFailureLogger.
        disposable = observable.subscribeOn(Schedulers.io())
                .map(ResultUnwrapper)
                .observeOn(AndroidSchedulers.mainThread())
                .retry(1)
                .subscribe(Consumer {
                    setComposition(it)
                    Logger.info(TAG, "Load Animation Success!")
                },
                        LoadFailureLogger, Action {}, DisposableLogger)
    }

    override fun setAnimation(assetName: String) {
        val observable = Observable
                .just(assetName)
                .map(object : Function<String, LottieResult<LottieComposition>> {
                    override fun apply(it: String): LottieResult<LottieComposition> {
                        Logger.info(TAG, "Load Animation Begin! " + assetName)
                        var inputStream: InputStream = context.assets.open(assetName)
                        // The extension check ignores case, so "anim.ZIP" is also read through
                        // ZipInputStream and parsed as a zip archive; any other name is parsed as
                        // JSON.
                        if (assetName.endsWith(".zip", ignoreCase = true)) {
                            inputStream = ZipInputStream(inputStream)
                        }
                        // Cache keys are prefixed by source, so an asset and a raw resource never
                        // share a cache entry.
                        val result = if (inputStream is ZipInputStream) LottieCompositionFactory.fromZipStreamSync(inputStream, "key_asset_" + assetName) else LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_asset_" + assetName)
                        BitmapFileWriter.closeQuietly(inputStream)
                        return result
                    }
                })
        subscribeComposition(observable)
    }

    override fun setAnimation(@RawRes rawRes: Int) {
        val observable = Observable
                .just(rawRes)
                .map(object : Function<Int, LottieResult<LottieComposition>> {
                    override fun apply(it: Int): LottieResult<LottieComposition> {
                        val inputStream = context.resources.openRawResource(rawRes)
                        val result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_raw_" + rawRes)
                        BitmapFileWriter.closeQuietly(inputStream)
                        return result
                    }
                })
        subscribeComposition(observable)
    }

    private object ResultUnwrapper : Function<LottieResult<LottieComposition>, LottieComposition> {
        override fun apply(it: LottieResult<LottieComposition>): LottieComposition {
            // Rethrowing turns a failed LottieResult into an Rx error, which triggers the retry
            // and then the failure logger.
            if (it.exception != null) {
                throw it.exception!!
            }
            return it.value!!
        }
    }

    private object LoadFailureLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger.error(TAG, "Load Animation Failed!", e)
        }
    }
    private object DisposableLogger : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            Logger.info(TAG, "Load Animation Disposable! " + disposable)
        }
    }

    companion object {
        const val TAG = "SafetyLottieView"
    }
}
