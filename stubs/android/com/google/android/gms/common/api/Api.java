// Stand-in for Play services' Api: a plain marker passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
