/*
 * Flattens lists of ids into one list that holds each id once, in order of first appearance; e.g.
 * [[3,1],[1,4]] gives [3,1,4].
 */
package app.material.home

import io.reactivex.functions.Function

class DistinctIdMapper<T,R> : Function<List<List<Int>>,List<Int>>{
    override fun apply(idList: List<List<Int>>): List<Int> {
        var total = ArrayList<Int>()
        var array = ArrayList<Unit>()
        for(ids in idList) {
            array.addAll(ids.map { id ->
                var idslot = id.toInt()
                if (!total.contains(idslot)) total.add(idslot)
            })
        }
        return total
    }
}
