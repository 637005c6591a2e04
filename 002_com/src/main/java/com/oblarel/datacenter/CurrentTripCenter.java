/*
 * Keeps the signed-in user's trip in memory and routes reads and writes for its tracks, flights,
 * hotels, places and server-id links to the matching database managers. The trip is cached in
 * currentTrip: loadCurrentTrip fills it with the user's type 0 trip, loadLatestTrip with the type
 * 1 trip, a successful updateTrip or saveTrip insert replaces it, and finishTrip or
 * clearCurrentTrip empty it. Most list readers load the trip on demand and query by its id, so
 * which trip they see depends on which loader ran last. Many public methods are thin aliases of a
 * few core ones, and the user id comes from UserCenter, so a trip loads only while an account is
 * in use.
 */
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

public class CurrentTripCenter {

    /**
     * Process-wide single instance, created by getInstance.
     */
    private static CurrentTripCenter instance;

    private TripDBManager tripDB;

    private TrackDBManager trackDB;

    private NetIdDBManager netIdDB;
    
    private JourneyDBManager journeyDB;

    /**
     * Cached trip shared by all readers; null until loaded, and again after finishTrip or
     * clearCurrentTrip.
     */
    private Trip currentTrip = null;

    /**
     * Context of the first getInstance call, used to reach UserCenter and to start StrackService.
     */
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
        // getUserId gives -1 when no account is in use; the cache is then left as it was and
        // returned unchanged.
        int uid = UserCenter.getInstance(context).getUserId();

