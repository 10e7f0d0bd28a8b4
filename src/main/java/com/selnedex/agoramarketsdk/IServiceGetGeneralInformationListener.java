package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.GeneralInformationResponse;

/**
 * Binder listener interface for returning data to the application
 */
public interface IServiceGetGeneralInformationListener extends IInterface
{
	/**
	 * Local receiver for a GeneralInformationResponse; the proxy side sends it over Binder.
	 */
	abstract class Stub extends Binder implements IServiceGetGeneralInformationListener{
		public Stub() {
			// Same descriptor as the proxy token and enforceInterface. Changing one without the
			// others breaks every call.
			this.attachInterface(this, "com.selnedex.agoramarketsdk.IServiceGetGeneralInformationListener");
		}

		/**
		 * Converts an {@link IBinder} into a {@link IServiceGetGeneralInformationListener}, creating a proxy if needed
		 * @param binder The {@link IBinder}
		 * @return Returns the appropriately cast {@link IServiceGetGeneralInformationListener}
		 */
		public static IServiceGetGeneralInformationListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationListener");
			// A local binder gives the object itself; otherwise a proxy is made.
			if(iInterface != null && iInterface instanceof IServiceGetGeneralInformationListener){
				return (IServiceGetGeneralInformationListener) iInterface;
			}
			else{
				return new GeneralInformationListenerProxy(binder);
			}
		}

		/**
		 * Default implementation of the application service listener
		 * @return The default implementation, or null if none is set
		 */
		public static IServiceGetGeneralInformationListener getDefaultImpl() {
			return GeneralInformationListenerProxy.defaultImpl;
		}

		/**
		 * Sets the service listener as the default implementation, only if none is set yet
		 * @param serviceGetGeneralInformationListener The service listener to associate with the default implementation
		 * @return Returns a value that indicates if the assignment was successful or not
		 */
		public static boolean setDefaultImpl(IServiceGetGeneralInformationListener serviceGetGeneralInformationListener) {
			// Only one default exists for this interface. Later or null assignments return false.
			if(GeneralInformationListenerProxy.defaultImpl != null){
				return false;
			}
			if(serviceGetGeneralInformationListener != null) {
				GeneralInformationListenerProxy.defaultImpl = serviceGetGeneralInformationListener;
				return true;
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){
				case INTERFACE_TRANSACTION:
					reply.writeString("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationListener");
					return true;
				case TRANSACTION_sendResult:{
					data.enforceInterface("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationListener");
					GeneralInformationResponse generalInformationResponse;
					// A non-zero marker means a response follows. 0 means the proxy sent null and
					// wrote nothing more.
					if((0 != data.readInt())){
						generalInformationResponse = GeneralInformationResponse.CREATOR.createFromParcel(data);
					}
					else{
						generalInformationResponse = null;
					}
					this.sendResult(generalInformationResponse);
					reply.writeNoException();
					return true;
				}
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public static class GeneralInformationListenerProxy implements IServiceGetGeneralInformationListener{
			public static IServiceGetGeneralInformationListener defaultImpl;
			private IBinder remote;
			public GeneralInformationListenerProxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendResult(GeneralInformationResponse generalInformationResponse) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken("com.selnedex.agoramarketsdk.IServiceGetGeneralInformationListener");
					// Writes 1 and then the response, or 0 alone for null. The marker lets
					// onTransact rebuild null.
					if((generalInformationResponse != null)){
						data.writeInt(1);
						generalInformationResponse.writeToParcel(data, 0);
					}
					else{
						data.writeInt(0);
					}
					// Blocking call (flags 0). The default handles it only if transact returns
					// false.
					if(!remote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().sendResult(generalInformationResponse);
						return;
					}
					// Rethrows any exception written by the remote listener.
					reply.readException();
				} finally {
					// Parcels are recycled whatever the outcome.
					reply.recycle();
					data.recycle();
				}
			}
		}

		static final int TRANSACTION_sendResult = 1;
	}

	/**
	 * Posts the result to the listener
	 * @param generalInformationResponse The result to post
	 */
	void sendResult(GeneralInformationResponse generalInformationResponse) throws RemoteException;

	/**
	 * Empty listener with no binder; sendResult ignores its argument.
	 */
	class Default implements IServiceGetGeneralInformationListener{
		@Override
		public void sendResult(GeneralInformationResponse generalInformationResponse) throws RemoteException {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
