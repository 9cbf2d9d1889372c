/*
 * Error carrying a numeric code and a message; it extends Throwable, so catch (Exception) does not
 * catch it.
 */
package com.dralavo.davinci.editor.module.exception

class DeException(val code: Int, val content: String) : Throwable()
