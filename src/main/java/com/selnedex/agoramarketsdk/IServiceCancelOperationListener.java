package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.ApplicationOperationDto;

import java.util.List;

/**
 * Binder listener interface for returning data to the application
 */
public interface IServiceCancelOperationListener extends IInterface
{
	/**
	 * Local side of the callback: subclass it and implement sendResult to receive results that
	 * arrive over Binder.
	 */
	abstract class Stub extends Binder implements IServiceCancelOperationListener{
		public Stub() {
			// Registering under this descriptor lets queryLocalInterface return this object in its
			// own process. The proxy and onTransact use the same string.
			this.attachInterface(this, "com.selnedex.agoramarketsdk.IServiceCancelOperationListener");
		}

		/**
		 * Converts an {@link IBinder} into a {@link IServiceCancelOperationListener}, creating a proxy if needed
		 * @param binder The {@link IBinder}
		 * @return Returns the appropriately cast {@link IServiceCancelOperationListener}
		 */
		public static IServiceCancelOperationListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface("com.selnedex.agoramarketsdk.IServiceCancelOperationListener");
			// In the same process the object is returned as is, so calls run directly without
			// parceling.
			if(iInterface != null && iInterface instanceof IServiceCancelOperationListener){
				return (IServiceCancelOperationListener)iInterface;
			}
			else{
				return new CancelOperationListenerProxy(binder);
			}
		}

		/**
		 * Default implementation of the application service listener
		 * @return The default implementation, or null if none is set
		 */
		public static IServiceCancelOperationListener getDefaultImpl() {
			return CancelOperationListenerProxy.defaultImpl;
		}

		/**
		 * Sets the service listener as the default implementation, only if none is set yet
		 * @param serviceCancelOperationListener The service listener to associate with the default implementation
		 * @return Returns a value that indicates if the assignment was successful or not
		 */
		public static boolean setDefaultImpl(IServiceCancelOperationListener serviceCancelOperationListener) {
			// Only the first non-null listener is kept. Later calls and a null argument return
			// false without changing it.
			if(CancelOperationListenerProxy.defaultImpl != null){
				return false;
			}
			if(serviceCancelOperationListener != null) {
				CancelOperationListenerProxy.defaultImpl = serviceCancelOperationListener;
				return true;
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){
				case INTERFACE_TRANSACTION:
					reply.writeString("com.selnedex.agoramarketsdk.IServiceCancelOperationListener");
					return true;
				case TRANSACTION_sendResult:{
					data.enforceInterface("com.selnedex.agoramarketsdk.IServiceCancelOperationListener");
					// A list written as null by the proxy is read back as null.
					List<ApplicationOperationDto> operations = data.createTypedArrayList(ApplicationOperationDto.CREATOR);
					this.sendResult(operations);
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

		public static class CancelOperationListenerProxy implements IServiceCancelOperationListener{
			public static IServiceCancelOperationListener defaultImpl;
			private IBinder remote;
			public CancelOperationListenerProxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendResult(List<ApplicationOperationDto> operations) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken("com.selnedex.agoramarketsdk.IServiceCancelOperationListener");
					data.writeTypedList(operations);
					// Flags 0 make this a blocking call that waits for the reply. When the remote
					// does not handle the code, the shared default, if set, receives the call
					// instead.
					if(!remote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().sendResult(operations);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Both sides must use the same code; it equals IBinder.FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_sendResult = 1;
	}

	void sendResult(List<ApplicationOperationDto> operations) throws RemoteException;

	class Default implements IServiceCancelOperationListener{
		@Override
		public void sendResult(List<ApplicationOperationDto> operations) throws RemoteException {}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
