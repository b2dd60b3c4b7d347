// Stand-in for the wear engine's P2P Message: bytes or a file sent between phone and watch.
package com.huawei.wearengine.p2p;

import java.io.File;

/**
 * A message: either bytes or a file.
 */
public class Message {
    private final byte[] mData;

    private final File mFile;

    private Message(byte[] data, File file) {
        mData = data;
        mFile = file;
    }

    /**
     * The bytes of the message; for a file message that arrived, the file's content.
     */
    public byte[] getData() {
        return mData;
    }

    File getFile() {
        return mFile;
    }

    /**
     * Builds a message from bytes or from a file.
     */
    public static class Builder {
        private byte[] mData;

        private File mFile;

        public Builder setPayload(byte[] data) {
            mData = data;
            mFile = null;
            return this;
        }

        public Builder setPayload(File file) {
            mFile = file;
            mData = null;
            return this;
        }

        public Message build() {
            return new Message(mData, mFile);
        }
    }

    static Message ofData(byte[] data) {
        return new Message(data, null);
    }
}
