/*
 * fastjson TypeReference for NetCityHunterBase of CityHunterSearchResult; it captures the generic
 * type so the response can be parsed.
 */
package com.oblarel.net;

import com.alibaba.fastjson.TypeReference;
import com.oblarel.net.bean.CityHunterSearchResult;
import com.oblarel.net.bean.NetCityHunterBase;

final class CityHunterSearchResultTypeReference extends TypeReference<NetCityHunterBase<CityHunterSearchResult>> {
    CityHunterSearchResultTypeReference() {
    }
}
