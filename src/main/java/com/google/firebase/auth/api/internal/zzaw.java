/*
 * Turns a non-empty refresh token into a GetTokenResult. zzz passes the stored token and zzib to
 * the zzid handle. zzaa reads the returned zzil, hands it with zzic to zzie.zza, and completes
 * through zzb with the result of zzx.zzag applied to zzil.zzav().
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.auth.GetTokenResult;

@VisibleForTesting
final class zzaw
  extends zzcy<GetTokenResult, com.google.firebase.auth.internal.zza>
{
  @NonNull
  private final String zzai;
  
  public zzaw(@NonNull String refreshToken)
  {
    super(1);
    // checkNotEmpty rejects both null and "", so zzz never sends an empty token.
    this.zzai = Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
  }
  
  @Override
  public final void zzz()
    throws RemoteException
  {
    this.zzid.zza(this.zzai, this.zzib);
  }
  
  @Override
  public final void zzaa()
  {
    String str = this.zzil.zzao();
    // If zzil comes back without a zzao() value, the token this operation was built with is
    // written into it through zzr before zzie.zza sees it.
    if (TextUtils.isEmpty(str)) {
      this.zzil.zzr(this.zzai);
    }
    this.zzie.zza(this.zzil, this.zzic);
    zzb(com.google.firebase.auth.internal.zzx.zzag(this.zzil.zzav()));
  }
}
