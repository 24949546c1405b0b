/*
 * Checks a phone credential against the current user and completes with no value. The constructor
 * stores the copy returned by credential.zzb(false), not the argument itself. zzz sends that copy
 * with zzib. zzaa accepts the returned user only when its uid matches zzic's, ignoring case.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;

@VisibleForTesting
final class zzbi
  extends zzcy<Void, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final PhoneAuthCredential zzgx;
  
  public zzbi(@NonNull PhoneAuthCredential credential)
  {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // The stored value is whatever zzb(false) returns, so later changes to the caller's credential
    // object do not reach zzz through this field.
    this.zzgx = credential.zzb(false);
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zza(this.zzgx, this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    FirebaseUser user = zzao.access$6700(this.zzeb, this.zzim);
    // A match records the user through zzie.zza and completes with null; a mismatch fails with
    // status 17024.
    if (this.zzic.getUid().equalsIgnoreCase(user.getUid()))
    {
      this.zzie.zza(this.zzil, user);
      zzb(null);
      return;
    }
    zzc(new Status(17024));
  }
}
