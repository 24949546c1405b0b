/*
 * Checks a credential against the current user and returns an AuthResult. The credential is
 * converted with zzb.zza and zze(false) applied once, and zzz sends it with zzib. zzaa builds the
 * returned user. Only if its uid equals zzic's, ignoring case, is the user stored through zzie.zza
 * and delivered wrapped in zzf.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;

@VisibleForTesting
final class zzbd
  extends zzcy<AuthResult, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final com.google.android.gms.internal.firebase_auth.zzbf zzgw;
  
  public zzbd(@NonNull AuthCredential credential)
  {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // The conversion and the zze(false) call both run here, once, so repeated zzz calls send the
    // same value.
    this.zzgw = com.google.firebase.auth.internal.zzb.zza(credential).zze(false);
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
    // zzic is the user the call was made for. Comparing uids keeps a response for a different
    // account from being stored or returned.
    if (this.zzic.getUid().equalsIgnoreCase(user.getUid()))
    {
      this.zzie.zza(this.zzil, user);
      zzb(new com.google.firebase.auth.internal.zzf(user));
      return;
    }
    // A mismatch skips zzie.zza and zzb entirely and fails with status 17024.
    zzc(new Status(17024));
  }
}
