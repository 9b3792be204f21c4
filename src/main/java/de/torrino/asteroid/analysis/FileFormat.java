package de.torrino.asteroid.analysis;

/**
 * The constants of the dump file formats and of the key packet.
 */
public interface FileFormat {
    /** The intro of the client's own dump format. */
    byte[] DECAFF_INTRO = { 'D', 'E', 'C', 'A', 'F', 'F', 'D', 'U', 'M', 'P', '1' };

    /** The common start of a c't dump file's intro. */
    byte[] CT_INTRO_PREFIX = { 'c', 't', 'm', 'a', 'm', 'e', 'd', 'u', 'm', 'p' };

    /** The rest of a c't version 1 intro; its first byte is the version. */
    byte[] CT_INTRO_POSTFIX_1 = { '1' };

    /** The rest of a c't version 2 intro; its first byte is the version. */
    byte[] CT_INTRO_POSTFIX_2 = { '2' };

    /** The start of every key packet. */
    byte[] KEY_PACKET_INTRO = { 'c', 't', 'm', 'a', 'm', 'e' };

    /** The index of the key mask in a key packet. */
    int KEY_MASK_INDEX = 6;

    /** The index of the ping byte in a key packet. */
    int KEY_PING_INDEX = 7;
}
