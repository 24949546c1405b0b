/*
 * Wraps a zzcy operation as a zzam task and completes that task's TaskCompletionSource once the
 * operation reports back. The constructor registers this wrapper as the operation's zzig.
 * doExecute stores the source, gives the operation its zzid from the client and starts it with
 * zzz. zza(result, status) later settles the task. doExecute must therefore run before zza.
 */
package com.google.firebase.auth.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.PhoneAuthCredential;

final class zzbb<ResultT, CallbackT>
  extends zzam
  implements zzcx<ResultT>
{
  private zzcy<ResultT, CallbackT> zzgz;
  private TaskCompletionSource<ResultT> zzha;
  private final String zzgy;
  
  public zzbb(zzcy<ResultT, CallbackT> operation, String tag)
  {
    this.zzgz = operation;
    // This back-reference lets the operation report completion to this wrapper through zza.
    this.zzgz.zzig = this;
    this.zzgy = tag;
  }
  
  @Override
  protected final void doExecute(Api.AnyClient client, TaskCompletionSource source)
    throws RemoteException
  {
    zzcc authClient = (zzcc)client;
    // The source is saved before zzz is called, so a completion that arrives at any point after
    // the request can find it.
    this.zzha = source;
    zzcy<ResultT, CallbackT> operation = this.zzgz;
    // zzid is assigned on every execution, just before zzz, which is the method that reads it.
    operation.zzid = authClient.zzae();
    operation.zzz();
  }
  
  @Override
  final String zzy()
  {
    return this.zzgy;
  }
  
  @Override
  public final void zza(ResultT result, Status status)
  {
    try
    {
      Preconditions.checkNotNull(this.zzha, "doExecute must be called before onComplete");
      // Any non-null status means failure; result is ignored in that case.
      if (status != null)
      {
        // If the operation holds a zziq phone credential, a clone of it is attached to the
        // exception and zziq is cleared, so one credential is attached to at most one failure.
        if (this.zzgz.zziq != null)
        {
          this.zzha.setException(zzce.zzb(status, (PhoneAuthCredential)this.zzgz.zziq.clone()));
          this.zzgz.zziq = null;
          return;
        }
        this.zzha.setException(zzce.zzb(status));
        return;
      }
      // A null status sets the result, even when result itself is null, as it is for the Void
      // operations.
      this.zzha.setResult(result);
      return;
    }
    catch (Throwable thrown)
    {
      // Any throwable raised in the block, for example by setResult or setException, reaches the
      // caller unchanged.
      throw rethrow$(thrown);
    }
  }
  
  // Rethrows any throwable unchanged, without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
