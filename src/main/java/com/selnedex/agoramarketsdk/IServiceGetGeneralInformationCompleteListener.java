package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener interface for returning data to the application
 */
public interface IServiceGetGeneralInformationCompleteListener extends IInterface
{
	/**
	 * Listener for a plain string result. The string is passed through as is, with no parsing
	 * here.
	 */
	abstract class Stub extends Binder implements IServiceGetGeneralInformationCompleteListener{
		public Stub() {
			this.attachInterface(this, "com.selnedex.agoramarketsdk.IServiceGetGeneralInformationCompleteListener");
		}

		/**
		 * Converts an {@link IBinder} into a {@link IServiceGetGeneralInformationCompleteListener}, creating a proxy if needed
		 * @param binder The {@link IBinder}
		 * @return Returns the appropriately cast {@link IServiceGetGeneralInformationCompleteListener}
		 */
		public static IServiceGetGeneralInformationCompleteListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			// A binder from this process yields the registered object itself, so no parceling
			// takes place.
			IInterface iInterface = binder.queryLocalInterface("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationCompleteListener");
			if(iInterface != null && iInterface instanceof IServiceGetGeneralInformationCompleteListener){
				return (IServiceGetGeneralInformationCompleteListener) iInterface;
			}
			else{
				return new GeneralInformationCompleteListenerProxy(binder);
			}
		}

		/**
		 * Default implementation of the application service listener
		 * @return The default implementation, or null if none is set
		 */
		public static IServiceGetGeneralInformationCompleteListener getDefaultImpl() {
			return GeneralInformationCompleteListenerProxy.defaultImpl;
		}

		/**
		 * Sets the service listener as the default implementation, only if none is set yet
		 * @param serviceGetGeneralInformationCompleteListener The service listener to associate with the default implementation
		 * @return Returns a value that indicates if the assignment was successful or not
		 */
		public static boolean setDefaultImpl(IServiceGetGeneralInformationCompleteListener serviceGetGeneralInformationCompleteListener) {
			// The default is write-once: it stays as set, and null or repeat calls return false.
			if(GeneralInformationCompleteListenerProxy.defaultImpl != null){
				return false;
			}
			if(serviceGetGeneralInformationCompleteListener != null) {
				GeneralInformationCompleteListenerProxy.defaultImpl = serviceGetGeneralInformationCompleteListener;
				return true;
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){
				case INTERFACE_TRANSACTION:
					reply.writeString("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationCompleteListener");
					return true;
				case TRANSACTION_sendResult:{
					data.enforceInterface("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationCompleteListener");
					String responseString;
					// Reads the one string the proxy wrote. A null string survives the trip as
					// null.
					responseString = data.readString();
					this.sendResult(responseString);
					reply.writeNoException();
					return true;
				}
				default:
					// Unknown codes go to Binder, which still handles the standard system
					// transactions.
					return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public static class GeneralInformationCompleteListenerProxy implements IServiceGetGeneralInformationCompleteListener{
			public static IServiceGetGeneralInformationCompleteListener defaultImpl;
			private IBinder remote;
			public GeneralInformationCompleteListenerProxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendResult(String responseString) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationCompleteListener");
					data.writeString(responseString);
					// The default, if set, takes the call only when the remote reports the code
					// unhandled. Otherwise any reply exception is rethrown below.
					if(!remote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().sendResult(responseString);
						return;
					}
					reply.readException();
				} finally {
					// Recycling returns both parcels to the pool on every exit, including the
					// early return.
					reply.recycle();
					data.recycle();
				}
			}
		}

		static final int TRANSACTION_sendResult = 1;
	}

	void sendResult(String responseString) throws RemoteException;

	/**
	 * Does nothing and has no binder, so it only serves in-process use.
	 */
	class Default implements IServiceGetGeneralInformationCompleteListener{
		@Override
		public void sendResult(String responseString) throws RemoteException {}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
