/*
 * Watches lists of positions and shuts down the owner's ReplaySubject after two empty lists in a
 * row. It clears the subject's replay buffer, disposes the stored subscription, and completes the
 * subject. A non-empty list resets the empty-list tracking.
 */
package app.material.home

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ShowReportObserver : Observer<MutableList<Int>> {

    /**
     * Records whether the previous list was empty. It starts false, so the first empty list only
     * arms the check.
     */
    private var wasEmpty: Boolean = false

    lateinit var owner: MaterialExposureTracker

    override fun onNext(t: MutableList<Int>) {
        if (t.isEmpty()) {
            // 连续两次收到空列表时结束上报
            if (wasEmpty) {
                owner.mPublishSub.cleanupBuffer()
                owner.disposable?.dispose()
                owner.mPublishSub.onComplete()
            }
            wasEmpty = true
            return
        }
        wasEmpty = false
    }

    override fun onSubscribe(d: Disposable) {
        // The subscription is stored on the owner, so release() and the empty-list path can
        // dispose it.
        owner.disposable = d
    }

    override fun onComplete() {

    }

    override fun onError(e: Throwable) {

    }

}
