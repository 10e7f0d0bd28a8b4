package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.AggregatedApplicationOperation;

import java.util.List;

/**
 * Binder listener interface for returning data to the application
 */
public interface IServiceGetAgregatedOperationsListener extends IInterface
{
	/**
	 * Receiving end for aggregated operations. A subclass implements sendResult and is handed out
	 * through asBinder.
	 */
	abstract class Stub extends Binder implements IServiceGetAgregatedOperationsListener{
		public Stub() {
			// Attaching the descriptor makes queryLocalInterface find this object when caller and
			// listener share a process.
			this.attachInterface(this, "com.selnedex.agoramarketsdk.IServiceGetAgregatedOperationsListener");
		}

		/**
		 * Converts an {@link IBinder} into a {@link IServiceGetAgregatedOperationsListener}, creating a proxy if needed
		 * @param binder The {@link IBinder}
		 * @return Returns the appropriately cast {@link IServiceGetAgregatedOperationsListener}
		 */
		public static IServiceGetAgregatedOperationsListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface("com.selnedex.agoramarketsdk.IServiceGetAgregatedOperationsListener");
			// A local object is cast and used directly. Any other binder, including one from
			// another process, is wrapped in a new proxy.
			if(iInterface != null && iInterface instanceof IServiceGetAgregatedOperationsListener){
				return (IServiceGetAgregatedOperationsListener) iInterface;
			}
			else{
				return new AggregatedOperationsListenerProxy(binder);
			}
		}

		/**
		 * Default implementation of the application service listener
		 * @return The default implementation, or null if none is set
		 */
		public static IServiceGetAgregatedOperationsListener getDefaultImpl() {
			return AggregatedOperationsListenerProxy.defaultImpl;
		}

		/**
		 * Sets the service listener as the default implementation, only if none is set yet
		 * @param serviceGetAggregatedOperationsListener The service listener to associate with the default implementation
		 * @return Returns a value that indicates if the assignment was successful or not
		 */
		public static boolean setDefaultImpl(IServiceGetAgregatedOperationsListener serviceGetAggregatedOperationsListener) {
			// The first successful assignment wins, and a null argument also returns false.
			if(AggregatedOperationsListenerProxy.defaultImpl != null){
				return false;
			}
			if(serviceGetAggregatedOperationsListener != null) {
				AggregatedOperationsListenerProxy.defaultImpl = serviceGetAggregatedOperationsListener;
				return true;
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){
				case INTERFACE_TRANSACTION:
					reply.writeString("com.selnedex.agoramarketsdk.IServiceGetAgregatedOperationsListener");
					return true;
				case TRANSACTION_sendResult:{
					data.enforceInterface("com.selnedex.agoramarketsdk.IServiceGetAgregatedOperationsListener");
					// Must read exactly what the proxy wrote after the token: one typed list,
					// possibly null.
					List<AggregatedApplicationOperation> aggregatedOperations = data.createTypedArrayList(AggregatedApplicationOperation.CREATOR);
					this.sendResult(aggregatedOperations);
					// Marks success in the reply so the proxy's readException finds nothing to
					// throw.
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

		public static class AggregatedOperationsListenerProxy implements IServiceGetAgregatedOperationsListener{
			public static IServiceGetAgregatedOperationsListener defaultImpl;
			private IBinder remote;
			public AggregatedOperationsListenerProxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendResult(List<AggregatedApplicationOperation> aggregatedOperations) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken("com.selnedex.agoramarketsdk.IServiceGetAgregatedOperationsListener");
					data.writeTypedList(aggregatedOperations);
					// A false result from transact means the code was not handled. Only then, and
					// only with a default set, is the default called with the same list.
					if(!remote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().sendResult(aggregatedOperations);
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
		 * Shared by both sides; it matches IBinder.FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_sendResult = 1;
	}

	void sendResult(List<AggregatedApplicationOperation> aggregatedOperations) throws RemoteException;

	class Default implements IServiceGetAgregatedOperationsListener{
		@Override
		public void sendResult(List<AggregatedApplicationOperation> aggregatedOperations) throws RemoteException {}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
