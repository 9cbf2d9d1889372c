/*
 * Forwards each position list to the owner's reportShow, which ignores empty lists.
 */
package app.material.home

import io.reactivex.functions.Consumer

class ShowReportConsumer : Consumer<MutableList<Int>> {
    /**
     * Must be assigned before the first accept, or accept throws.
     */
    lateinit var owner: MaterialExposureTracker
    override fun accept(t: MutableList<Int>) {
        owner.reportShow(t)
    }
}
