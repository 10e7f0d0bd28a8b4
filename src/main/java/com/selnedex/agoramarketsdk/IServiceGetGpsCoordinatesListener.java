package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.GpsCoordinates;

/**
 * Binder listener interface for returning data to the application
 */
public interface IServiceGetGpsCoordinatesListener extends IInterface
{
	/**
	 * Local side of the GPS coordinates callback; implement sendResult in a subclass.
	 */
	abstract class Stub extends Binder implements IServiceGetGpsCoordinatesListener{
		public Stub() {
			// Lets queryLocalInterface return this instance for in-process callers.
			this.attachInterface(this, "com.selnedex.agoramarketsdk.IServiceGetGpsCoordinatesListener");
		}

		/**
		 * Converts an {@link IBinder} into a {@link IServiceGetGpsCoordinatesListener}, creating a proxy if needed
		 * @param binder The {@link IBinder}
		 * @return Returns the appropriately cast {@link IServiceGetGpsCoordinatesListener}
		 */
		public static IServiceGetGpsCoordinatesListener asInterface(IBinder binder) {
			// A null binder returns null instead of a proxy.
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface("com.selnedex.agoramarketsdk.IServiceGetGpsCoordinatesListener");
			// Direct use in the same process means the coordinates object is passed by reference,
			// not copied through a parcel.
			if(iInterface != null && iInterface instanceof IServiceGetGpsCoordinatesListener){
				return (IServiceGetGpsCoordinatesListener) iInterface;
			}
			else{
				return new GpsCoordinatesListenerProxy(binder);
			}
		}

		/**
		 * Default implementation of the application service listener
		 * @return The default implementation, or null if none is set
		 */
		public static IServiceGetGpsCoordinatesListener getDefaultImpl() {
			return GpsCoordinatesListenerProxy.defaultImpl;
		}

		/**
		 * Sets the service listener as the default implementation, only if none is set yet
		 * @param serviceGetGpsCoordinatesListener The service listener to associate with the default implementation
		 * @return Returns a value that indicates if the assignment was successful or not
		 */
		public static boolean setDefaultImpl(IServiceGetGpsCoordinatesListener serviceGetGpsCoordinatesListener) {
			// Set-once rule: an existing default is kept and false is returned. Null is refused
			// too.
			if(GpsCoordinatesListenerProxy.defaultImpl != null){
				return false;
			}
			if(serviceGetGpsCoordinatesListener != null) {
				GpsCoordinatesListenerProxy.defaultImpl = serviceGetGpsCoordinatesListener;
				return true;
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){
				case INTERFACE_TRANSACTION:
					reply.writeString("com.selnedex.agoramarketsdk.IServiceGetGpsCoordinatesListener");
					return true;
				case TRANSACTION_sendResult:{
					data.enforceInterface("com.selnedex.agoramarketsdk.IServiceGetGpsCoordinatesListener");
					GpsCoordinates gpsCoordinates;
					// The int marker from the proxy tells whether coordinates follow; 0 gives
					// null.
					if((0 != data.readInt())){
						gpsCoordinates = GpsCoordinates.CREATOR.createFromParcel(data);
					}
					else{
						gpsCoordinates = null;
					}
					this.sendResult(gpsCoordinates);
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

		public static class GpsCoordinatesListenerProxy implements IServiceGetGpsCoordinatesListener{
			public static IServiceGetGpsCoordinatesListener defaultImpl;
			private IBinder remote;
			public GpsCoordinatesListenerProxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendResult(GpsCoordinates gpsCoordinates) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken("com.selnedex.agoramarketsdk.IServiceGetGpsCoordinatesListener");
					// Null coordinates are sent as a single 0; otherwise 1 precedes the parceled
					// object.
					if((gpsCoordinates != null)){
						data.writeInt(1);
						gpsCoordinates.writeToParcel(data, 0);
					}
					else{
						data.writeInt(0);
					}
					// Falls back to the shared default only if the remote reports the code
					// unhandled and a default exists.
					if(!remote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().sendResult(gpsCoordinates);
						return;
					}
					// Rethrows an exception that the listener side wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Must match on both sides; it equals IBinder.FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_sendResult = 1;
	}

	/**
	 * Posts the result to the listener
	 * @param gpsCoordinates The result to post
	 */
	void sendResult(GpsCoordinates gpsCoordinates) throws RemoteException;

	class Default implements IServiceGetGpsCoordinatesListener{
		@Override
		public void sendResult(GpsCoordinates gpsCoordinates) throws RemoteException {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
