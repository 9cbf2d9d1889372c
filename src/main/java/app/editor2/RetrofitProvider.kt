/*
 * Builds the shared Retrofit instance with a Gson converter. It chooses the test or production
 * base URL from the isDebug flag of DavinciProvider's option.
 */
package app.editor2

import davinci.ui.DavinciProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val defaultRetrofit: Retrofit = run {
    val builder = Retrofit.Builder()
    val option = DavinciProvider.option
    builder.baseUrl(if (option?.isDebug == true) "https://test-api.example/" else "https://api.example/")
    builder.addConverterFactory(GsonConverterFactory.create())
    builder.build()
}
