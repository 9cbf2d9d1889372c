// Stand-in for com.google.firebase.FirebaseApp (firebase-common; Firebase's config, analytics and
// crash SDKs are not served here). No google-services configuration exists, so no app is ever
// initialised and getApps answers an empty list, as the real SDK does without that configuration.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = emptyList()
    }
}
