/* Stand-in for LeanCloud's @AVIMMessageType (part of the LeanCloud IM stand-in): the type number of a typed
 * message class, read at run time by AVIMTypedMessage.getMessageType and AVIMMessageManager. */
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVIMMessageType {
    int type();
}
