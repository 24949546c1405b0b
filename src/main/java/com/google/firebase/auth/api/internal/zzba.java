/*
 * Produces an AuthResult from an email credential. zzz sends the value that credential.zza builds
 * from the current zzic, together with zzib. zzaa builds the user from zzeb and zzim, stores it
 * with zzil via zzie.zza and completes with zzf(user).
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;

@VisibleForTesting
final class zzba
  extends zzcy<AuthResult, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final EmailAuthCredential zzgv;
  
  public zzba(@NonNull EmailAuthCredential credential)
  {
    super(2);
    this.zzgv = Preconditions.checkNotNull(credential, "credential cannot be null");
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    // The request is derived from the credential and zzic together, so it depends on zzic being
    // set before zzz runs.
    this.zzid.zza(this.zzgv.zza(this.zzic), this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    com.google.firebase.auth.internal.zzk user = zzao.access$6700(this.zzeb, this.zzim);
    this.zzie.zza(this.zzil, user);
    zzb(new com.google.firebase.auth.internal.zzf(user));
  }
}
