/*
 * Declares an image-message type registered with the messaging library under type 10; its three
 * constructors pass nothing, a file path or an AVFile to the image-message superclass.
 */
package com.oblarel.im.message;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;

import java.io.IOException;

@AVIMMessageType(type = 10)
public class BTIMLocationMessage extends AVIMImageMessage {
	
	public BTIMLocationMessage() {
		super();
	}

	public BTIMLocationMessage(String filePath) throws IOException {
		super(filePath);
	}
	
	public BTIMLocationMessage(AVFile file) {
		super(file);
	}

}
