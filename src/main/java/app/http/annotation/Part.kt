package app.http.annotation

/**
 * IMultipartBody parameter added to the request as a multipart body,
 * [multipartType] sets the multipart type of the request
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Part(
        /**
         * MIXED（"multipart/mixed"）
         * ALTERNATIVE（"multipart/alternative"）
         * DIGEST（"multipart/digest"）
         * PARALLEL（"multipart/parallel"）
         * FORM（"multipart/form-data"）
         */
        val multipartType: String = "multipart/form-data")
