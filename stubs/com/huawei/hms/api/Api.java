// Stand-in for com.huawei.hms.api.Api (Huawei Mobile Services): the name of one HMS API a client asks for.
package com.huawei.hms.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
