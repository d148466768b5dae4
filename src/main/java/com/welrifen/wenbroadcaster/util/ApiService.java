/*
 * Declares a Retrofit call that fetches vivider.json by GET, relative to the client's base URL,
 * with the body returned as a String.
 */
package com.welrifen.wenbroadcaster.util;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("vivider.json")
    Call<String> getVividerInfo();
}
