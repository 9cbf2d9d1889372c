/*
 * IOException thrown by CancelableSource once a download's RxJava subscriber has been disposed.
 */
package com.yy.mobile.http.download;

import java.io.IOException;

public class CancelDownloadException extends IOException {
}
