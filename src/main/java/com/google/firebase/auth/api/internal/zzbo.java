/*
 * Produces an AuthResult from any AuthCredential. The credential is converted once to zzbf in the
 * constructor. zzz sends that value with zzib and, unlike the request that also adds zzic.zzp(),
 * nothing else. zzaa builds the user, records it via zzie.zza and completes with zzf(user).
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;

@VisibleForTesting
final class zzbo
  extends zzcy<AuthResult, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final com.google.android.gms.internal.firebase_auth.zzbf zzgw;
  
  public zzbo(@NonNull AuthCredential credential)
  {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // No zze(false) is applied here, so the converted value is sent exactly as zzb.zza produced
    // it.
    this.zzgw = com.google.firebase.auth.internal.zzb.zza(credential);
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zza(this.zzgw, this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    com.google.firebase.auth.internal.zzk user = zzao.access$6700(this.zzeb, this.zzim);
    // The user is stored before the result is delivered, so the stored state is already updated
    // when zzb runs.
    this.zzie.zza(this.zzil, user);
    zzb(new com.google.firebase.auth.internal.zzf(user));
  }
}
