/*
 * Adapts zzdk callbacks onto a zzcb. An error string is mapped to a Status and reported through
 * onFailure. A success object is cast to zzao and forwarded through zzfl.zzb.
 */
package com.google.firebase.auth.api.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;

final class zzb
  implements zzdk
{
  private final zzcb zzfl;
  
  zzb(zza owner, zzcb callback)
  {
    this.zzfl = callback;
  }
  
  @Override
  public final void zzc(@Nullable String error)
  {
    // zzp.zzaf chooses the Status; the raw string never reaches the callback.
    Status status = com.google.firebase.auth.internal.zzp.zzaf(error);
    this.zzfl.onFailure(status);
  }
  
  @Override
  public final void onSuccess(@NonNull Object result)
  {
    // A success value that is not a zzao throws ClassCastException here, before the callback is
    // reached.
    com.google.android.gms.internal.firebase_auth.zzao response = (com.google.android.gms.internal.firebase_auth.zzao)result;
    this.zzfl.zzb(response);
  }
}
