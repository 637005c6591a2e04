package com.oblarel.datacenter;

import android.content.Context;
import android.content.Intent;

import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.database.JourneyDBManager;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.database.TrackDBManager;
import com.oblarel.database.TripDBManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.service.StrackService;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide holder for the trip cache. A trip's tripType is what gets passed as the trip id to
 * the track, net-id and journey queries.
 */
public class CurrentTripCenter {

    private static CurrentTripCenter instance;

    private TripDBManager tripDB;

    private TrackDBManager trackDB;

    private NetIdDBManager netIdDB;
    
    private JourneyDBManager journeyDB;

    private Trip currentTrip = null;

    private Context context;

    private CurrentTripCenter(Context context) {
        tripDB = new TripDBManager(context);
        trackDB = new TrackDBManager(context);
        netIdDB = new NetIdDBManager(context);
        journeyDB = new JourneyDBManager(context);
        this.context = context;
    }

    /**
     * Loads the current user's trip of type 0 and caches it.
     */
    public Trip loadCurrentTrip() {
        // A uid of -1 means no user. The cached trip is then returned unchanged, possibly null.
        int uid = UserCenter.getInstance(context).getUserId();

        if (uid != -1) {
            Logger.e("getCurrent trip begin = " + currentTrip);
            currentTrip = tripDB.getTripByUserAndType(uid, 0);
            Logger.e("getCurrent trip end = " + currentTrip);
        }
        return currentTrip;
    }
    
    /**
     * Loads the type 1 trip into the same cache field as loadCurrentTrip. Methods that read
     * currentTrip see this trip until loadCurrentTrip runs again.
     */
    public Trip loadLatestTrip() {
        int uid = UserCenter.getInstance(context).getUserId();
        
        if (uid != -1) {
            Logger.e("getCurrent trip begin = " + currentTrip);
            currentTrip = tripDB.getTripByUserAndType(uid, 1);
            Logger.e("getCurrent trip end = " + currentTrip);
        }
        return currentTrip;
    }

    /**
     * The cache is replaced only when the insert returns a positive row id.
     */
    public long saveTrip(Trip trip) {
        long rowId = tripDB.insertTrip(trip);
        if (rowId > 0) {
            currentTrip = trip;
        }
        return rowId;
    }
    
    /**
     * Keeps the trip starting no later than its earliest track. For example, a trip createdTime of
     * 1000 and a track time of 900 moves the trip to 900.
     */
    public long saveTrack(Track track) {
        long rowId = trackDB.insertTrack(track);
        if (rowId > 0) {
            Trip trip = loadCurrentTrip();
            if (trip != null && trip.createdTime > track.time) {
                trip.createdTime = track.time;
                updateTrip(trip);
            }
        }
        return rowId;
    }
    
    public long saveFlight(Flight flight) {
        return journeyDB.insertFlight(flight);
    }
    
    public long saveHotel(Hotel hotel) {
        return journeyDB.insertHotel(hotel);
    }

