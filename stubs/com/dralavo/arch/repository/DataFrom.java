// Stand-in for com.dralavo.arch.repository.DataFrom of the maker's "arch" repository SDK (not served by
// any registry): where a fetched result came from.
package com.dralavo.arch.repository;

public enum DataFrom {
    Cache,
    NET
}
