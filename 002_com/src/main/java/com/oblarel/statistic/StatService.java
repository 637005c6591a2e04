/*
 * Sends statistic strings to a fixed HTTP address through one lazily created instance: dot logs
 * the data, URL-encodes it into the query string and issues a GET whose reply goes to an
 * EmptyListener.
 */
package com.oblarel.statistic;

import com.oblarel.CrashApplication;
import com.oblarel.net.EmptyListener;
import com.oblarel.net.HttpCommCenter;
import com.oblarel.utility.EncodeUtils;
import com.oblarel.utility.Logger;

public class StatService {
    private HttpCommCenter httpCenter;
    private EmptyListener listener = new EmptyListener();

    private StatService() {
        // 初始化网络引擎实例。
        httpCenter = new HttpCommCenter(CrashApplication.getInstance());
    }

    /**
     * Being volatile lets the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StatService instance;
    public static StatService getInstance() {
        if (instance == null) {
            synchronized (StatService.class) {
                if (instance == null) {
                    instance = new StatService();
                }
            }
        }
        return instance;
    }

    public void dot(String statData) {
        Logger.d("数据打点：" + statData);
        String url = "http://cli.stats.example/br.png?data=" +
                EncodeUtils.encode(statData);

        httpCenter.doGet(url, listener, 0);
    }
}
