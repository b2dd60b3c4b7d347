/*
 * Defines a Binder service that hands out RemoteViews by key, clears its cache of them, and keeps
 * callbacks registered by clients. A client turns the service binder into an IRemoteSportsService
 * with Stub.asInterface. When that binder is remote, each call goes through Proxy, which writes
 * the descriptor and arguments into a Parcel, transacts with a fixed code and reads the result
 * back. On the service side, Stub.onTransact checks the descriptor, reads the arguments in the
 * same order and calls the abstract method. Callbacks cross as binders and are rebuilt with
 * IRemoteSportsCallback.Stub.asInterface, so the service can later call into the client.
 */
package com.huawei.experience.sports.remote.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

public interface IRemoteSportsService extends IInterface {
  void clearRemoteViewsCache() throws RemoteException;
  
  RemoteViews getRemoteView(String key) throws RemoteException;
  
  void registerCallback(IRemoteSportsCallback callback) throws RemoteException;
  
  void unregisterCallback(IRemoteSportsCallback callback) throws RemoteException;
  
  public static abstract class Stub extends Binder implements IRemoteSportsService {
    private static final String DESCRIPTOR = "com.huawei.experience.sports.remote.service.IRemoteSportsService";
    
    /**
     * Codes 1 to 4 must match on both ends; Proxy passes the same literals to transact.
     */
    static final int TRANSACTION_clearRemoteViewsCache = 1;
    
    static final int TRANSACTION_getRemoteView = 2;
    
    static final int TRANSACTION_registerCallback = 3;
    
    static final int TRANSACTION_unregisterCallback = 4;
    
    public Stub() {
      attachInterface(this, "com.huawei.experience.sports.remote.service.IRemoteSportsService");
    }
    
    /**
     * A binder from this process returns the local object directly; a remote one is wrapped in a
     * Proxy. A null binder yields null.
     */
    public static IRemoteSportsService asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.huawei.experience.sports.remote.service.IRemoteSportsService");
      if (iInterface != null && iInterface instanceof IRemoteSportsService)
        return (IRemoteSportsService)iInterface; 
      return new IRemoteSportsService.Stub.Proxy(binder);
    }
    
    public static IRemoteSportsService getDefaultImpl() {
      return IRemoteSportsService.Stub.Proxy.sDefaultImpl;
    }
    
