/*
 * Defines a Binder callback through which one process tells another that data changed or that a
 * RemoteViews for a key was updated. Stub is the receiving side: onTransact unpacks each incoming
 * Parcel and calls the matching abstract method. Proxy is the sending side: it packs the arguments
 * in the same order, transacts with the shared code and waits for the reply. Both sides must agree
 * on the descriptor, the transaction codes and the field order. A process-wide default
 * implementation held in Proxy can take calls the remote end reports as not handled.
 */
package com.huawei.experience.sports.remote.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

import java.util.List;

public interface IRemoteSportsCallback extends IInterface {
  void notifyDataChanged() throws RemoteException;
  
  void onRemoteViewUpdated(RemoteViews views, String key, List<String> keys) throws RemoteException;
  
  public static abstract class Stub extends Binder implements IRemoteSportsCallback {
    private static final String DESCRIPTOR = "com.huawei.experience.sports.remote.service.IRemoteSportsCallback";
    
    /**
     * These codes are shared with remote peers, so changing either value breaks calls from peers
     * still using the old numbers.
     */
    static final int TRANSACTION_notifyDataChanged = 2;
    
    static final int TRANSACTION_onRemoteViewUpdated = 1;
    
    public Stub() {
      attachInterface(this, "com.huawei.experience.sports.remote.service.IRemoteSportsCallback");
    }
    
    /**
     * Returns the object itself when the binder lives in this process, so calls skip parceling;
     * otherwise it wraps the binder in a Proxy. A null binder yields null.
     */
    public static IRemoteSportsCallback asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.huawei.experience.sports.remote.service.IRemoteSportsCallback");
      if (iInterface != null && iInterface instanceof IRemoteSportsCallback)
        return (IRemoteSportsCallback)iInterface; 
      return new IRemoteSportsCallback.Stub.Proxy(binder);
    }
    
    public static IRemoteSportsCallback getDefaultImpl() {
      return IRemoteSportsCallback.Stub.Proxy.sDefaultImpl;
    }
    
    /**
     * Only the first non-null implementation is kept; later calls, or a null argument, leave it
     * unchanged and return false.
     */
    public static boolean setDefaultImpl(IRemoteSportsCallback impl) {
      if (IRemoteSportsCallback.Stub.Proxy.sDefaultImpl == null && impl != null) {
        IRemoteSportsCallback.Stub.Proxy.sDefaultImpl = impl;
        return true;
      } 
      return false;
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 2 runs notifyDataChanged, code 1 falls through to onRemoteViewUpdated below, the
      // descriptor query writes the descriptor, and any other code goes to Binder's own handling.
      if (code != 1) {
        if (code != 2) {
          // 1598968902 is the INTERFACE_TRANSACTION code
          if (code != 1598968902)
            return super.onTransact(code, data, reply, flags); 
          reply.writeString("com.huawei.experience.sports.remote.service.IRemoteSportsCallback");
          return true;
        } 
        data.enforceInterface("com.huawei.experience.sports.remote.service.IRemoteSportsCallback");
        notifyDataChanged();
        reply.writeNoException();
        return true;
      } 
      data.enforceInterface("com.huawei.experience.sports.remote.service.IRemoteSportsCallback");
      RemoteViews views;
      // Reads in exactly the order Proxy writes: a presence int (0 means no RemoteViews), the
      // RemoteViews, the key, then the string list.
      if (data.readInt() != 0) {
        views = RemoteViews.CREATOR.createFromParcel(data);
      } else {
        views = null;
      } 
      String key = data.readString();
      List<String> keys = data.createStringArrayList();
      onRemoteViewUpdated(views, key, keys);
      reply.writeNoException();
      return true;
    }
    
    private static class Proxy implements IRemoteSportsCallback {
      /**
       * Static, so one value serves every Proxy instance in the process.
       */
      public static IRemoteSportsCallback sDefaultImpl;
      
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.huawei.experience.sports.remote.service.IRemoteSportsCallback";
      }
      
      @Override
      public void notifyDataChanged() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.huawei.experience.sports.remote.service.IRemoteSportsCallback");
          // Flags 0 make this a two-way call that waits for the reply. The default implementation
          // is used only when transact returns false and one is set; otherwise readException
          // rethrows any exception the remote side recorded.
          if (!this.mRemote.transact(2, data, reply, 0) && IRemoteSportsCallback.Stub.getDefaultImpl() != null) {
            IRemoteSportsCallback.Stub.getDefaultImpl().notifyDataChanged();
            return;
          } 
          reply.readException();
          return;
        } finally {
          // Both parcels go back to the pool on every path, including a thrown exception.
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void onRemoteViewUpdated(RemoteViews views, String key, List<String> keys) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.huawei.experience.sports.remote.service.IRemoteSportsCallback");
          // The leading int tells the Stub whether a RemoteViews follows; for example, null views
          // writes just 0 and the key follows directly.
          if (views != null) {
            data.writeInt(1);
            views.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          } 
          data.writeString(key);
          data.writeStringList(keys);
          if (!this.mRemote.transact(1, data, reply, 0) && IRemoteSportsCallback.Stub.getDefaultImpl() != null) {
            IRemoteSportsCallback.Stub.getDefaultImpl().onRemoteViewUpdated(views, key, keys);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
  
  /**
   * A no-op implementation whose asBinder returns null, so a Default passed to
   * IRemoteSportsService's proxy registerCallback crosses as a null binder.
   */
  class Default implements IRemoteSportsCallback {
    @Override
    public IBinder asBinder() {
      return null;
    }
    
    @Override
    public void notifyDataChanged() throws RemoteException {}
    
    @Override
    public void onRemoteViewUpdated(RemoteViews views, String key, List<String> keys) throws RemoteException {}
  }
}
