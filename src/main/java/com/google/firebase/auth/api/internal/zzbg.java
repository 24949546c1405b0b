/*
 * Checks an email and password pair against the current user and completes with no value. Both
 * strings must be non-empty. zzz passes them with zzib to zzid.zzd. zzaa stores the returned user
 * via zzie.zza only when its uid equals zzic's, ignoring case, and otherwise fails with status
 * 17024.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.FirebaseUser;

@VisibleForTesting
final class zzbg
  extends zzcy<Void, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final String zzah;
  @NonNull
  private final String zzbi;
  
  public zzbg(@NonNull String email, @NonNull String password)
  {
    super(2);
    // checkNotEmpty throws for null or "", so an empty email or password fails at construction
    // rather than in zzz.
    this.zzah = Preconditions.checkNotEmpty(email, "email cannot be null or empty");
    this.zzbi = Preconditions.checkNotEmpty(password, "password cannot be null or empty");
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zzd(this.zzah, this.zzbi, this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    FirebaseUser user = zzao.access$6700(this.zzeb, this.zzim);
    // Case is ignored in the comparison, so "Ab" and "aB" pass as the same uid.
    if (this.zzic.getUid().equalsIgnoreCase(user.getUid()))
    {
      this.zzie.zza(this.zzil, user);
      zzb(null);
      return;
    }
    // Nothing is stored on this path; the failure status is the only outcome.
    zzc(new Status(17024));
  }
}