    /**
     * The first non-null implementation wins; any later call, or a null argument, returns false
     * and changes nothing.
     */
    public static boolean setDefaultImpl(IRemoteSportsService impl) {
      if (IRemoteSportsService.Stub.Proxy.sDefaultImpl == null && impl != null) {
        IRemoteSportsService.Stub.Proxy.sDefaultImpl = impl;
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
      // Code 1 clears the cache, 2 fetches a view, 3 registers a callback and 4 unregisters one.
      // The descriptor query returns the descriptor, and any other code goes to Binder's default
      // handling.
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != 4) {
              // 1598968902 is the INTERFACE_TRANSACTION code
              if (code != 1598968902)
                return super.onTransact(code, data, reply, flags); 
              reply.writeString("com.huawei.experience.sports.remote.service.IRemoteSportsService");
              return true;
            } 
            data.enforceInterface("com.huawei.experience.sports.remote.service.IRemoteSportsService");
            // The binder read here is the one Proxy.unregisterCallback wrote. A null binder
            // becomes a null callback, which is passed on as is.
            IRemoteSportsCallback callback = IRemoteSportsCallback.Stub.asInterface(data.readStrongBinder());
            unregisterCallback(callback);
            reply.writeNoException();
            return true;
          } 
          data.enforceInterface("com.huawei.experience.sports.remote.service.IRemoteSportsService");
          IRemoteSportsCallback callback = IRemoteSportsCallback.Stub.asInterface(data.readStrongBinder());
          registerCallback(callback);
          reply.writeNoException();
          return true;
        } 
        data.enforceInterface("com.huawei.experience.sports.remote.service.IRemoteSportsService");
        String key = data.readString();
        RemoteViews remoteViews = getRemoteView(key);
        // The exception header goes first so the Proxy's readException can run before the result
        // is read. A presence int then follows: 1 followed by the view, or 0 alone for null.
        reply.writeNoException();
        if (remoteViews != null) {
          reply.writeInt(1);
          remoteViews.writeToParcel(reply, 1);
        } else {
          reply.writeInt(0);
        } 
        return true;
      } 
      data.enforceInterface("com.huawei.experience.sports.remote.service.IRemoteSportsService");
      clearRemoteViewsCache();
      reply.writeNoException();
      return true;
    }
    
    private static class Proxy implements IRemoteSportsService {
      /**
       * Static, so one value serves every Proxy in the process and is read through
       * Stub.getDefaultImpl.
       */
      public static IRemoteSportsService sDefaultImpl;
      
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      @Override
      public void clearRemoteViewsCache() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.huawei.experience.sports.remote.service.IRemoteSportsService");
          // Flags 0 make the call wait for the reply. The default implementation takes over only
          // if transact returns false and one is set; otherwise readException rethrows any
          // exception the service recorded.
          if (!this.mRemote.transact(1, data, reply, 0) && IRemoteSportsService.Stub.getDefaultImpl() != null) {
            IRemoteSportsService.Stub.getDefaultImpl().clearRemoteViewsCache();
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public String getInterfaceDescriptor() {
        return "com.huawei.experience.sports.remote.service.IRemoteSportsService";
      }
      
      @Override
      public RemoteViews getRemoteView(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.huawei.experience.sports.remote.service.IRemoteSportsService");
          data.writeString(key);
          if (!this.mRemote.transact(2, data, reply, 0) && IRemoteSportsService.Stub.getDefaultImpl() != null) {
            return IRemoteSportsService.Stub.getDefaultImpl().getRemoteView(key);
          } 
          // readException must come before the result, matching the Stub's write order. For
          // example, when the service returns null the Stub writes 0, and this method returns null
          // without calling RemoteViews.CREATOR.
          reply.readException();
          if (reply.readInt() != 0) {
            return RemoteViews.CREATOR.createFromParcel(reply);
          } else {
            return null;
          } 
        } finally {
          // The RemoteViews has already been built from reply before these recycles run, and both
          // parcels are released on every path.
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void registerCallback(IRemoteSportsCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.huawei.experience.sports.remote.service.IRemoteSportsService");
          IBinder binder;
          // A null callback sends a null binder. Otherwise the callback's binder is sent; for a
          // local Stub that is the Stub itself, which lets the service call back into this
          // process.
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          } 
          data.writeStrongBinder(binder);
          if (!this.mRemote.transact(3, data, reply, 0) && IRemoteSportsService.Stub.getDefaultImpl() != null) {
            IRemoteSportsService.Stub.getDefaultImpl().registerCallback(callback);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void unregisterCallback(IRemoteSportsCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.huawei.experience.sports.remote.service.IRemoteSportsService");
          IBinder binder;
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          } 
          data.writeStrongBinder(binder);
          if (!this.mRemote.transact(4, data, reply, 0) && IRemoteSportsService.Stub.getDefaultImpl() != null) {
            IRemoteSportsService.Stub.getDefaultImpl().unregisterCallback(callback);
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
   * A no-op implementation: getRemoteView always returns null, the other methods do nothing, and
   * asBinder returns null.
   */
  class Default implements IRemoteSportsService {
    @Override
    public IBinder asBinder() {
      return null;
    }
    
    @Override
    public void clearRemoteViewsCache() throws RemoteException {}
    
    @Override
    public RemoteViews getRemoteView(String key) throws RemoteException {
      return null;
    }
    
    @Override
    public void registerCallback(IRemoteSportsCallback callback) throws RemoteException {}
    
    @Override
    public void unregisterCallback(IRemoteSportsCallback callback) throws RemoteException {}
  }
}
