package com.obvenia.android.http;

/**
 * A request that WorksHttpOperationListener is told about.
 */
public class WorksHttpRequest {
}