        if (uid != -1) {
            Logger.e("getCurrent trip begin = " + currentTrip);
            currentTrip = tripDB.getTripByUserAndType(uid, 0);
            Logger.e("getCurrent trip end = " + currentTrip);
        }
        return currentTrip;
    }
    
    /**
     * Loads the user's type 1 trip into the same cache, so afterwards getCurrentTrip and the track
     * readers work on this trip until loadCurrentTrip runs again.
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
     * A stored trip (id set) is updated; a new one is inserted and takes its row id. The cache is
     * replaced only when the insert returns a positive row id.
     */
    public long saveTrip(Trip trip) {
        if (trip.id > 0) {
            // Returns the trip's own id when exactly one row was updated, -1 otherwise.
            return updateTrip(trip) ? trip.id : -1;
        }
        long rowId = tripDB.insertTrip(trip);
        if (rowId > 0) {
            // The row id is narrowed to int to fit the id field.
            trip.id = (int) rowId;
            currentTrip = trip;
        }
        return rowId;
    }
    
    /**
     * A stored track (id set) is updated; a new one is inserted and takes its row id. It keeps the
     * trip starting no later than its earliest track. For example, a trip startTime of
     * 1000 and a track time of 900 moves the trip to 900.
     */
    public long saveTrack(Track track) {
        if (track.id > 0) {
            return updateTrack(track) ? track.id : -1;
        }
        long rowId = trackDB.insertTrack(track);
        if (rowId > 0) {
            track.id = (int) rowId;
            // The trip is reloaded from the database, which also refreshes the cache, before its
            // start time is compared.
            Trip trip = loadCurrentTrip();
            if (trip != null && trip.startTime > track.time) {
                trip.startTime = track.time;
                updateTrip(trip);
            }
        }
        return rowId;
    }
    
    /**
     * A stored flight or hotel (id set) is updated; a new one is inserted and takes its row id.
     */
    public long saveFlight(Flight flight) {
        if (flight.id > 0) {
            // updateFlight must report exactly 1 row; any other result gives -1.
            return journeyDB.updateFlight(flight) == 1 ? flight.id : -1;
        }
        long rowId = journeyDB.insertFlight(flight);
        if (rowId > 0) {
            flight.id = (int) rowId;
        }
        return rowId;
    }
    
    public long saveHotel(Hotel hotel) {
        if (hotel.id > 0) {
            return journeyDB.updateHotel(hotel) == 1 ? hotel.id : -1;
        }
        long rowId = journeyDB.insertHotel(hotel);
        if (rowId > 0) {
            hotel.id = (int) rowId;
        }
        return rowId;
    }

    /**
     * True when insertTracks reports at least one row, so a partly stored list still counts as
     * success.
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
     * Writes the tracks through updateTracks and succeeds only when one row changed per list
     * entry: 3 tracks and a count of 2 give false, and an empty list gives true because 0 equals
     * 0.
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

    /**
     * Sets the ready state of the track tied to this photo id; true only when exactly one row
     * changed.
     */
    public boolean updateTrackState(String oid, boolean ready) {
        int rowCount = trackDB.updateDataReadyByPhoto(oid, ready);
        if (rowCount == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On success the passed trip becomes the cached one, even if it is not the trip that was
     * cached before.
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

    /**
     * Loads the trip first when nothing is cached; with no trip the result is a new empty list
     * rather than null.
     */
    public List<Track> getCurrentTracks() {
        if (currentTrip == null) {
            loadCurrentTrip();
        }

        if (currentTrip == null) {
            return new ArrayList<Track>();
        }

        List<Track> list = trackDB.getTracksByTripId(currentTrip.id);
        return list;
    }

    /**
     * Returns the final element of getCurrentTracks, in the order trackDB gives them, or null when
     * the trip has no tracks.
     */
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
     * Deletes the cached trip and, only when its row was removed, the rows tied to it: its type 0
     * net-id link, tracks, hotels and flights, plus every stored poi whatever its trip; it then
     * clears the cache and starts StrackService with mode 0. Returns false when no trip is cached
     * or the delete did not remove exactly one row.
     */
    public synchronized boolean finishTrip() {
        if(currentTrip == null)
            return false;
        final int tripId = currentTrip.id;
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
     * Saves the flight and, when exactly one row changed, moves the current trip's start back to
     * the departure time if the flight leaves earlier: start 1000 and departure 800 give start
     * 800, while departure 1200 leaves 1000. The result reflects only the flight update.
     */
    public boolean alignTripStartWithFlight(Flight flight) {
        int rowCount = journeyDB.updateFlight(flight);
        if (rowCount == 1) {
            Trip trip = loadCurrentTrip();
            Logger.e("trip.startTime = " + (trip != null ? trip.startTime : "none"));
            Logger.e("Flight.time = " + flight.departureTime);
            if (trip != null && trip.startTime > flight.departureTime) {
                trip.startTime = flight.departureTime;
                updateTrip(trip);
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Same flow as alignTripStartWithFlight, but against the type 1 trip from loadLatestTrip,
     * which also becomes the cached trip.
     */
    public boolean alignTripEndWithFlight(Flight flight) {
        int rowCount = journeyDB.updateFlight(flight);
        
        if (rowCount == 1) {
            Trip trip = loadLatestTrip();
            if (trip != null && trip.startTime > flight.departureTime) {
                trip.startTime = flight.departureTime;
                updateTrip(trip);
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Updates by flightId with no result and no change to any trip.
     */
    public void updateTripFlight(Flight flight) {
        journeyDB.updateFlightByFlightId(flight);
    }

    /**
     * Loads the trip when none is cached, then returns its tracks not yet ready; an empty list
     * when there is no trip.
     */
    public List<Track> getUnreadyTracks() {
        List<Track> list = new ArrayList<Track>();
        if (currentTrip == null) {
            Logger.e("notready trip is null");
            loadCurrentTrip();
        }

        if (currentTrip != null) {
            Logger.e("notready trip.id = " + currentTrip.id);
            list = trackDB.getUnreadyTracksByTripId(currentTrip.id);
            Logger.e("notready tracks.size = " + list.size());
        }

        return list;
    }
    
    /**
     * Always reloads the type 1 trip, replacing the cache, before querying its unready tracks.
     */
    public List<Track> getUnreadyTracksOfLatestTrip() {
        List<Track> list = new ArrayList<Track>();
        
        Trip trip = loadLatestTrip();

        if (trip != null) {
            Logger.e("notready trip.id = " + trip.id);
            list = trackDB.getUnreadyTracksByTripId(trip.id);
            Logger.e("notready tracks.size = " + list.size());
        }

        return list;
    }

    /**
     * Photo tracks of the current trip; the empty result from Collections.emptyList is immutable,
     * so callers cannot add to it.
     */
    public List<Track> getTripTracks() {
        if (currentTrip == null) {
            Logger.e("notready trip is null");
            loadCurrentTrip();
        }

        if (currentTrip != null) {
            return trackDB.getPhotoTracksByTripId(currentTrip.id);
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Passes both arguments straight to trackDB without consulting the cached trip.
     */
    public List<Track> getTracksInRange(int trackType, int sourceType){
        return trackDB.getTracksByTripAndSourceType(trackType, sourceType);
    }
    
    public long saveNetPoi(NetPoi poi) {
        return trackDB.insertPoi(poi);
    }
    
    /**
     * Returns every stored poi of the category ordered nearest first; no distance limit is
     * applied.
     */
    public List<NetPoi> getNearbyPois(int category, double lat, double lng) {
        List<NetPoi> pois = trackDB.getPoisByCategory(category);
        List<NetPoi> neigbourPois = new ArrayList<NetPoi>();
        List<Double> distances = new ArrayList<Double>();
        // Each distance is computed once and kept in a list parallel to the pois, so the sort can
        // move both together.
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
                // The strict comparison keeps equal distances in their original order; for example
                // distances 5, 2, 8 become 2, 5, 8, with the pois moved the same way.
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

    /**
     * Links a local row id to its server id for the given type and returns whatever insertNetId
     * returns.
     */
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

    /**
     * Alias of finishTrip: removes the trip with all its data and starts StrackService in mode 0.
     */
    public boolean deleteCurrentTrip() {
        return finishTrip();
    }

    public long addTrip(Trip trip) {
        return saveTrip(trip);
    }

    /**
     * The current trip's way points (photos and notes), without its recorded route points.
     */
    public List<Track> getTracks() {
        List<Track> wayPoints = new ArrayList<Track>();
        for (Track track : getCurrentTracks()) {
            if (track.type != 0) {
                wayPoints.add(track);
            }
        }
        return wayPoints;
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

    /**
     * Linear search over a fresh read of the current trip's tracks; null when the id is not among
     * them.
     */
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
            // The strict comparison keeps the earlier track on ties: for time 100 with tracks at
            // 90 and 110 in that order, the one at 90 is returned.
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

    /**
     * True only when trackDB changed exactly one row.
     */
    public boolean updateTrack(Track track) {
        return trackDB.updateTrack(track) == 1;
    }

    public boolean deleteTrack(Track track) {
        return trackDB.deleteTrack(track) == 1;
    }

    public NetPoi getPoi(long poiId) {
        return trackDB.getPoi(poiId);
    }

    public boolean updatePoi(NetPoi poi) {
        return trackDB.updatePoi(poi) == 1;
    }

    /**
     * The current trip's tracks at a place (its pois row id).
     */
    public List<Track> getTracksByPoi(long poiId) {
        // An empty list, not null, when no trip can be loaded.
        Trip trip = getCurrentTrip();
        return trip == null ? new ArrayList<Track>() : trackDB.getTracksByPoi(trip.id, poiId);
    }

    public boolean updateHotel(Hotel hotel) {
        return journeyDB.updateHotel(hotel) == 1;
    }

    /**
     * The hotel of the same trip already stored for the same place (hotelId), null when there is
     * none.
     */
    public Hotel findHotel(Hotel hotel) {
        // Reads the trip's hotels with the flag false (getNeedUploadHotels passes true) and
        // returns the first whose hotelId is equal.
        for (Hotel stored : journeyDB.getHotels(hotel.tripId, false)) {
            if (stored.hotelId == hotel.hotelId) {
                return stored;
            }
        }
        return null;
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
     * The current trip's way points (not route points) still to be uploaded.
     */
    public List<Track> getNeedUploadTracks() {
        List<Track> pending = new ArrayList<Track>();
        for (Track track : getCurrentTracks()) {
            if (track.needUpload && track.type != 0) {
                pending.add(track);
            }
        }
        return pending;
    }

    /**
     * The current trip's flights and hotels still to be uploaded.
     */
    public List<Flight> getNeedUploadFlights() {
        Trip trip = getCurrentTrip();
        return trip == null ? new ArrayList<Flight>() : journeyDB.getFlights(trip.id, true);
    }

    public List<Hotel> getNeedUploadHotels() {
        Trip trip = getCurrentTrip();
        return trip == null ? new ArrayList<Hotel>() : journeyDB.getHotels(trip.id, true);
    }

    public boolean deleteHotel(Hotel hotel) {
        return journeyDB.deleteHotel(hotel) == 1;
    }

    /**
     * The recorded route points (type 0) still to be uploaded; they go up in one request.
     */
    public List<Track> getNeedUploadPaths() {
        List<Track> pending = new ArrayList<Track>();
        for (Track track : getCurrentTracks()) {
            if (track.needUpload && track.type == 0) {
                pending.add(track);
            }
        }
        return pending;
    }

    /**
     * Marks every route point of the current trip as uploaded, or as still to upload.
     */
    public void setPathNeedUpload(boolean needUpload) {
        // Tracks are read fresh from the database, so the flag is set on new objects and only
        // takes effect through the updateTracks call below; way points are left untouched.
        List<Track> points = new ArrayList<Track>();
        for (Track track : getCurrentTracks()) {
            if (track.type == 0) {
                track.needUpload = needUpload;
                points.add(track);
            }
        }
        trackDB.updateTracks(points);
    }

    /**
     * Everything of the current trip still to be uploaded: the trip itself, its flights, hotels
     * and way points, and its route as one item.
     */
    public int getUnsyncedCount() {
        Trip trip = getCurrentTrip();
        if (trip == null) {
            return 0;
        }
        // Example: a trip needing upload with 2 flights, 0 hotels, 3 way points and 5 route points
        // gives 1 + 2 + 0 + 3 + 1 = 7. Each of these calls reads the database again.
        return (trip.needUpload ? 1 : 0) + getNeedUploadFlights().size() + getNeedUploadHotels().size()
                + getNeedUploadTracks().size() + (getNeedUploadPaths().isEmpty() ? 0 : 1);
    }

    public int getNeedUploadCount() {
        return getUnsyncedCount();
    }

    /**
     * Lazily creates the instance under the class lock and loads its trip at once; later calls
     * ignore their context.
     */
    public static synchronized CurrentTripCenter getInstance(Context context) {
        if (instance == null) {
            instance = new CurrentTripCenter(context);
            instance.loadCurrentTrip();
        }
        return instance;
    }
}
