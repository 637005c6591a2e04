/*
 * Defines a callback interface that lets code running an upload report its start, progress,
 * failures, per-item results, a share URL and a final summary to a listener, possibly in another
 * process, over Android Binder. The listener extends Stub and implements the seven methods, while
 * the reporting side wraps the listener's binder with Stub.asInterface and calls them. Every Proxy
 * call is one-way: it sends the descriptor token and arguments and returns at once, so no result
 * or remote exception comes back to the caller. Stub.onTransact reads the arguments back in the
 * order the Proxy wrote them and invokes the matching method.
 */
package com.oblarel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUploadServiceCallback extends IInterface {
	
	public static abstract class Stub extends Binder implements IUploadServiceCallback {
		
		public Stub() {
			// Attaching the descriptor makes queryLocalInterface return this object, so
			// asInterface hands back the listener itself when it lives in the same process.
			this.attachInterface(this, "com.oblarel.service.IUploadServiceCallback");
		}
		
		/**
		 * Returns null for a null binder, and the local object when the descriptor matches in this
		 * process. Otherwise it wraps the binder in a new Proxy.
		 */
		public static IUploadServiceCallback asInterface(IBinder binder) {
			
			if(binder == null) 
				return null;
			
			IInterface iin = binder.queryLocalInterface("com.oblarel.service.IUploadServiceCallback");
			if(iin != null && iin instanceof IUploadServiceCallback)
				return (IUploadServiceCallback) iin;
			
			return new IUploadServiceCallback.Stub.Proxy(binder);
		}

		/**
		 * As in IService, the parameter named reply is the incoming parcel and data is the
		 * response. No case writes a no-exception header or result, since the Proxy sends every
		 * call one-way with no reply parcel to read.
		 */
		@Override
		public boolean onTransact(int code, Parcel reply, Parcel data, int flags)
				throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION:
				data.writeString("com.oblarel.service.IUploadServiceCallback");
				return true;
			case TRANSACTION_onUploadStart:
				reply.enforceInterface("com.oblarel.service.IUploadServiceCallback");
				onUploadStart();
				return true;
			case TRANSACTION_onUploadResult:
				reply.enforceInterface("com.oblarel.service.IUploadServiceCallback");
				onUploadResult(reply.readString(), reply.readString());
				return true;
			case TRANSACTION_onUploadFinished:
				reply.enforceInterface("com.oblarel.service.IUploadServiceCallback");
				onUploadFinished(reply.readString(), reply.readString(), reply.readString());
				return true;
			case TRANSACTION_onProgress:
				reply.enforceInterface("com.oblarel.service.IUploadServiceCallback");
				// onProgress and onUploadProgress carry the same two ints, index then percent, but
				// use different codes, so each reaches its own method.
				onProgress(reply.readInt(), reply.readInt());
				return true;
			case TRANSACTION_onUploadFail:
				reply.enforceInterface("com.oblarel.service.IUploadServiceCallback");
				onUploadFail(reply.readInt());
				return true;
			case TRANSACTION_onUploadProgress:
				reply.enforceInterface("com.oblarel.service.IUploadServiceCallback");
				onUploadProgress(reply.readInt(), reply.readInt());
				return true;
			case TRANSACTION_onShareUrl:
				reply.enforceInterface("com.oblarel.service.IUploadServiceCallback");
				onShareUrl(reply.readString());
				return true;
			default:
				return super.onTransact(code, reply, data, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Caller-side wrapper for a listener in another process. Each method obtains one parcel,
		 * writes the token and arguments, sends them with FLAG_ONEWAY and recycles the parcel in
		 * finally.
		 */
		private static class Proxy implements IUploadServiceCallback {
			
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			@Override
			public void onUploadStart() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadServiceCallback");
					// FLAG_ONEWAY makes transact return without waiting for the listener to run
					// the method, and the reply parcel is null because a one-way call gets no
					// reply.
					remote.transact(TRANSACTION_onUploadStart, data, null, Binder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
			
			@Override
			public void onShareUrl(String shareUrl) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadServiceCallback");
					data.writeString(shareUrl);
					remote.transact(TRANSACTION_onShareUrl, data, null, Binder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onProgress(int index, int percent) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadServiceCallback");
					data.writeInt(index);
					data.writeInt(percent);
					remote.transact(TRANSACTION_onProgress, data, null, Binder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onUploadFail(int index) throws RemoteException {
				Parcel data =  Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadServiceCallback");
					data.writeInt(index);
					remote.transact(TRANSACTION_onUploadFail, data, null, Binder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onUploadProgress(int index, int percent) throws RemoteException {
				Parcel data =  Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadServiceCallback");
					data.writeInt(index);
					data.writeInt(percent);
					remote.transact(TRANSACTION_onUploadProgress, data, null, Binder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onUploadResult(String path, String result)
					throws RemoteException {
				Parcel data =  Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadServiceCallback");
					data.writeString(path);
					data.writeString(result);
					remote.transact(TRANSACTION_onUploadResult, data, null, Binder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			/**
			 * The three strings are written in parameter order, and onTransact reads them with
			 * three readString calls in that same order; swapping two writes here would swap the
			 * values the listener receives.
			 */
			@Override
			public void onUploadFinished(String tripStatus, String tripMeta, String uploadResults)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.oblarel.service.IUploadServiceCallback");
					data.writeString(tripStatus);
					data.writeString(tripMeta);
					data.writeString(uploadResults);
					remote.transact(TRANSACTION_onUploadFinished, data, null, Binder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
	
	void onUploadStart() throws RemoteException;
	void onShareUrl(String shareUrl) throws RemoteException;
	void onProgress(int index, int percent) throws RemoteException;
	void onUploadFail(int index) throws RemoteException;
	void onUploadProgress(int index, int percent) throws RemoteException;
	void onUploadResult(String path, String result) throws RemoteException;
	void onUploadFinished(String tripStatus, String tripMeta, String uploadResults) throws RemoteException;
	
	/**
	 * Consecutive codes from FIRST_CALL_TRANSACTION, numbered in declaration order rather than in
	 * onTransact's case order. Dispatch is by value, so the case order does not matter, but the
	 * Stub and Proxy must share these numbers.
	 */
	int TRANSACTION_onUploadStart = IBinder.FIRST_CALL_TRANSACTION + 0;
	int TRANSACTION_onShareUrl = IBinder.FIRST_CALL_TRANSACTION + 1;
	int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
	int TRANSACTION_onUploadFail = IBinder.FIRST_CALL_TRANSACTION + 3;
	int TRANSACTION_onUploadProgress = IBinder.FIRST_CALL_TRANSACTION + 4;
	int TRANSACTION_onUploadResult = IBinder.FIRST_CALL_TRANSACTION + 5;
	int TRANSACTION_onUploadFinished= IBinder.FIRST_CALL_TRANSACTION + 6;

}
