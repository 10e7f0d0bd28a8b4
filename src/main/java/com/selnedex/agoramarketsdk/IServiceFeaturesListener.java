package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.ActiveFeature;

import java.util.List;

/**
 * Binder listener interface for returning data to the application
 */
public interface IServiceFeaturesListener extends IInterface
{
	abstract class Stub extends Binder implements IServiceFeaturesListener{
		public Stub() {
			// The descriptor must be identical here, in enforceInterface and in the proxy's
			// interface token, or calls fail to match.
			this.attachInterface(this, "com.selnedex.agoramarketsdk.IServiceFeaturesListener");
		}

		/**
		 * Converts an {@link IBinder} into a {@link IServiceFeaturesListener}, creating a proxy if needed
		 * @param binder The {@link IBinder}
		 * @return Returns the appropriately cast {@link IServiceFeaturesListener}
		 */
		public static IServiceFeaturesListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface("com.selnedex.agoramarketsdk.IServiceFeaturesListener");
			// Returning the local object when the binder lives in this process avoids a proxy and
			// parceling.
			if(iInterface != null && iInterface instanceof IServiceFeaturesListener){
				return (IServiceFeaturesListener) iInterface;
			}
			else{
				return new FeaturesListenerProxy(binder);
			}
		}

		/**
		 * Default implementation of the application service listener
		 * @return The default implementation, or null if none is set
		 */
		public static IServiceFeaturesListener getDefaultImpl() {
			return FeaturesListenerProxy.defaultImpl;
		}

		/**
		 * Sets the service listener as the default implementation, only if none is set yet
		 * @param serviceFeaturesListener The service listener to associate with the default implementation
		 * @return Returns a value that indicates if the assignment was successful or not
		 */
		public static boolean setDefaultImpl(IServiceFeaturesListener serviceFeaturesListener) {
			// A set default is never replaced, and a null listener is refused. Both cases return
			// false.
			if(FeaturesListenerProxy.defaultImpl != null){
				return false;
			}
			if(serviceFeaturesListener != null) {
				FeaturesListenerProxy.defaultImpl = serviceFeaturesListener;
				return true;
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){
				case INTERFACE_TRANSACTION:
					reply.writeString("com.selnedex.agoramarketsdk.IServiceFeaturesListener");
					return true;
				case TRANSACTION_sendResult:{
					// Throws if the caller wrote a different interface token, before any data is
					// read.
					data.enforceInterface("com.selnedex.agoramarketsdk.IServiceFeaturesListener");
					List<ActiveFeature> response = data.createTypedArrayList(ActiveFeature.CREATOR);
					this.sendResult(response);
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

		public static class FeaturesListenerProxy implements IServiceFeaturesListener{
			/**
			 * Shared by every proxy of this interface. It is used only when transact returns
			 * false.
			 */
			public static IServiceFeaturesListener defaultImpl;

			private IBinder remote;
			public FeaturesListenerProxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendResult(List<ActiveFeature> response) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken("com.selnedex.agoramarketsdk.IServiceFeaturesListener");
					data.writeTypedList(response);
					if(!remote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().sendResult(response);
						return;
					}
					// Rethrows, in the caller's thread, an exception the listener wrote into the
					// reply.
					reply.readException();
				} finally {
					// Both parcels are recycled on every path, including the early return to the
					// default.
					reply.recycle();
					data.recycle();
				}
			}
		}

		static final int TRANSACTION_sendResult = 1;
	}

	void sendResult(List<ActiveFeature> response) throws RemoteException;

	class Default implements IServiceFeaturesListener{
		@Override
		public void sendResult(List<ActiveFeature> response) throws RemoteException {}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
