/*
 * Takes no input. zzz sends zzic.zzp() with zzib, and zzaa rebuilds the user with zzic's anonymous
 * flag, records it and completes with null.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
final class zzbj
  extends zzcy<Void, com.google.firebase.auth.internal.zza>
{
  public zzbj()
  {
    super(2);
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zzf(this.zzic.zzp(), this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    // Passing zzic.isAnonymous() carries the current user's anonymous state into the rebuilt user.
    com.google.firebase.auth.internal.zzk user = zzao.access$6800(this.zzeb, this.zzim, this.zzic.isAnonymous());
    this.zzie.zza(this.zzil, user);
    zzb(null);
  }
}
