/*
 * Receives an async fetch result: the parsed body on success, a DeException otherwise.
 */
package davinci.editor.viewmodel

import com.dralavo.davinci.editor.module.exception.DeException

interface ResultCallback<T> {

    fun onResponse(res: T)

    fun onError(e: DeException)
}
