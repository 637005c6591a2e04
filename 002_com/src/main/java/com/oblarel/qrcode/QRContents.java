/*
 * Constant holder that cannot be instantiated. The parallel arrays give three key names each for
 * phone, phone type, email and email type: index 0 is the plain key, 1 secondary, 2 tertiary.
 */
package com.oblarel.qrcode;

public final class QRContents {

    private QRContents() {
    }

    public static final class Type {

        private Type() {
        }
    }

    public static final String phoneKeys[] = {"phone", "secondary_phone", "tertiary_phone"};
    public static final String phoneTypeKeys[] = {"phone_type", "secondary_phone_type", "tertiary_phone_type"};
    public static final String emailKeys[] = {"email", "secondary_email", "tertiary_email"};
    public static final String emailTypeKeys[] = {"email_type", "secondary_email_type", "tertiary_email_type"};

}
