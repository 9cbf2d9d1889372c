/*
 * Keeps a RecyclerView adapter's items in a list guarded by a read-write lock, so getItem and the
 * size checks share the read lock while adding and replacing take the exclusive write lock.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class ConcurrentBaseRecyclerViewAdapter<T : RecyclerView.ViewHolder, S> :
    RecyclerView.Adapter<T>() {
    //读写锁
    private val rwLock = ReentrantReadWriteLock()
    private val writeLock = rwLock.writeLock()
    private val readLock = rwLock.readLock()
    //数据集合
    internal val dataList = mutableListOf<S>()

    /**
     * An out-of-range position throws IndexOutOfBoundsException rather than returning null;
     * isPositionValid checks the range.
     */
    fun getItem(position: Int): S? {
        return readLocked {
            dataList[position]
        }
    }

    fun addItem(item: S) {
        writeLocked {
            dataList.add(item)
        }
    }

    fun getListSize() = readLocked {
        dataList.size
    }

    fun isPositionValid(position: Int) = readLocked {
        position >= 0 && position < dataList.size
    }

    fun <T> readLocked(t: () -> T): T {
        readLock.lock()
        try {
            return t()
        } finally {
            readLock.unlock()
        }
    }

    fun <T> writeLocked(t: () -> T): T {
        writeLock.lock()
        try {
            return t()
        } finally {
            writeLock.unlock()
        }
    }

    fun setList(list: List<S>) {
        writeLocked {
            dataList.clear()
            dataList.addAll(list)
            // Clearing and refilling under one write lock keeps readers from seeing the empty list
            // in between.
            null
        }
    }
}
