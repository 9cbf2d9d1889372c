/*
 * Declares a generic single-method callback that receives one result of type T.
 */
package t.a.l.permission.callback

interface Callback2<T> {

  fun onResult(result: T)
}
