/*
 * Defines the binder link between clients and the upload service, which reports upload state and
 * accepts retry, cancel and cache commands. On the service side, Stub.onTransact maps each
 * incoming transaction code to a method of the interface and writes the result into the reply
 * parcel. On the client side, Proxy does the reverse: it writes the interface token, sends the
 * matching code and reads the reply. Both sides rely on the TRANSACTION_ constants and on writing
 * and reading each reply's values in the same order. Stub.asInterface decides which side a caller
 * gets.
 */
package com.oblarel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oblarel.bean.TripParams;
import com.oblarel.net.bean.NetTrip;

/**
 * The upload service's binder, in the style of IUploadServiceCallback. Unlike the callbacks, every
 * call waits for its reply, so values come back and remote exceptions reach the caller.
 */
public interface IUploadService extends IInterface {

	public static abstract class Stub extends Binder implements IUploadService {

		/**
		 * attachInterface registers this object under the descriptor, so queryLocalInterface on
		 * this binder returns it and in-process callers skip parceling altogether.
		 */
		public Stub() {
			this.attachInterface(this, "com.oblarel.service.IUploadService");
		}

		/**
		 * Returns null for a null binder, the object itself in the same process, else a Proxy.
		 */
		public static IUploadService asInterface(IBinder binder) {

			if(binder == null)
				return null;

			// The descriptor must equal the one passed to attachInterface in the constructor; any
			// other string makes every caller get a Proxy even within the same process.
			IInterface iin = binder.queryLocalInterface("com.oblarel.service.IUploadService");
			if(iin != null && iin instanceof IUploadService)
				return (IUploadService) iin;

			return new IUploadService.Stub.Proxy(binder);
		}

		/**
		 * Runs on the service side for each incoming call. Each case first checks the caller's
		 * interface token, then calls the local method, then writes "no exception" followed by any
		 * return value, which is exactly the order Proxy reads them.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code) {
			// Answers a descriptor query with the interface name; no token check is done for this
			// system transaction.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.oblarel.service.IUploadService");
				return true;
			case TRANSACTION_registerCallback:
				data.enforceInterface("com.oblarel.service.IUploadService");
				// The callback arrives as a raw binder and is wrapped through the callback
				// interface's own asInterface, so a remote client's callback becomes a proxy the
				// service can call back on.
				registerCallback(IUploadServiceCallback.Stub.asInterface(data.readStrongBinder()));
				// For void methods the reply carries only this marker, which Proxy consumes with
				// readException.
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallback:
				data.enforceInterface("com.oblarel.service.IUploadService");
				unregisterCallback(IUploadServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_getPid:
				data.enforceInterface("com.oblarel.service.IUploadService");
				int result_getPid = getPid();
				reply.writeNoException();
				reply.writeInt(result_getPid);
				return true;
			case TRANSACTION_getUploadStatus:
				data.enforceInterface("com.oblarel.service.IUploadService");
				int result_getUploadStatus = getUploadStatus();
				reply.writeNoException();
				reply.writeInt(result_getUploadStatus);
				return true;
			case TRANSACTION_getTripParams:
				data.enforceInterface("com.oblarel.service.IUploadService");
				TripParams params = getTripParams();
				reply.writeNoException();
				// A TripParams is not parcelable: its trip and its spot json go as two values.
				reply.writeInt(params != null ? 1 : 0);
				// The trip is written before the spot json, and Proxy.getTripParams reads them in
				// the same order; swapping either side garbles the reply.
				if(params != null) {
					reply.writeParcelable(params.getTrip(), 0);
					reply.writeString(params.getSpotJson());
				}
				return true;
			case TRANSACTION_retryUploadData:
				data.enforceInterface("com.oblarel.service.IUploadService");
				retryUploadData();
				reply.writeNoException();
				return true;
			case TRANSACTION_retryUploadImages:
				data.enforceInterface("com.oblarel.service.IUploadService");
				retryUploadImages();
				reply.writeNoException();
				return true;
			case TRANSACTION_getImageTotal:
				data.enforceInterface("com.oblarel.service.IUploadService");
				int result_getImageTotal = getImageTotal();
				reply.writeNoException();
				reply.writeInt(result_getImageTotal);
				return true;
			case TRANSACTION_getImageSuccessCount:
				data.enforceInterface("com.oblarel.service.IUploadService");
				int result_getImageSuccessCount = getImageSuccessCount();
				reply.writeNoException();
				reply.writeInt(result_getImageSuccessCount);
				return true;
			case TRANSACTION_cancelUpload:
				data.enforceInterface("com.oblarel.service.IUploadService");
				cancelUpload();
				reply.writeNoException();
				return true;
			case TRANSACTION_getShareUrl:
				data.enforceInterface("com.oblarel.service.IUploadService");
				String result_getShareUrl = getShareUrl();
				reply.writeNoException();
				reply.writeString(result_getShareUrl);
				return true;
			case TRANSACTION_getTarget:
				data.enforceInterface("com.oblarel.service.IUploadService");
				String[] result_getTarget = getTarget();
				reply.writeNoException();
				// writeStringArray also accepts null, which createStringArray on the client side
				// reads back as null.
				reply.writeStringArray(result_getTarget);
				return true;
			case TRANSACTION_clearOfflineCache:
				data.enforceInterface("com.oblarel.service.IUploadService");
				clearOfflineCache();
				reply.writeNoException();
				return true;
			// Codes not listed here go to Binder's own handling, which serves system transactions
			// and returns false for unknown codes.
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			// On the service side the stub is its own binder, which is what gets returned from the
			// service's bind.
			return this;
		}

		/**
		 * Client side for a service in another process. Each call obtains two parcels and recycles
		 * them in finally.
		 */
		private static class Proxy implements IUploadService {

