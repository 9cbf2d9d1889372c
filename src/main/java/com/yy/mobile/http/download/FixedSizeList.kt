/*
 * A LinkedList that holds at most maxSize items by evicting from the head after each add and after
 * each shrink. Every change is reported through the updateItem hook. Insertions through addFirst,
 * push and addAll are rejected.
 */
package com.yy.mobile.http.download

import java.util.LinkedList

open class FixedSizeList<T>(var maxSize: Int) : LinkedList<T>(){

    private fun trimToSize() {
        while (size > maxSize) {
            updateItem(null, removeFirst())
        }
    }

    @Synchronized
    fun updateMaxSize(maxSize: Int){
        this.maxSize = maxSize
        trimToSize()
    }

    open fun updateItem(newItem: T?, oldItem: T?){

    }

    override fun addFirst(element: T) {
        throw IllegalArgumentException("Not Support")
    }

    override fun push(element: T) {
        throw IllegalArgumentException("Not Support")
    }

    override fun addAll(elements: Collection<T>): Boolean {
        throw IllegalArgumentException("Not Support")
    }

    override fun addLast(element: T) {
        add(element)
    }

    @Synchronized
    override fun add(element: T): Boolean {
        if(super.add(element)){
            trimToSize()
            // Evictions are reported first, as (null, removed), and then the addition as (element,
            // null); with maxSize 0 the new item is both evicted and added.
            updateItem(element, null)
            return true
        }
        return false
    }

}
