/*
 * Keeps an in-memory key-value store inside a bound service, reached by clients through the
 * IService binder. Every binder getter and setter reads or writes the one synchronized map created
 * in onCreate. Strings, day lists, users and track lists share a single key space, so a key
 * written with one save method has to be read back with the matching load method. The data lasts
 * only as long as this service instance.
 */
package com.oblarel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.oblarel.bean.Track;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCommService extends Service {
    /**
     * Created in onCreate, so binder calls rely on onCreate having run first. It is wrapped with
     * Collections.synchronizedMap because binder calls can arrive on several binder threads.
     */
    private Map<String, Object> dataMap;
    private IService.Stub binder = new IService.Stub() {

        @Override
        public String getValue(String key) throws RemoteException {
            // getValue works for any stored type by returning its toString form, so a list saved
            // with saveDays comes back as text. A missing key gives null.
            Object value = dataMap.get(key);
            return value == null ? null : value.toString();
        }

        @Override
        public void putValue(String key, String value) throws RemoteException {
            dataMap.put(key, value);
        }

        @Override
        public void remove(String key) throws RemoteException {
            dataMap.remove(key);
        }

        @Override
        public void saveDays(String key, List<NetDay> days)
                throws RemoteException {
            Logger.e("service put netDays");
            dataMap.put(key, days);
            Logger.e("service put end");

        }

        @Override
        public List<NetDay> loadDays(String key) throws RemoteException {
            // Returns whatever was stored under the key, or null if nothing was. The cast only
            // checks that the value is a List, not what its elements are.
            return (List<NetDay>) dataMap.get(key);
        }

        @Override
        public void saveUser(String key, NetUser user) throws RemoteException {
            dataMap.put(key, user);
        }

        @Override
        public List<NetTrack> loadTracks(String key) throws RemoteException {
            return (List<NetTrack>) dataMap.get(key);
        }

        @Override
        public void saveTracks(String key, List<NetTrack> tracks)
                throws RemoteException {
            dataMap.put(key, tracks);
        }

        @Override
        public List<Track> loadLocalTracks(String key) throws RemoteException {
            return (List<Track>) dataMap.get(key);
        }

        @Override
        public void saveLocalTracks(String key, List<Track> tracks)
                throws RemoteException {
            dataMap.put(key, tracks);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        dataMap = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * This is a plain method on the service object and not part of the binder, so binder clients
     * use remove instead.
     */
    public void removeData(String key) {
        dataMap.remove(key);
    }
}
