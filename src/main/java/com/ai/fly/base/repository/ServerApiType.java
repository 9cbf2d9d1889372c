/*
 * Names the two backend API kinds that CommonService.getRetrofit selects by.
 */
package com.ai.fly.base.repository;

public enum ServerApiType {
    PHP,
    WUP
}
