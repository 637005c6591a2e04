/*
 * Registers a text-message subclass under message type 20 with no added members.
 */
package com.oblarel.im.message;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

@AVIMMessageType(type = 20)
public class BTIMRiskTipMessage extends AVIMTextMessage {

}
