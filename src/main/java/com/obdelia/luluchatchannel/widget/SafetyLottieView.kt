/*
 * Extends LottieAnimationView so that its setAnimation overloads parse animations on an IO thread
 * through RxJava and apply the result on the main thread. Each overload builds an Observable that
 * opens a stream and parses it synchronously, then passes it to loadAnimation. That method cancels
 * the previous load, unwraps the result, retries once and sets the composition. Failures are only
 * logged. The disposable field holds the one load in flight.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.io.InputStream
import java.util.zip.ZipInputStream

class SafetyLottieView : LottieAnimationView {

    companion object {
        const val TAG = "SafetyLottieView"
        /**
         * Ignores null, and logs instead of throwing if close fails.
         */
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (e: Exception) {
                Log.e("FileUtil", "Empty Catch on safeClose", e)
            }
        }
    }


    private var disposable: Disposable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun loadAnimation(obs: Observable<LottieResult<LottieComposition>>) {
        // Cancels any earlier load, so a slower, older animation cannot replace a newer one.
        this.disposable?.dispose()
        // subscribeOn runs opening, parsing and unwrapping on the IO scheduler, and observeOn
        // moves setComposition to the main thread. retry(1) resubscribes once, redoing the open
        // and parse from scratch; a second failure reaches ErrorLogger.
        this.disposable = obs.subscribeOn(Schedulers.io())
            .map(ResultUnwrapper)
            .observeOn(AndroidSchedulers.mainThread())
            .retry(1)
            .subscribe(
                object : Consumer<LottieComposition> {
                    override fun accept(t: LottieComposition) {// onNext
                        setComposition(t)
                        Log.i(TAG, "Load Animation Success!")
                    }
                },
                ErrorLogger,
                EmptyAction,
                DisposableLogger
            )
    }


    /**
     * Names ending in ".zip", in any case, are read as zip archives; others are read as JSON. The
     * cache key is "key_asset_" plus the name.
     */
    override fun setAnimation(assetName: String) {
        val obs: Observable<LottieResult<LottieComposition>> =
            Observable.just(assetName).map(object : Function<String, LottieResult<LottieComposition>> {
                override fun apply(it: String): LottieResult<LottieComposition> {
                    Log.i(TAG, "Load Animation Begin! " + assetName)
                    var inputStream: InputStream = context.assets.open(assetName)
                    if (assetName.endsWith(".zip", true)) {
                        inputStream = ZipInputStream(inputStream)
                    }
                    val ret = if (inputStream is ZipInputStream)
                        LottieCompositionFactory.fromZipStreamSync(inputStream, "key_asset_" + assetName)
                    else
                        LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_asset_" + assetName)
                    closeQuietly(inputStream)
                    return ret
                }
            })
        loadAnimation(obs)
    }

    /**
     * Raw resources are always parsed as JSON, keyed by "key_raw_" plus the resource id.
     */
    override fun setAnimation(@RawRes rawRes: Int) {
        val obs =
            Observable.just(rawRes).map(object : Function<Int, LottieResult<LottieComposition>> {
                override fun apply(it: Int): LottieResult<LottieComposition> {
                    val ins: InputStream = this@SafetyLottieView.context.resources.openRawResource(rawRes)
                    val ret = LottieCompositionFactory.fromJsonInputStreamSync(ins, "key_raw_$rawRes")
                    closeQuietly(ins)
                    return ret
                }
            })
        loadAnimation(obs)
    }
}