    /**
     * True when at least one row was inserted, not necessarily all of them.
     */
    public boolean saveTracks(List<Track> list) {
        long rowCount = trackDB.insertTracks(list);
        if (rowCount >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tracks are removed through an update. Success requires every track in the list to be
     * updated.
     */
    public boolean deleteTracks(List<Track> tracks) {
        int size = tracks.size();
        int count = trackDB.updateTracks(tracks);
        if (count == size) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateTrackState(String oid, boolean ready) {
        int rowCount = trackDB.updateDataReadyByPhoto(oid, ready);
        if (rowCount == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cache takes the given trip only when exactly one row was updated.
     */
    public boolean updateTrip(Trip trip) {
        int rowCount = tripDB.updateTrip(trip);
        if (rowCount == 1) {
            currentTrip = trip;
            return true;
        } else {
            return false;
        }
    }

    public List<Track> getCurrentTracks() {
        if (currentTrip == null) {
            loadCurrentTrip();
        }

        if (currentTrip == null) {
            return new ArrayList<Track>();
        }

        List<Track> list = trackDB.getTracksByTripId(currentTrip.tripType);
        return list;
    }

    public Track getLastTrack() {
        List<Track> tracks = getCurrentTracks();
        int size = tracks.size();
        Track track = null;
        if (tracks != null && size > 0) {
            track = tracks.get(size - 1);
        }
        return track;
    }

    /**
     * Dependent rows, the POIs and the service restart in mode 0 run only after the trip row
     * delete reports exactly one row.
     */
    public synchronized boolean finishTrip() {
        if(currentTrip == null)
            return false;
        final int tripId = currentTrip.tripType;
        boolean success = false;
        if (tripDB.deleteTrip(tripId) == 1) {
            netIdDB.deleteNetId(tripId, 0);
            trackDB.deleteTracksByTripId(tripId);
            journeyDB.deleteHotelsByTripId(tripId);
            journeyDB.deleteFlightsByTripId(tripId);
            trackDB.deleteAllPois();
            tripDB.deleteTrip(tripId);
            currentTrip = null;
            success = true;
            Intent intent = new Intent();
            intent.setClass(context, StrackService.class);
            intent.putExtra("mode", 0);
            context.startService(intent);
        }
        return success;
    }
    
    /**
     * The flight row is updated first. The trip start is then moved back to the departure time if
     * the trip began later.
     */
    public boolean alignTripStartWithFlight(Flight flight) {
        int rowCount = journeyDB.updateFlight(flight);
        if (rowCount == 1) {
            Trip trip = loadCurrentTrip();
            Logger.e("trip.startTime = " + trip.createdTime);
            Logger.e("Flight.time = " + flight.departureTime);
            if (trip.createdTime > flight.departureTime) {
                trip.createdTime = flight.departureTime;
                updateTrip(trip);
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Works on the type 1 trip, and loading it also replaces the cached current trip.
     */
    public boolean alignTripEndWithFlight(Flight flight) {
        int rowCount = journeyDB.updateFlight(flight);
        
        if (rowCount == 1) {
            Trip trip = loadLatestTrip();
            if (trip.createdTime > flight.departureTime) {
                trip.createdTime = flight.departureTime;
                updateTrip(trip);
            }
            return true;
        } else {
            return false;
        }
    }
    
    public void updateTripFlight(Flight flight) {
        journeyDB.updateFlightByFlightId(flight);
    }

    public List<Track> getUnreadyTracks() {
        List<Track> list = new ArrayList<Track>();
        if (currentTrip == null) {
            Logger.e("notready trip is null");
            loadCurrentTrip();
        }

        if (currentTrip != null) {
            Logger.e("notready trip.id = " + currentTrip.tripType);
            list = trackDB.getUnreadyTracksByTripId(currentTrip.tripType);
            Logger.e("notready tracks.size = " + list.size());
        }

        return list;
    }
    
    public List<Track> getUnreadyTracksOfLatestTrip() {
        List<Track> list = new ArrayList<Track>();
        
        Trip trip = loadLatestTrip();

        if (trip != null) {
            Logger.e("notready trip.id = " + trip.tripType);
            list = trackDB.getUnreadyTracksByTripId(trip.tripType);
            Logger.e("notready tracks.size = " + list.size());
        }

        return list;
    }

    public List<Track> getTripTracks() {
        if (currentTrip == null) {
            Logger.e("notready trip is null");
            loadCurrentTrip();
        }

        if (currentTrip != null) {
            return trackDB.getPhotoTracksByTripId(currentTrip.tripType);
        } else {
            return Collections.emptyList();
        }
    }
    
    public List<Track> getTracksInRange(int trackType, int sourceType){
        return trackDB.getTracksByTripAndSourceType(trackType, sourceType);
    }
    
    public long saveNetPoi(NetPoi poi) {
        return trackDB.insertPoi(poi);
    }
    
    /**
     * Returns every POI in the category ordered by ascending distance. There is no radius limit.
     */
    public List<NetPoi> getNearbyPois(int category, double lat, double lng) {
        List<NetPoi> pois = trackDB.getPoisByCategory(category);
        List<NetPoi> neigbourPois = new ArrayList<NetPoi>();
        List<Double> distances = new ArrayList<Double>();
        for (NetPoi poi : pois) {
            double dis = LocationUtility.getDistance(lat, lng, poi.lat, poi.lng);
            distances.add(dis);
            neigbourPois.add(poi);
        }
        // insertion sort by ascending distance, moving pois along with their distances
        int size = distances.size();
        for (int i = 1; i < size; i++) {
            double dis = distances.get(i);
            NetPoi poi = neigbourPois.get(i);
            int j;
            for (j = i; j > 0; j--) {
                // The comparison is strict, so equal distances keep their stored order. For
                // example, [5a, 2, 5b] becomes [2, 5a, 5b].
                if (!(distances.get(j - 1) > dis)) {
                    break;
                }
                distances.set(j, distances.get(j - 1));
                neigbourPois.set(j, neigbourPois.get(j - 1));
            }
            distances.set(j, dis);
            neigbourPois.set(j, poi);
        }
        return neigbourPois;
    }
    
    public List<NetPoi> searchNetPois(int tripId, String key) {
        return trackDB.getPoisByTripId(tripId, key);
    }

    public int updateNetId(long localId, long netId, int type) {
        int rowCount = netIdDB.insertNetId(localId, netId, type);
        return rowCount;
    }

    /**
     * The cached current trip, loaded when none is cached.
     */
    public Trip getCurrentTrip() {
        return currentTrip != null ? currentTrip : loadCurrentTrip();
    }

    public Trip getTrip() {
        return getCurrentTrip();
    }

    /**
     * The trip the editors work on is the current one.
     */
    public Trip getEditTrip() {
        return getCurrentTrip();
    }

    public Trip getEditingTrip() {
        return getCurrentTrip();
    }

    /**
     * Drops the cached trip; the next read loads it again.
     */
    public boolean clearCurrentTrip() {
        currentTrip = null;
        return true;
    }

    public void clearEditTrip() {
        clearCurrentTrip();
    }

    public void reset() {
        clearCurrentTrip();
    }

    public boolean deleteCurrentTrip() {
        return finishTrip();
    }

    public long addTrip(Trip trip) {
        return saveTrip(trip);
    }

    public List<Track> getTracks() {
        return getCurrentTracks();
    }

    /**
     * The tracks that have a known place (2000 marks an unknown coordinate).
     */
    public List<Track> getMapTracks() {
        List<Track> located = new ArrayList<Track>();
        for (Track track : getCurrentTracks()) {
            if (track.earthLatitude != 2000 && track.earthLongitude != 2000) {
                located.add(track);
            }
        }
        return located;
    }

    public List<Track> getLocationTracks() {
        return getMapTracks();
    }

    public Track getTrack(int trackId) {
        for (Track track : getCurrentTracks()) {
            if (track.id == trackId) {
                return track;
            }
        }
        return null;
    }

    /**
     * The current trip's track taken closest to the time, null when the trip has none.
     */
    public Track getNearestTrack(long time) {
        Track nearest = null;
        for (Track track : getCurrentTracks()) {
            if (nearest == null || Math.abs(track.time - time) < Math.abs(nearest.time - time)) {
                nearest = track;
            }
        }
        return nearest;
    }

    public Track getTrackByTime(long time) {
        return getNearestTrack(time);
    }

    public long addTrack(Track track) {
        return saveTrack(track);
    }

    public long addEditTrack(Track track) {
        return saveTrack(track);
    }

    public long insertTrack(Track track) {
        return saveTrack(track);
    }

    public boolean updateTrack(Track track) {
        return trackDB.updateTrack(track) == 1;
    }

    public boolean deleteTrack(Track track) {
        return deleteTracks(Collections.singletonList(track));
    }

    public long addPoi(NetPoi poi) {
        return saveNetPoi(poi);
    }

    public long insertPoi(NetPoi poi) {
        return saveNetPoi(poi);
    }

    /**
     * The current trip's photo tracks, the cover candidates.
     */
    public List<Track> getCoverPhotos() {
        return getTripTracks();
    }

    /**
     * The photo of the first photo track, "" when the trip has none.
     */
    public String getCoverPath() {
        List<Track> photos = getTripTracks();
        return photos.isEmpty() ? "" : photos.get(0).photo;
    }

    /**
     * The current trip's tracks still to be uploaded.
     */
    public List<Track> getNeedUploadTracks() {
        List<Track> pending = new ArrayList<Track>();
        for (Track track : getCurrentTracks()) {
            if (track.needUpload) {
                pending.add(track);
            }
        }
        return pending;
    }

    public int getUnsyncedCount() {
        return getNeedUploadTracks().size();
    }

    public int getNeedUploadCount() {
        return getUnsyncedCount();
    }

    /**
     * Only the first call builds the instance and loads its trip. Later calls ignore their
     * context.
     */
    public static synchronized CurrentTripCenter getInstance(Context context) {
        if (instance == null) {
            instance = new CurrentTripCenter(context);
            instance.loadCurrentTrip();
        }
        return instance;
    }
}
