/*
 * Carries chat calls across a Binder. Proxy turns sendMessage and initSocket into parcels, and
 * Stub.onTransact reads them back and calls the service's own implementation. Both sides must
 * agree on the descriptor and the transaction codes, and every parcel starts with the interface
 * token that onTransact checks. asInterface picks the side a caller gets: the Stub itself when the
 * binder is in the same process, otherwise a Proxy.
 */
package com.beltalin.kppw.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// 聊天服务接口，按 aidl 工具由 src/main/aidl/com/beltalin/kppw/aidl/IChatService.aidl 生成的形式手写
public interface IChatService extends IInterface {

	// 发送一条消息（Msg 的 JSON）
	void sendMessage(String msgJson) throws RemoteException;

	// （重新）连接聊天服务器
	void initSocket() throws RemoteException;

	public static abstract class Stub extends Binder implements IChatService {

		private static final String DESCRIPTOR = "com.beltalin.kppw.aidl.IChatService";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION and must match on the Stub and Proxy sides, or a
		 * call is routed to the wrong method.
		 */
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_initSocket = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface in asInterface return this
			// object within the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IChatService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IChatService) {
				return (IChatService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's interface query with the descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_sendMessage:
				// Checks that the parcel's leading token is this descriptor before the argument
				// written by the proxy is read.
				data.enforceInterface(DESCRIPTOR);
				sendMessage(data.readString());
				// Writes the no-exception marker that the proxy's readException consumes.
				reply.writeNoException();
				return true;
			case TRANSACTION_initSocket:
				data.enforceInterface(DESCRIPTOR);
				initSocket();
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IChatService {

			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void sendMessage(String msgJson) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(msgJson);
				transact(TRANSACTION_sendMessage, data);
			}

			@Override
			public void initSocket() throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				transact(TRANSACTION_initSocket, data);
			}

			private void transact(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flag 0 makes the call synchronous, so it waits for the reply. readException
					// rethrows an exception written by the remote side, and finally recycles both
					// parcels even when a call throws.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
