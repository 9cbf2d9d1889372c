package com.ai.fly.base.service;

import com.ai.fly.base.bean.ABTestData;

/**
 * The A/B test groups this install belongs to: the cached groups, and a request to refresh them
 * from the server.
 */
public interface ABTestService {

    /** The groups last fetched (or restored from prefs); null until known. */
    ABTestData getCurAbInfo();

    /** Fetches the groups from the server and caches them. */
    void checkAbInfoUpdate();
}
