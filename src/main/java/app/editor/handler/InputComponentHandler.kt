/*
 * Runs one input component through a chain of handlers on the main thread. start stores the
 * component, listener and collector, then calls process2. Each subclass must end by calling
 * complete, which passes the same objects and the chained flag to the next handler or, at the end,
 * reports onSuccess. A canceled listener stops the chain at either step with onCancel.
 */
package app.editor.handler

import androidx.annotation.MainThread
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent

/**
 * 处理输入组件的修改
 */
abstract class InputComponentHandler<T : BaseInputComponent<*>> {

  private var inputComponent: T? = null
  private var listener: InputListener? = null
  private var modificationCollector: ModificationCollector? = null

  /**
   * 结束时会把该值传给下一个handler
   */
  var chained: Boolean = false

  private var nextHandler: InputComponentHandler<out T>? = null

  fun setNextHandler(handler: InputComponentHandler<out T>?): InputComponentHandler<T>? {
    nextHandler = handler
    // Returns the argument so calls can be chained, as in a.setNextHandler(b)?.setNextHandler(c)
    // building a then b then c.
    return handler as InputComponentHandler<T>?
  }

  @MainThread
  fun start(
    inputComponent: T,
    listener: InputListener,
    modificationCollector: ModificationCollector
  ) {
    if (listener.isCanceled()) {
      this.inputComponent = null
      this.listener = null
      this.modificationCollector = null
      listener.onCancel()
    } else {
      this.inputComponent = inputComponent
      this.listener = listener
      this.modificationCollector = modificationCollector
      process2(inputComponent, listener, modificationCollector)
    }
  }

  @MainThread
  protected abstract fun process2(
    inputComponent: T, listener: InputListener, modificationCollector: ModificationCollector
  )

  @MainThread
  protected fun complete() {
    // Returns without effect if start has not stored its arguments, so a second complete call does
    // nothing.
    val ic = inputComponent ?: return
    val ls = listener ?: return
    val mc = modificationCollector ?: return
    if (ls.isCanceled()) {
      ls.onCancel()
    } else {
      val nextHandler = this.nextHandler
      if (nextHandler != null) {
        nextHandler.chained = chained
        (nextHandler as InputComponentHandler<T>).start(ic, ls, mc)
      } else {
        ls.onSuccess(ic, this, mc)
      }
    }
    inputComponent = null
    listener = null
    modificationCollector = null
  }
}
