/*
 * Retrofit GET endpoints, resolved against the caller's base URL, each returning a WResponse body.
 */
package com.zallalio.hojasinstruccionts.api;

import com.zallalio.hojasinstruccionts.models.WResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface TSApi {
    @GET("ts")
    Call<WResponse> getConnectionData();

    @GET("versions/ts_hi")
    Call<WResponse> getLastVersion();
}
