/*
 * Mutable, Serializable record of an online image: a required Long id, optional thumb, url and
 * path, and a status defaulting to -1.
 */
package com.yy.bimodule.resourceselector.resource.loader

import java.io.Serializable

data class OnlineImageWrap constructor(var id: Long,
                                       var thumb: String? = null,
                                       var url: String? = null,
                                       var status: Int = -1,
                                       var path: String? = null) : Serializable
