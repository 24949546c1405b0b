/*
 * Checks an email credential against the current user and yields an AuthResult. zzz sends the
 * credential unchanged with zzib. zzaa builds the returned user. When its uid equals zzic's,
 * ignoring case, it stores that user through zzie.zza and completes with zzf(user); otherwise it
 * fails with a fixed status.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;

@VisibleForTesting
final class zzbf
  extends zzcy<AuthResult, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final EmailAuthCredential zzgv;
  
  public zzbf(@NonNull EmailAuthCredential credential)
  {
    super(2);
    // Only null is rejected here; the credential's contents are not checked.
    this.zzgv = Preconditions.checkNotNull(credential, "credential cannot be null or empty");
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zza(this.zzgv, this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    com.google.firebase.auth.internal.zzk user = zzao.access$6700(this.zzeb, this.zzim);
    // The check runs before anything is stored, so a response for a different uid leaves zzie's
    // state as it was.
    if (this.zzic.getUid().equalsIgnoreCase(user.getUid()))
    {
      this.zzie.zza(this.zzil, user);
      zzb(new com.google.firebase.auth.internal.zzf(user));
      return;
    }
    zzc(new Status(17024));
  }
}
