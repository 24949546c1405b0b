/*
 * Produces an AuthResult from a single token string. zzz passes the token with zzib to zzid.zzb.
 * zzaa builds the user from zzeb and zzim, records it with zzil through zzie.zza and completes
 * with that user wrapped in zzf.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.AuthResult;

@VisibleForTesting
final class zzbp
  extends zzcy<AuthResult, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final String zzdh;
  
  public zzbp(@NonNull String token)
  {
    super(2);
    // Null or "" is rejected here, so zzz only ever sends a non-empty token.
    this.zzdh = Preconditions.checkNotEmpty(token, "token cannot be null or empty");
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zzb(this.zzdh, this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    com.google.firebase.auth.internal.zzk user = zzao.access$6700(this.zzeb, this.zzim);
    // zzie.zza runs before zzb, which makes the user available before the AuthResult is delivered.
    this.zzie.zza(this.zzil, user);
    zzb(new com.google.firebase.auth.internal.zzf(user));
  }
}
