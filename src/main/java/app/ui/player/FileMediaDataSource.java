/*
 * Feeds a local file to the ijk media player through random access: the size is read once when the
 * file is opened, and each read seeks only when the file pointer is not already at the requested
 * position.
 */
package app.ui.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {

    public RandomAccessFile randomAccessFile;
    public long size;

    public FileMediaDataSource(File file) throws IOException {
        this.randomAccessFile = new RandomAccessFile(file, "r");
        size = randomAccessFile.length();
    }


    @Override
    public void close() throws IOException {
        size = 0;
        randomAccessFile.close();
        randomAccessFile = null;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (randomAccessFile.getFilePointer() != position) {
            randomAccessFile.seek(position);
        }
        // A zero-length request returns 0 after any seek; otherwise read returns the byte count
        // read, or -1 at end of file.
        if (size == 0) {
            return 0;
        }
        return randomAccessFile.read(buffer, offset, size);
    }

}