			/**
			 * Binder of the service in the other process; every call goes through its transact.
			 */
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder rather than this proxy, so passing the proxy on hands
				// over the service's real binder.
				return remote;
			}

			@Override
			public void registerCallback(IUploadServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					// A null callback is sent as a null binder instead of failing here.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Flags 0 makes the call synchronous: this thread blocks until the service has
					// run the method and filled the reply.
					remote.transact(TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows an exception the service side recorded, before any return value is
					// read.
					reply.readException();
				} finally {
					// The reply is recycled before data, and both are recycled in finally, so the
					// two pooled parcels go back even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IUploadServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getPid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_getPid, data, reply, 0);
					reply.readException();
					// The int is read only after readException, matching the service writing
					// writeNoException before writeInt.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getUploadStatus() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_getUploadStatus, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public TripParams getTripParams() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_getTripParams, data, reply, 0);
					reply.readException();
					// Reads the presence flag the service writes first: 0 means getTripParams
					// returned null there, and nothing else follows in the reply.
					if(reply.readInt() == 0)
						return null;
					TripParams params = new TripParams();
					// The NetTrip class loader is passed so readParcelable can find the class
					// named in the parcel.
					params.setTrip((NetTrip) reply.readParcelable(NetTrip.class.getClassLoader()));
					params.setSpotJson(reply.readString());
					return params;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void retryUploadData() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_retryUploadData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void retryUploadImages() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_retryUploadImages, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getImageTotal() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_getImageTotal, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getImageSuccessCount() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_getImageSuccessCount, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void cancelUpload() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_cancelUpload, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getShareUrl() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_getShareUrl, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String[] getTarget() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_getTarget, data, reply, 0);
					reply.readException();
					// Reads the array written by writeStringArray, including its length prefix.
					return reply.createStringArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clearOfflineCache() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadService");
					remote.transact(TRANSACTION_clearOfflineCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	void registerCallback(IUploadServiceCallback callback) throws RemoteException;
	void unregisterCallback(IUploadServiceCallback callback) throws RemoteException;
	int getPid() throws RemoteException;
	int getUploadStatus() throws RemoteException;
	TripParams getTripParams() throws RemoteException;
	void retryUploadData() throws RemoteException;
	void retryUploadImages() throws RemoteException;
	int getImageTotal() throws RemoteException;
	int getImageSuccessCount() throws RemoteException;
	void cancelUpload() throws RemoteException;
	String getShareUrl() throws RemoteException;
	String[] getTarget() throws RemoteException;
	void clearOfflineCache() throws RemoteException;

	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; inserting or reordering
	 * an entry shifts the codes that follow, so client and service must be built from the same
	 * copy of this interface.
	 */
	int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
	int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
	int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 2;
	int TRANSACTION_getUploadStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
	int TRANSACTION_getTripParams = IBinder.FIRST_CALL_TRANSACTION + 4;
	int TRANSACTION_retryUploadData = IBinder.FIRST_CALL_TRANSACTION + 5;
	int TRANSACTION_retryUploadImages = IBinder.FIRST_CALL_TRANSACTION + 6;
	int TRANSACTION_getImageTotal = IBinder.FIRST_CALL_TRANSACTION + 7;
	int TRANSACTION_getImageSuccessCount = IBinder.FIRST_CALL_TRANSACTION + 8;
	int TRANSACTION_cancelUpload = IBinder.FIRST_CALL_TRANSACTION + 9;
	int TRANSACTION_getShareUrl = IBinder.FIRST_CALL_TRANSACTION + 10;
	int TRANSACTION_getTarget = IBinder.FIRST_CALL_TRANSACTION + 11;
	int TRANSACTION_clearOfflineCache = IBinder.FIRST_CALL_TRANSACTION + 12;

}
