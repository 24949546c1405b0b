/*
 * Takes no input. zzz sends only zzib, and zzaa builds the user through access$6800 with the flag
 * set to true, records it and returns it wrapped in zzf.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.AuthResult;

@VisibleForTesting
final class zzbn
  extends zzcy<AuthResult, com.google.firebase.auth.internal.zza>
{
  public zzbn()
  {
    super(2);
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zza(this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    // The flag is fixed at true here, unlike the other access$6800 call, which takes it from
    // zzic.isAnonymous().
    com.google.firebase.auth.internal.zzk user = zzao.access$6800(this.zzeb, this.zzim, true);
    this.zzie.zza(this.zzil, user);
    zzb(new com.google.firebase.auth.internal.zzf(user));
  }
}
