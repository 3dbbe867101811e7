// Stand-in for Google Play services' com.google.android.gms.common.api.Api, which can't be had
// here; written from the app's calls. A named API that GoogleApiClient.Builder.addApi accepts.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
