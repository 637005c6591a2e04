/*
 * fastjson TypeReference for NetCityHunterBase holding a List of String, used when parsing
 * responses.
 */
package com.oblarel.net;

import com.alibaba.fastjson.TypeReference;
import com.oblarel.net.bean.NetCityHunterBase;

import java.util.List;

final class CityHunterStringListTypeReference extends TypeReference<NetCityHunterBase<List<String>>> {
    CityHunterStringListTypeReference() {
    }
}
