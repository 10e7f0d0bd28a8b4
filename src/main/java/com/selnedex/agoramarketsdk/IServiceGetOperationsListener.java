package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.OperationsResponse;

/**
 * Binder listener interface for returning data to the application
 */
public interface IServiceGetOperationsListener extends IInterface
{
	/**
	 * Callback receiving an OperationsResponse; subclasses implement sendResult.
	 */
	abstract class Stub extends Binder implements IServiceGetOperationsListener{
		public Stub() {
			// The descriptor registered here is what queryLocalInterface looks up and what the
			// proxy token must equal.
			this.attachInterface(this, "com.selnedex.agoramarketsdk.IServiceGetOperationsListener");
		}

		/**
		 * Converts an {@link IBinder} into a {@link IServiceGetOperationsListener}, creating a proxy if needed
		 * @param binder The {@link IBinder}
		 * @return Returns the appropriately cast {@link IServiceGetOperationsListener}
		 */
		public static IServiceGetOperationsListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface("com.selnedex.agoramarketsdk.IServiceGetOperationsListener");
			// Same-process binders yield the local object; others get a fresh proxy on each call.
			if(iInterface != null && iInterface instanceof IServiceGetOperationsListener){
				return (IServiceGetOperationsListener) iInterface;
			}
			else{
				return new OperationsListenerProxy(binder);
			}
		}

		/**
		 * Default implementation of the application service listener
		 * @return The default implementation, or null if none is set
		 */
		public static IServiceGetOperationsListener getDefaultImpl() {
			return OperationsListenerProxy.defaultImpl;
		}

		/**
		 * Sets the service listener as the default implementation, only if none is set yet
		 * @param serviceGetOperationsListener The service listener to associate with the default implementation
		 * @return Returns a value that indicates if the assignment was successful or not
		 */
		public static boolean setDefaultImpl(IServiceGetOperationsListener serviceGetOperationsListener) {
			// Returns false without change when a default exists or the argument is null.
			if(OperationsListenerProxy.defaultImpl != null){
				return false;
			}
			if(serviceGetOperationsListener != null) {
				OperationsListenerProxy.defaultImpl = serviceGetOperationsListener;
				return true;
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){
				case INTERFACE_TRANSACTION:
					reply.writeString("com.selnedex.agoramarketsdk.IServiceGetOperationsListener");
					return true;
				case TRANSACTION_sendResult:{
					// Rejects calls whose token was written for another interface.
					data.enforceInterface("com.selnedex.agoramarketsdk.IServiceGetOperationsListener");
					OperationsResponse operationsResponse;
					// Zero means the proxy sent null operations. Any other value means an
					// OperationsResponse follows.
					if((0 != data.readInt())){
						operationsResponse = OperationsResponse.CREATOR.createFromParcel(data);
					}
					else{
						operationsResponse = null;
					}
					this.sendResult(operationsResponse);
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

		public static class OperationsListenerProxy implements IServiceGetOperationsListener{
			public static IServiceGetOperationsListener defaultImpl;
			private IBinder remote;
			public OperationsListenerProxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendResult(OperationsResponse operations) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken("com.selnedex.agoramarketsdk.IServiceGetOperationsListener");
					// The presence marker goes first so the receiver knows whether to parse an
					// object.
					if((operations != null)){
						data.writeInt(1);
						operations.writeToParcel(data, 0);
					}
					else{
						data.writeInt(0);
					}
					// If the remote side has no handler for the code, the default, when set, gets
					// the same operations object.
					if(!remote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().sendResult(operations);
						return;
					}
					// Propagates an exception reported by the listener.
					reply.readException();
				} finally {
					// Released on every path, including the early return above.
					reply.recycle();
					data.recycle();
				}
			}
		}

		static final int TRANSACTION_sendResult = 1;
	}

	/**
	 * Posts the result to the listener
	 * @param operations The result to post
	 */
	void sendResult(OperationsResponse operations) throws RemoteException;

	/**
	 * No-op listener. asBinder is null, so there is no remote to call.
	 */
	class Default implements IServiceGetOperationsListener{
		@Override
		public void sendResult(OperationsResponse operations) throws RemoteException {}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
