/*
 * Checks an email credential against the current user and completes with no value. zzz passes the
 * credential as is, with zzib, to zzid.zza. zzaa stores the returned user via zzie.zza only if its
 * uid matches zzic's, ignoring case; otherwise it fails.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;

@VisibleForTesting
final class zzbe
  extends zzcy<Void, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final EmailAuthCredential zzgv;
  
  public zzbe(@NonNull EmailAuthCredential credential)
  {
    super(2);
    // The credential is kept unchanged; no conversion happens before zzz sends it.
    this.zzgv = Preconditions.checkNotNull(credential, "Credential cannot be null");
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
    FirebaseUser user = zzao.access$6700(this.zzeb, this.zzim);
    // A uid of "User1" matches "user1" here, since equalsIgnoreCase is used.
    if (this.zzic.getUid().equalsIgnoreCase(user.getUid()))
    {
      this.zzie.zza(this.zzil, user);
      zzb(null);
      return;
    }
    // A different uid fails with status 17024, and the user is not stored.
    zzc(new Status(17024));
  }
}
