/*
 * Holds a DiscoveryApi client created through ApiService.
 */
package com.oblarel.view.discovery;

import com.oblarel.net.retrofit.ApiService;

public class DiscoveryModel {
    public DiscoveryApi api = ApiService.create(DiscoveryApi.class);
}
