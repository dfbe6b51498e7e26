/*
 * Reads a classpath resource in order through a DataInputStream and turns each IOException into a
 * return value: false from the byte and string reads, and -1 from the single-byte reads and
 * countBytes. countBytes reads the whole stream and then reopens the resource, so any read after
 * it starts again at the first byte.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
    private String resourceName;
    private DataInputStream dataStream;
    private InputStream inputStream;

    public ResourceReader(String path) {
        open(path);
    }

    public final int countBytes() {
        try {
            int total = 0;
            // Reads in 100-byte chunks, so a 250-byte resource gives 100, 100, 50 and then -1, for
            // a total of 250.
            byte[] bucket = new byte[100];
            int check;
            boolean done = false;
            while (!done) {
                // Stops at the end of the stream. The -1 it reads there is not added to the total.
                if ((check = dataStream.read(bucket)) < 0)
                    done = true;
                if (check > 0)
                    total += check;
            }
            dataStream.close();
            open(resourceName); // reopen the resource to reset the stream position
            return total;
        } catch (IOException e) {
        }
        return -1;
    }

    private final void open(String path) {
        this.resourceName = path;
        inputStream = getClass().getResourceAsStream(path);
        dataStream = new DataInputStream(inputStream);
    }

    /**
     * string is a one-element out-array. The bytes are decoded with the platform default charset,
     * and string[0] is left unchanged on failure.
     */
    public final boolean readString(String[] string, int byteCount) {
        byte[] tmpByteBuffer = new byte[byteCount];
        if (readBytes(tmpByteBuffer, byteCount)) {
            string[0] = new String(tmpByteBuffer);
            return true;
        }
        return false;
    }

    public final boolean readBytes(byte[] buffer, int byteCount) {
        try {
            if (buffer.length<byteCount)
                return false;
            byte[] permBuffer = new byte[byteCount];
            // readFully throws EOFException, which is an IOException, if fewer than byteCount
            // bytes remain. In that case the method returns false and buffer is not written.
            dataStream.readFully(permBuffer);
            for(int i = 0; i<byteCount; i++)
                buffer[i] = permBuffer[i];
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    public final byte readByte() {
        try {
            return dataStream.readByte();
        } catch (IOException e) {
        }
        // A data byte of value -1 cannot be told apart from this error result.
        return -1;
    }

    public final short readUnsignedByte() {
        try {
            return (short)dataStream.readUnsignedByte();
        } catch (IOException e) {
        }
        // Valid results are 0 to 255, so -1 here only comes from a failed read.
        return -1;
    }
}
