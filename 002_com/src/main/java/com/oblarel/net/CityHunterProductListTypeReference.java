/*
 * fastjson TypeReference for NetCityHunterBase holding a List of NetCityHunterHunterProduct, so
 * the nested generic types stay available when parsing.
 */
package com.oblarel.net;

import com.alibaba.fastjson.TypeReference;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterHunterProduct;

import java.util.List;

final class CityHunterProductListTypeReference extends TypeReference<NetCityHunterBase<List<NetCityHunterHunterProduct>>> {
    CityHunterProductListTypeReference() {
    }
}
