/*
 * Persists Externalizable values as Java-serialized files in a "fileCache/" folder, by overriding
 * the folder-name, write and read hooks of AbstractFileCache. write wraps the stream from the base
 * class's createFileOutputStream in an ObjectOutputStream, and read reverses this with an
 * ObjectInputStream. Both log their arguments and swallow any exception.
 */
package dk.tallazo.android.core.cache;

import dk.tallazo.android.core.LogWrapper;

import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A file cache for externalizable objects.
 */
public class ExternalizableFileCache extends AbstractFileCache<Externalizable> {
    private static final long serialVersionUID = -5552564041397335475L;
    private static final String LOG_TAG = ExternalizableFileCache.class.getSimpleName();
    
    public ExternalizableFileCache(long expirationPeriod, boolean autoCleanExpired, boolean useInternalStorage) {
        super(expirationPeriod, autoCleanExpired, useInternalStorage);
    }
    
    @Override
    protected String getFileStorageFolderName() {
        return "fileCache/";
    }

    @Override
    protected void write(Externalizable value, String destinationFolder, String destinationFileName) {
        LogWrapper.i(LOG_TAG, "write(), destinationFolder = " + destinationFolder +
                ", destinationFileName + " + destinationFileName);
        try {
            FileOutputStream fileOutputStream = createFileOutputStream(destinationFolder, destinationFileName);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // writeObject records the class and then calls the value's writeExternal, so reading
            // it back needs the same class with a public no-argument constructor.
            objectOutputStream.writeObject(value);
            // Closing the object stream flushes its buffered bytes to the file before the file
            // stream is closed.
            objectOutputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Externalizable read(String sourceFileName) {
        LogWrapper.i(LOG_TAG, "read(), sourceFileName = " + sourceFileName);
        // elem stays null when opening, reading or casting fails, so a missing or corrupt file
        // reads as null.
        Externalizable elem = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(sourceFileName);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            elem = (Externalizable) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();          
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elem;
    }
}
