package com.ai.fly.base.repository;

/**
 * How a cached server answer is stored: as JSON text or as a WUP (JCE) struct.
 */
public enum CacheType {
    JSON,
    WUP
}
