/*
 * Shared Android view-model base that gives subclasses the Application.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel

open class MSBaseViewModel(app: Application) : AndroidViewModel(app)
