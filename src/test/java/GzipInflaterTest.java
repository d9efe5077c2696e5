/*
 * Checks GzipInflater.decompress against gzip members built here by hand around the JDK's raw
 * deflate output, so each case can first confirm which block type the first block uses before it
 * compares the decompressed bytes. One hand-built member covers a code-length repeat that runs
 * from the literal/length lengths into the distance lengths.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

/**
 * One gzip member made of stored, fixed or dynamic Huffman blocks decompresses to its bytes.
 */
public class GzipInflaterTest {

    private static byte[] gzip(byte[] data, int level) {
        // The true flag makes Deflater write raw deflate with no zlib wrapper, so the gzip header
        // and trailer around it are added here.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fixed ten-byte gzip header: magic 1f 8b, method 8 (deflate), no flags, zero
        // modification time, extra flags 0 and OS byte 255.
        out.write(new byte[]{0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 255}, 0, 10);
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        for (long value : new long[]{crc.getValue(), data.length}) {
            for (int i = 0; i < 4; i++) {
                // Both trailer fields are little-endian: shifts of 0, 8, 16 and 24 bits write the
                // CRC32 and then the input length, low byte first, and write keeps only the low
                // eight bits.
                out.write((int) (value >> 8 * i));
            }
        }
        return out.toByteArray();
    }

    private static void roundTrip(byte[] data, int level, int blockType) throws Exception {
        byte[] member = gzip(data, level);
        // Byte 10 is the first deflate byte after the header, where bit 0 is BFINAL and bits 1-2
        // are BTYPE: 0 means stored, 1 fixed Huffman and 2 dynamic Huffman.
        assertEquals(blockType, member[10] >> 1 & 3);
        assertArrayEquals(data, GzipInflater.decompress(member));
    }

    @Test
    public void storedFixedAndDynamicBlocksGiveBackTheOriginalBytes() throws Exception {
        StringBuilder text = new StringBuilder();
        // The fixed seed makes the word sequence, and so the compressed blocks, the same on every
        // run.
        Random random = new Random(7);
        String[] words = {"giang", "h\u1ed3", "ki\u1ebfm", "kh\u00e1ch", "v\u00f5", "c\u00f4ng", "n\u1ed9i", "l\u1ef1c"};
        for (int i = 0; i < 4000; i++) {
            text.append(words[random.nextInt(words.length)]).append(i % 9 == 0 ? '\n' : ' ');
        }
        byte[] long_ = text.toString().getBytes("UTF-8");
        roundTrip(long_, Deflater.NO_COMPRESSION, 0);
        roundTrip("h\u1eb9n g\u1eb7p h\u1eb9n g\u1eb7p h\u1eb9n g\u1eb7p".getBytes("UTF-8"), 6, 1);
        roundTrip(long_, 9, 2);
    }

    @Test
    public void aRepeatMayRunFromTheLiteralLengthsIntoTheDistanceLengths() throws Exception {
        // "AAAA" in one dynamic block of 258 literal/length and 4 distance lengths: one code 16
        // repeats the last literal/length length over all four distance lengths.
        byte[] member = {31, -117, 8, 0, 0, 0, 0, 0, 0, -1, 13, -125, 5, 9, 0, 0, 0, -128, -74, -23, -1, 81, 38, 19, -15, 8, 13, -101, 4, 0, 0, 0};
        assertArrayEquals("AAAA".getBytes("UTF-8"), GzipInflater.decompress(member));
    }
}
