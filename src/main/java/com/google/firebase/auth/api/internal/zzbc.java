/*
 * Checks a credential against the current user and completes with no value. The credential is
 * converted to zzbf with zze(false) applied, and zzz sends it with zzib. zzaa accepts the returned
 * user only when its uid matches zzic's. On a match it records the user via zzie.zza; otherwise it
 * fails.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;

@VisibleForTesting
final class zzbc
  extends zzcy<Void, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final com.google.android.gms.internal.firebase_auth.zzbf zzgw;
  
  public zzbc(@NonNull AuthCredential credential)
  {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // zze(false) is applied to the converted copy before it is stored, so zzz always sends the
    // adjusted value.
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
    FirebaseUser user = zzao.access$6700(this.zzeb, this.zzim);
    // The uid check ignores case: "AbC" on zzic and "abc" on the returned user count as a match.
    if (this.zzic.getUid().equalsIgnoreCase(user.getUid()))
    {
      this.zzie.zza(this.zzil, user);
      zzb(null);
      return;
    }
    // On a mismatch zzie is never updated and the operation fails with status 17024.
    zzc(new Status(17024));
  }
}
