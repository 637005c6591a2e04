/*
 * fastjson TypeReference for NetCityHunterBase of NetCityHunterCommentUser; subclassing keeps the
 * complete generic type available at runtime.
 */
package com.oblarel.net;

import com.alibaba.fastjson.TypeReference;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentUser;

final class CityHunterCommentUserTypeReference extends TypeReference<NetCityHunterBase<NetCityHunterCommentUser>> {
    CityHunterCommentUserTypeReference() {
    }
}
