// Stand-in for com.dralavo.arch.repository.FetchPolicy of the maker's "arch" repository SDK (not served by
// any registry): where a fetch reads from (cache only, network only, or cache then network).
package com.dralavo.arch.repository;

public enum FetchPolicy {
    ONLY_CACHE,
    ONLY_NET,
    CACHE_NET
}
