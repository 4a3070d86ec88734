/*
 * Stand-in for Firebase Storage's StorageReference: an object's url and its file (see FirebaseStorage). Reading or
 * deleting an object that does not exist fails with a message.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Each task here is already complete when returned, unlike Firebase Storage, whose operations
 * finish asynchronously. Failures here are plain IOExceptions (FileNotFoundException for a missing
 * object) rather than the library's StorageException.
 */
public class StorageReference {
    private static final String SCHEME = "gs://";

    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    public StorageReference child(String path) {
        return new StorageReference(url + "/" + path);
    }

    private File file() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "storage/" + url.substring(SCHEME.length()));
    }

    private Exception missing() {
        return new FileNotFoundException("Object does not exist at location " + url + ".");
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            task.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }

    public Task<StorageMetadata> getMetadata() {
        File file = file();
        return file.isFile() ? Task.forResult(new StorageMetadata(file.length())) : Task.<StorageMetadata>forException(missing());
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) {
            return Task.forException(missing());
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Task.forException(new IOException("Object at " + url + " is larger than " + maxDownloadSizeBytes + " bytes."));
        }
        try {
            return Task.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> delete() {
        return file().delete() ? Task.<Void>forResult(null) : Task.<Void>forException(missing());
    }
}
