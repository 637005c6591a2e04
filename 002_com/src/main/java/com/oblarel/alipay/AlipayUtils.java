package com.oblarel.alipay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the order text that the Alipay client pays. The page hands in the order and its
 * signature, made by the server.
 */
public class AlipayUtils {

    public static String buildOrderInfo(String subject, String body, String price, String outTradeNo,
                                        String notifyUrl, String appVersion, String sign) {
        StringBuilder info = new StringBuilder();
        info.append("out_trade_no=\"").append(outTradeNo).append('"');
        info.append("&subject=\"").append(subject).append('"');
        info.append("&body=\"").append(body).append('"');
        info.append("&total_fee=\"").append(price).append('"');
        info.append("&notify_url=\"").append(notifyUrl).append('"');
        info.append("&service=\"mobile.securitypay.pay\"");
        info.append("&payment_type=\"1\"");
        info.append("&_input_charset=\"utf-8\"");
        info.append("&appenv=\"system=android^version=").append(appVersion).append('"');
        try {
            info.append("&sign=\"").append(URLEncoder.encode(sign == null ? "" : sign, "UTF-8")).append('"');
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        info.append("&sign_type=\"RSA\"");
        return info.toString();
    }
}
