package com.bi.minivideo.main.camera.edit.model;

import com.bi.basesdk.http.HttpResult;

import java.util.List;

import app.mini.base.cache.CacheableResult;

/**
 * The effect server's answer for one effect (or filter) list: the categories with their items.
 * It can be kept by CacheManager under a key, so a failed request falls back to the last copy.
 */
public class EffectDataResult extends HttpResult<List<EffectCategory>> implements CacheableResult {

    public String cacheKey;

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public void beforeSave() {
    }

    @Override
    public void afterRestore() {
    }
}
