/*
 * Reports each intercepted response to ReportHub with the scene code, the URL without its query,
 * the cost and the status code as a string, doing the work inside a CoroutinesTask.
 */
package tv.athena.http.report

import android.util.Log
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import app.report2.ReportHub
import tv.athena.util.taskexecutor.CoroutinesTask

class MetricsRespInterceptor : IResponseInterceptor {

    /**
     * Scene code sent with every report; stays 0 unless changed.
     */
    var sceneCode = 0

    override fun intercept(request: IRequest<*>, response: IResponse<*>?, cost: Long, error: Throwable?) {
        CoroutinesTask {
            // A missing response or status code is reported as "-1".
            val code = response?.statusCode?.toString() ?: "-1"
            var url = request.url ?: "unKnow"
            // Everything from the first '?' on is dropped, so "/a/b?x=1" is reported as "/a/b".
            url = if (url.contains("?")) {
                url.substring(0, url.indexOf("?"))
            } else {
                url
            }
            Log.d("HttpReport", "sCode : $sceneCode ,url : $url---> statusCode : $code  --->cost : $cost")
            ReportHub.reportCode(sceneCode, url, cost, code)
        }.run()
    }
}
