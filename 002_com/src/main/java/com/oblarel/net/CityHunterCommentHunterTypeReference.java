/*
 * fastjson TypeReference that captures NetCityHunterBase wrapping NetCityHunterCommentHunter, so
 * the full generic type is still available at runtime for parsing.
 */
package com.oblarel.net;

import com.alibaba.fastjson.TypeReference;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;

final class CityHunterCommentHunterTypeReference extends TypeReference<NetCityHunterBase<NetCityHunterCommentHunter>> {
    CityHunterCommentHunterTypeReference() {
    }
}
