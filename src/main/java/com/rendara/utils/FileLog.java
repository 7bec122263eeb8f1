/*
 * Wraps one file in the app's private files directory for line-based logging: the constructor
 * opens either a fresh output stream or an input stream, depending on mode. writeLog appends
 * lines, readLog returns the whole content, and release closes whichever stream is open.
 */
package com.rendara.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * NOTE: DO remember to call release since RELEASE method never be called automatically
 */
public class FileLog {
    public FileOutputStream fos = null;
    public FileInputStream fis = null;
    public Context mCtx = null;

    public FileLog(Context ctx, String fileName, int mode) throws FileNotFoundException {
        this.mCtx = ctx;

        String filePath = ctx.getFilesDir().getAbsolutePath();
        File f = new File(filePath, fileName);

        // Any mode other than the two VAL values opens nothing and leaves both streams null, so
        // writeLog then does nothing and readLog returns an empty string.
        switch (mode) {
            case VAL.WRITE_MODE:
                if (f.exists())  // 存在就删除文件
                    f.delete();

                this.fos = new FileOutputStream(f);
                break;
            case VAL.READ_MODE:
                this.fis = new FileInputStream(f);
                break;
        }
    }

    /**
     * The whole log is decoded at once with the default charset, so no multibyte character is
     * split between reads.
     */
    public String readLog() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        if (this.fis != null) {
            byte[] buffer = new byte[1024];

            int i = -1;
            while ((i = this.fis.read(buffer)) > 0)
                bytes.write(buffer, 0, i);
        }

        return bytes.toString();
    }

    // flush and close stream
    public void release() throws IOException {
        // Setting each stream to null after closing makes a second release call do nothing.
        if (this.fos != null) {
            this.fos.flush();

            this.fos.close();
            this.fos = null;
        }
        if (this.fis != null) {
            this.fis.close();
            this.fis = null;
        }
    }

    /**
     * Each call writes the text and then a newline, both encoded with the default charset, and
     * flushes before returning.
     */
    public void writeLog(String log) throws IOException {
        if (this.fos != null) {
            this.fos.write(log.getBytes());
            this.fos.write("\n".getBytes());
            this.fos.flush();
        }
    }


}
