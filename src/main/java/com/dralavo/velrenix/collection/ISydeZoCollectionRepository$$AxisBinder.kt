/*
 * This Axis provider builds the collection repository, returning a new
 * SydeZoCollectionRepositoryImpl on every buildAxisPoint call.
 */
package com.dralavo.velrenix.collection

import app.sydezo.SydeZoCollectionRepositoryImpl

import tv.athena.core.axis.AxisProvider

class `ISydeZoCollectionRepository$$AxisBinder` : AxisProvider<ISydeZoCollectionRepository> {
    override fun buildAxisPoint(serviceClazz: Class<ISydeZoCollectionRepository>): ISydeZoCollectionRepository {
        return SydeZoCollectionRepositoryImpl()
    }
}
