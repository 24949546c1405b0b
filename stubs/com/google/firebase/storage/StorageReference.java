// Stand-in for Firebase Storage: an object is a file under the bucket's folder; results come
// through the real Tasks API, whose listeners run on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putBytes(final byte[] bytes) {
        return new UploadTask(complete(() -> {
            File file = new File(bucket, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask.TaskSnapshot();
        }));
    }

    public Task<StorageMetadata> getMetadata() {
        return complete(() -> new StorageMetadata(existingFile().length()));
    }

    /**
     * Fails for an object larger than the given size.
     */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        return complete(() -> {
            File file = existingFile();
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("Object at " + path + " is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return Files.readAllBytes(file.toPath());
        });
    }

    public Task<Void> delete() {
        return complete(() -> {
            Files.delete(existingFile().toPath());
            return null;
        });
    }

    private File existingFile() throws FileNotFoundException {
        File file = new File(bucket, path);
        if (!file.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }
        return file;
    }

    /**
     * Runs the work at once on the calling thread and returns a finished task, unlike Firebase
     * Storage, which works in the background and fails with a StorageException rather than the
     * exception the work throws.
     */
    private static <T> Task<T> complete(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<T>();
        try {
            source.setResult(work.call());
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
