package com.torveren.videoconvert.core.parser.bean;

/**
 * enum of type of encryption
 *
 */
public enum KeyType {
    /**
     * KEY_NONE means unencrypted; the other values name the encryption method used.
     */
    KEY_NONE, /* not encryption file */
    KEY_AES_128, /* encryption file */
    KEY_SAMPLE_AES, /* SAMPLE-AES encryption */
    KEY_OTHER_METHOD; /* other encryption */
}
