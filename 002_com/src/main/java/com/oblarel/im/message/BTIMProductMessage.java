/*
 * Registers a text-message subclass under message type 11 with no added members.
 */
package com.oblarel.im.message;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

@AVIMMessageType(type = 11)
public class BTIMProductMessage extends AVIMTextMessage {

}
