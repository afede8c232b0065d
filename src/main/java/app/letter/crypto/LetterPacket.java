package app.letter.crypto;

import app.codec.ByteCodec;
import app.codec.CryptoUtils;
import app.codec.PacketHeader;
import app.config.ServerConfig;
import app.endpoint.Logger;
import app.endpoint.RandomStrings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

/**
 * Frames carry length-prefixed entries: five ASCII digits, then that many bytes.
 */
public final class LetterPacket {

    public boolean encrypted;
    public String key;

    public LetterPacket(boolean encrypted) {
        this.encrypted = encrypted;
        // Each instance gets its own random key. The same key is used to decrypt in unpack and to
        // build the header and digest in seal.
        this.key = RandomStrings.generate(24);
    }

    /**
     * Concatenates the entries, each preceded by its length written as five decimal digits.
     */
    public static byte[] join(byte[]... data) {
        if (data == null || data.length == 0) {
            return null;
        }

        byte[] packet = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            for (byte[] entry : data) {
                // Entries must stay under 100000 bytes. Longer lengths print more than five
                // digits, and the fixed five-byte read in unpack then misparses them.
                String len = lengthPrefix(entry.length);

                dos.write(len.getBytes());
                dos.write(entry);
            }
            dos.flush();
            packet = baos.toByteArray();
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) { }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) { }
            }
        }
        return packet;
    }

    public static byte[] decryptBytes(String skey, byte[] data, String enc) {
        return CryptoUtils.decrypt(skey, data, enc);
    }

    public static byte[] digestBytes(String skey, byte[] data, String enc) {
        return CryptoUtils.digest(skey, data, enc);
    }

    public static byte[] buildHeader(String skey, String secret) {
        return PacketHeader.buildHeader(skey, secret);
    }

    public static String lengthPrefix(int len) {
        // Locale.ROOT keeps the prefix to five ASCII digits, matching the fixed-size read in unpack
        return String.format(Locale.ROOT, "%05d", len);
    }

    public static int parseLength(String sval) {
        return Integer.parseInt(sval);
    }

    /**
     * Reads in order: envelope length, envelope, body length, body. The body is decrypted with the
     * key before it is decoded, which reverses seal. A zero body length leaves body null.
     */
    public Letter unpack(Payload payload, String enc) {
        ByteArrayInputStream bais = null;

        String envelope = null;
        String body = null;
        try {
            bais = new ByteArrayInputStream(payload.getBytes());

            byte[] bytes = null;
            String sval = null;

            bytes = new byte[5];
            bais.read(bytes);
            sval = new String(bytes);
            int envelopeLen = parseLength(sval);

            bytes = new byte[envelopeLen];
            bais.read(bytes);
            envelope = new String(bytes);

            bytes = new byte[5];
            bais.read(bytes);
            sval = new String(bytes);
            int bodyLen = parseLength(sval);

            if (bodyLen > 0) {
                bytes = new byte[bodyLen];
                bais.read(bytes);

                if (this.encrypted) {
                    bytes = decryptBytes(this.key, bytes, enc);
                }
                if (payload.isEncrypted()) {
                    bytes = ByteCodec.decode(bytes);
                }

                body = new String(bytes);
            }

        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception e) { }
            }
        }

        Letter msg = null;
        // A parse failure keeps whatever was read before it. Null is returned only when nothing
        // was read.
        if (envelope != null || body != null) {
            msg = new Letter(envelope, body);
        }

        return msg;
    }

    public Payload seal(Letter msg, boolean encrypted, String enc) {
        if (msg == null) {
            return null;
        }

        byte[] eb = msg.getEnvelope().getBytes();
        byte[] bb = msg.getBody().getBytes();

        if (encrypted) {
            try {
                bb = ByteCodec.encode(bb);
            } catch (Exception e) {
                // If encoding fails, the raw body is sent with the flag cleared. This lets unpack
                // skip decoding from the Payload flag.
                encrypted = false;
            }
        }

        if (this.encrypted) {
            byte[] hb = buildHeader(this.key, ServerConfig.HEADER_SECRET);
            byte[] sb = digestBytes(this.key, bb, enc);
            // In encrypted mode the frame holds the envelope, header and digest instead of the
            // body.
            bb = join(eb, hb, sb);
        } else {
            bb = join(eb, bb);
        }

        return new Payload(encrypted, bb);
    }

}
