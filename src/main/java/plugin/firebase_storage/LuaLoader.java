/*
 * Wraps Firebase Storage as a Lua module that saves, loads and deletes files by path under the
 * default bucket's root. The constructor takes the storage instance. init must run before save,
 * load or delete, because it sets storageRef, which each of them resolves paths against. Each
 * operation returns 0 to Lua at once and later calls the Lua callback with true, plus the bytes
 * for load, or with false and the exception's localized message.
 */
package plugin.firebase_storage;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction
{
	private FirebaseStorage storage;
	/**
	 * Root reference of the bucket; null until init runs.
	 */
	private StorageReference storageRef;

	public LuaLoader() {
		storage = FirebaseStorage.getInstance();
	}

	//--------------------------------------------------------------------------------------------
	//	PRIVATE METHODS
	//--------------------------------------------------------------------------------------------

	private class OnOperationFailureListener implements OnFailureListener
	{
		/**
		 * Callback that a failure reports to, passing false and the error text.
		 */
		LuaCallback callback;

		OnOperationFailureListener(LuaCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(@NonNull Exception exception) {
			// param 1 = false|succeeded
			// param 2 = errorDescription
			luaCallback(callback, false, exception.getLocalizedMessage());
		}
	}

	private int delete(LuaState state)
	{
		// param 1 = relativePath
		// param 2 = luaFunction
		String relativePath = state.checkString(1);
		// The success and failure listeners share this one callback, so Lua gets exactly one call
		// once the task settles.
		final LuaCallback callback = LuaCallback.fromLua(state, 2);
				
		storageRef
				.child(relativePath)
				.delete()
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						// param 1 = succeeded=true
						luaCallback(callback, true);
					}
				})
				.addOnFailureListener(new OnOperationFailureListener(callback));

		return 0;
	}

	private int init(LuaState state)
	{
		String bucketName = FirebaseApp.getInstance().getOptions().getStorageBucket();

		// reference is the storage's root
		storageRef = storage.getReferenceFromUrl("gs://" + bucketName);

		return 0;
	}
	
	private int load(final LuaState state)
	{
		// param 1 = relativePath
		// param 2 = luaFunction
		String relativePath = state.checkString(1);
		final LuaCallback callback = LuaCallback.fromLua(state, 2);
		final StorageReference pathReference = storageRef.child(relativePath);

		// Metadata is fetched first so that its size can cap the download, and a failure at either
		// step reaches Lua through the same failure listener type.
		pathReference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
			@Override
			public void onSuccess(StorageMetadata storageMetadata) {
				// download at most the file's reported size
				long fileSize = storageMetadata.getSizeBytes();

				// getBytes fails its task when the object exceeds fileSize, so a file that grows
				// between the two calls is reported as a failure.
				pathReference.getBytes(fileSize).addOnSuccessListener(new OnSuccessListener<byte[]>() {
					@Override
					public void onSuccess(byte[] bytes) {
						// param 1 = succeeded=true
						// param 2 = bytes
						luaCallback(callback, true, bytes);
					}
				}).addOnFailureListener(new OnOperationFailureListener(callback));
			}
		}).addOnFailureListener(new OnOperationFailureListener(callback));

		return 0;
	}

	/**
	 * The three overloads pick the shape of the arguments Lua receives: the flag alone, the flag
	 * plus an error string, or the flag plus the file bytes.
	 */
	private void luaCallback(LuaCallback callback, boolean succeeded) {
		callback.invokeWith(succeeded);
	}

	private void luaCallback(LuaCallback callback, boolean succeeded, String errorDescription) {
		callback.invokeWith(succeeded, errorDescription);
	}

	private void luaCallback(LuaCallback callback, boolean succeeded, byte[] fileBytes) {
		callback.invokeWith(succeeded, fileBytes);
	}

	private int save(final LuaState state)
	{
		// param 1 = relativePath
		// param 2 = file bytes
		// param 3 = luaFunction
		String relativePath = state.checkString(1);
		// The content from argument 2 becomes the whole file stored at relativePath, replacing any
		// earlier content there.
		byte[] fileBytes = state.checkBytes(2);
		final LuaCallback callback = LuaCallback.fromLua(state, 3);
						
		UploadTask uploadTask = storageRef
				.child(relativePath)
				.putBytes(fileBytes);
		
		// Whichever listener matches the upload's outcome fires; on success Lua gets only true,
		// with no metadata or URL.
		uploadTask
				.addOnFailureListener(new OnOperationFailureListener(callback))
				.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
					@Override
					public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
						// param 1 = succeeded=true
						luaCallback(callback, true);
					}
				});
		
		return 0;
	}

	//--------------------------------------------------------------------------------------------
	//	PUBLIC METHODS
	//--------------------------------------------------------------------------------------------
	
	@Override
	public int invoke(final LuaState state)
	{
		// Each key is the name Lua calls, and each entry forwards to the private method of the
		// same name.
		final ModuleFunction functions[] = new ModuleFunction[] {
			new ModuleFunction("init", new JavaFunction() { @Override public int invoke(LuaState state) { return init(state); } } ),
			new ModuleFunction("save", new JavaFunction() { @Override public int invoke(LuaState state) { return save(state); } } ),
			new ModuleFunction("load", new JavaFunction() { @Override public int invoke(LuaState state) { return load(state); } } ),
			new ModuleFunction("delete", new JavaFunction() { @Override public int invoke(LuaState state) { return delete(state); } } ),
		};
		return state.pushModuleTable(functions);
	}
}
