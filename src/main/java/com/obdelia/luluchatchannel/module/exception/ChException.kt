/*
 * Carries an integer code and text content as a throwable error value.
 */
package com.obdelia.luluchatchannel.module.exception

class ChException(val code: Int, val content: String) : Throwable()
