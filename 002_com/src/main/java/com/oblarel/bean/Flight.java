/*
 * Flight record passed between Android components as a Parcelable, with all its data in public
 * fields. writeToParcel turns the whole object into one JSON string through fastjson. CREATOR
 * parses that string back into a new Flight, so every public field round-trips, including those
 * declared after CREATOR. A new public field needs no parcel code, but fastjson must be able to
 * write and read its type.
 */
package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

public class Flight implements Parcelable {
    public int flightType;
    public String flightNumber;
    public long departureTime;

    public int stopCount;
    public long arrivalTime;
    public boolean isCodeShare;
    public int durationMinutes;

    public String airlineName;
    public String airlineCode;
    public long departureMillis;
    public long arrivalMillis;
    public String departureAirport;
    public String arrivalAirport;
    public String departureCity;
    public String arrivalCity;
    public String departureDate;
    public String arrivalDate;
    public boolean isTransfer;

    public String cabinClass;
    public String aircraftModel;
    public boolean isDirect;

    /**
     * No-argument constructor that fastjson can use when parseObject builds a Flight.
     */
    public Flight() {}

    /**
     * Reads the older parcel layout of the first eight fields; writeToParcel now writes JSON.
     */
    public Flight(Parcel in) {
        flightType = in.readInt();
        flightNumber = in.readString();
        departureTime = in.readLong();
        stopCount = in.readInt();
        arrivalTime = in.readLong();
        // A byte of 1 means true; any other value reads as false.
        isCodeShare = in.readByte() == 1;
        durationMinutes = in.readInt();
        airlineName = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The parcel holds the flight's JSON text, so every field travels.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Parcelable.Creator<Flight> CREATOR = new Parcelable.Creator<Flight>() {
        @Override
        public Flight createFromParcel(Parcel in) {
            // This reads back the one string that writeToParcel wrote, so the two must stay
            // paired.
            return JSON.parseObject(in.readString(), Flight.class);
        }

        @Override
        public Flight[] newArray(int size) {
            return new Flight[size];
        }
    };
    /**
     * The fields below travel in the same JSON text as the ones above.
     */
    public long netId;
    public String departureDateString;
    public int statusType;
    public String arrivalIata;
    public String arrivalTimeLocal;
    public String departureTimeLocal;
    public String departureIata;
    public boolean needSetStopovers;
    public String stopoverAirports;
    public String userDepartureCity;
    public String userArrivalCity;
    public boolean fromNet;
    public int id;
    public int tripId;
    public int modifyStatus;
    public long changedDepartureTime;
    public long changedArrivalTime;
    public boolean needUpload;
    public String airportsInfo;
    public String displayName;
    public String departureAirportName;
    public String airportName;
    public long departureCode;
    public long code;
    public long arrivalCode;
    public boolean isTripStart;
    public int pointType;
    public boolean needsAirportSelection;
    public long date;
    public String name;
    public String departure;
    public String arrival;
    public boolean hasFlightInfo;
    public boolean editable;
}
