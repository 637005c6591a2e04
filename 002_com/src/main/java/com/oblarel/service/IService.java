/*
 * Defines a cross-process interface, run over Android Binder, for a key–value store and for saving
 * and loading lists of days, tracks, local tracks and a user record under a directory string. A
 * caller gets an IService from an IBinder through Stub.asInterface. In the same process it gets
 * the implementing Stub itself; otherwise it gets a Proxy that flattens each call's arguments into
 * a Parcel and sends them as a numbered transaction. On the service side, Stub.onTransact reads
 * the arguments back in the same order, calls the abstract method a subclass implements, and
 * writes the result. Both sides share the descriptor string and the TRANSACTION_ constants, so any
 * change must be made to the Proxy, onTransact and the constants together.
 */
package com.oblarel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oblarel.bean.Track;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetUser;

import java.util.List;

public interface IService extends IInterface{

	/**
	 * Base class for the service-side implementation: a subclass supplies the ten methods and is
	 * handed out as the IBinder, and onTransact routes incoming transactions to those methods.
	 */
	public static abstract class Stub extends Binder implements IService {

		public Stub() {
			// Registering the descriptor lets queryLocalInterface on this binder return this
			// object, which asInterface relies on to skip marshalling within one process.
			this.attachInterface(this, "com.oblarel.service.IService");
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * Returns null for a null binder, and the local implementation when the binder lives in
		 * this process and answers to the descriptor. Otherwise it returns a new Proxy, so each
		 * call with a remote binder creates a fresh Proxy.
		 */
		public static IService asInterface(IBinder obj) {
			if(obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface("com.oblarel.service.IService");
			if(iin instanceof IService)
				return (IService) iin;
			return new Proxy(obj);
		}
		
		/**
		 * Binder passes the incoming parcel second and the reply parcel third, so here the
		 * parameter named reply holds the caller's arguments and the one named data receives the
		 * response. Each case checks the interface token, reads the arguments in exactly the order
		 * the Proxy wrote them, and runs the method. It then writes the no-exception header before
		 * any result, and the Proxy reads them in that same order.
		 */
		@Override
		public boolean onTransact(int code, Parcel reply, Parcel data, int flags)
				throws RemoteException {
			switch(code) {
			// Answers the framework's descriptor query by writing the interface name into the
			// response parcel.
			case INTERFACE_TRANSACTION:
				data.writeString("com.oblarel.service.IService");
				return true;
			case TRANSACTION_getValue:
				reply.enforceInterface("com.oblarel.service.IService");
				String value = getValue(reply.readString());
				data.writeNoException();
				data.writeString(value);
				return true;
			case TRANSACTION_putValue:
				reply.enforceInterface("com.oblarel.service.IService");
				putValue(reply.readString(), reply.readString());
				data.writeNoException();
				return true;
			case TRANSACTION_remove:
				reply.enforceInterface("com.oblarel.service.IService");
				remove(reply.readString());
				data.writeNoException();
				return true;
			case TRANSACTION_saveDays:
				reply.enforceInterface("com.oblarel.service.IService");
				saveDays(reply.readString(), reply.createTypedArrayList(NetDay.CREATOR));
				data.writeNoException();
				return true;
			case TRANSACTION_loadDays:
				reply.enforceInterface("com.oblarel.service.IService");
				List<NetDay> days = loadDays(reply.readString());
				data.writeNoException();
				data.writeTypedList(days);
				return true;
			case TRANSACTION_saveUser:
				reply.enforceInterface("com.oblarel.service.IService");
				// A leading int marks whether a user follows: 0 passes null to saveUser, and any
				// other value unparcels a NetUser through its CREATOR, matching the 1 or 0 the
				// Proxy writes.
				saveUser(reply.readString(), reply.readInt() != 0 ? NetUser.CREATOR.createFromParcel(reply) : null);
				data.writeNoException();
				return true;
			case TRANSACTION_loadTracks:
				reply.enforceInterface("com.oblarel.service.IService");
				List<NetTrack> tracks = loadTracks(reply.readString());
				data.writeNoException();
				data.writeTypedList(tracks);
				return true;
			case TRANSACTION_saveTracks:
				reply.enforceInterface("com.oblarel.service.IService");
				saveTracks(reply.readString(), reply.createTypedArrayList(NetTrack.CREATOR));
				data.writeNoException();
				return true;
			case TRANSACTION_loadLocalTracks:
				reply.enforceInterface("com.oblarel.service.IService");
				List<Track> localTracks = loadLocalTracks(reply.readString());
				data.writeNoException();
				data.writeTypedList(localTracks);
				return true;
			case TRANSACTION_saveLocalTracks:
				reply.enforceInterface("com.oblarel.service.IService");
				saveLocalTracks(reply.readString(), reply.createTypedArrayList(Track.CREATOR));
				data.writeNoException();
				return true;
			// Codes not handled above fall through to Binder's own handling.
			default: 
				return super.onTransact(code, reply, data, flags);
			}
		}
		
		private static class Proxy implements IService {
			
			/**
			 * Binder of the remote service: the target of every transact, and what asBinder
			 * returns.
			 */
			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getValue(String key) throws RemoteException {
				String value = null; 
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(key);
					remote.transact(TRANSACTION_getValue, data, reply, 0);
					// readException rethrows an exception that the service side recorded in the
					// reply; otherwise it consumes the header onTransact writes with
					// writeNoException, leaving the result string next.
					reply.readException();
					value = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return value;
			}
			
			@Override
			public void putValue(String key, String value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(key);
					data.writeString(value);
					remote.transact(TRANSACTION_putValue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void remove(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(key);
					remote.transact(TRANSACTION_remove, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void saveDays(String dir, List<NetDay> days) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(dir);
					// writeTypedList writes a count followed by each element. A null list is
					// written as -1, which createTypedArrayList on the service side turns back
					// into null rather than an empty list.
					data.writeTypedList(days);
					remote.transact(TRANSACTION_saveDays, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<NetDay> loadDays(String dir) throws RemoteException {
				List<NetDay> days = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(dir);
					remote.transact(TRANSACTION_loadDays, data, reply, 0);
					reply.readException();
					// Rebuilds the list the Stub wrote with writeTypedList, using NetDay.CREATOR
					// for each element; it is null if the service returned a null list.
					days = reply.createTypedArrayList(NetDay.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return days;
			}

			@Override
			public void saveUser(String dir, NetUser user) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(dir);
					// Example: a null user writes 0 and no object, so onTransact's readInt() != 0
					// test fails and the service receives null. A non-null user writes 1 followed
					// by its own fields.
					if(user != null) {
						data.writeInt(1);
						user.writeToParcel(data, 0);
					}
					else
						data.writeInt(0);
					remote.transact(TRANSACTION_saveUser, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<NetTrack> loadTracks(String dir) throws RemoteException {
				List<NetTrack> tracks = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(dir);
					remote.transact(TRANSACTION_loadTracks, data, reply, 0);
					reply.readException();
					tracks = reply.createTypedArrayList(NetTrack.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return tracks;
			}

			@Override
			public void saveTracks(String dir, List<NetTrack> tracks) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(dir);
					data.writeTypedList(tracks);
					remote.transact(TRANSACTION_saveTracks, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<Track> loadLocalTracks(String dir) throws RemoteException {
				List<Track> tracks = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(dir);
					remote.transact(TRANSACTION_loadLocalTracks, data, reply, 0);
					reply.readException();
					tracks = reply.createTypedArrayList(Track.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return tracks;
			}

			@Override
			public void saveLocalTracks(String dir, List<Track> tracks) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IService");
					data.writeString(dir);
					data.writeTypedList(tracks);
					remote.transact(TRANSACTION_saveLocalTracks, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * Each method may throw RemoteException when called through a Proxy, for instance
	 * DeadObjectException if the service process has died.
	 */
	String getValue(String key) throws RemoteException;
	void putValue(String key, String value) throws RemoteException;
	void remove(String key) throws RemoteException;
	
	void saveDays(String dir, List<NetDay> days) throws RemoteException;
	List<NetDay> loadDays(String dir) throws RemoteException;
	
	void saveUser(String dir, NetUser user) throws RemoteException;
	
	List<NetTrack> loadTracks(String dir) throws RemoteException;
	void saveTracks(String dir, List<NetTrack> tracks) throws RemoteException;
	
	List<Track> loadLocalTracks(String dir) throws RemoteException;
	void saveLocalTracks(String dir, List<Track> tracks) throws RemoteException;
	
	/**
	 * Codes start at FIRST_CALL_TRANSACTION and are consecutive. onTransact and the Proxy both use
	 * these values, so renumbering one without the other sends a call to the wrong method, which
	 * then misreads its arguments.
	 */
	int TRANSACTION_getValue = IBinder.FIRST_CALL_TRANSACTION + 0;
	int TRANSACTION_putValue = IBinder.FIRST_CALL_TRANSACTION + 1;
	int TRANSACTION_remove= IBinder.FIRST_CALL_TRANSACTION + 2;
	
	int TRANSACTION_saveDays = IBinder.FIRST_CALL_TRANSACTION + 3;
	int TRANSACTION_loadDays = IBinder.FIRST_CALL_TRANSACTION + 4;
	
	int TRANSACTION_saveUser = IBinder.FIRST_CALL_TRANSACTION + 5;
	
	int TRANSACTION_loadTracks = IBinder.FIRST_CALL_TRANSACTION + 6;
	int TRANSACTION_saveTracks = IBinder.FIRST_CALL_TRANSACTION + 7;
	
	int TRANSACTION_loadLocalTracks = IBinder.FIRST_CALL_TRANSACTION + 8;
	int TRANSACTION_saveLocalTracks = IBinder.FIRST_CALL_TRANSACTION + 9;
	
}
