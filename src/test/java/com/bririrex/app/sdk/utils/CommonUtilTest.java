/*
 * Builds archives in memory and checks that CommonUtil.unTar and unZip unpack them into a folder
 * and return false on bytes that are no archive. The archives are a hand-made ustar tar, the same
 * tar gzipped, and a zip. tarEntry writes each entry as a 512-byte header with octal fields and
 * the format's checksum, then the data padded to a block boundary. put copies ASCII text into the
 * header at a fixed offset.
 */
package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One ustar entry: header block plus the data padded to 512 bytes. */
    private static void tarEntry(ByteArrayOutputStream out, String name, byte[] data, char type) {
        // Header offsets used: name 0, mode 100, uid 108, gid 116, size 124, mtime 136, type flag
        // 156, magic 257, version 263.
        byte[] h = new byte[512];
        put(h, 0, name);
        put(h, 100, "0000644");
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        // The size is written as 11 octal digits, e.g. 10 bytes gives "00000000012".
        put(h, 124, String.format("%011o", data.length));
        put(h, 136, "00000000000");
        h[156] = (byte) type;
        put(h, 257, "ustar");
        put(h, 263, "00");
        // The checksum field counts as eight spaces while summing. The sum is then written as six
        // octal digits, followed by a NUL at 154, with the space at 155 kept.
        for (int i = 148; i < 156; i++) {
            h[i] = ' ';
        }
        int sum = 0;
        for (byte b : h) {
            sum += b & 0xFF;
        }
        put(h, 148, String.format("%06o", sum));
        h[154] = 0;
        out.write(h, 0, 512);
        out.write(data, 0, data.length);
        // Pads to the next multiple of 512. The outer % 512 makes the padding 0 when the length is
        // already a multiple, e.g. 10 bytes needs 502 and 0 bytes needs none.
        out.write(new byte[(512 - data.length % 512) % 512], 0, (512 - data.length % 512) % 512);
    }

    private static void put(byte[] h, int off, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        // No length check: callers pass text that fits its field.
        System.arraycopy(b, 0, h, off, b.length);
    }

    private File write(String name, byte[] bytes) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void thumbPackagesUnpackPlainOrGzipped() throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        // Type '5' marks a directory entry; the file entry below uses '0'.
        tarEntry(tar, "20200101120000/", new byte[0], '5');
        tarEntry(tar, "20200101120000/1.jpg", "jpeg-bytes".getBytes(StandardCharsets.US_ASCII), '0');
        // Two zero blocks mark the end of the archive.
        tar.write(new byte[1024], 0, 1024);
        File dest = tmp.newFolder("thumbs");

        assertTrue(CommonUtil.unTar(write("a.tar", tar.toByteArray()).getPath(), dest.getPath(), true));
        File jpg = new File(dest, "20200101120000/1.jpg");
        assertEquals("jpeg-bytes", new String(Files.readAllBytes(jpg.toPath()), StandardCharsets.US_ASCII));

        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        OutputStream gzo = new GZIPOutputStream(gz);
        gzo.write(tar.toByteArray());
        gzo.close();
        File dest2 = tmp.newFolder("thumbs2");
        assertTrue(CommonUtil.unTar(write("a.tgz", gz.toByteArray()).getPath(), dest2.getPath(), true));
        assertTrue(new File(dest2, "20200101120000/1.jpg").isFile());

        // 600 zero bytes hold no entry, and unTar reports false.
        assertFalse(CommonUtil.unTar(write("junk.tar", new byte[600]).getPath(), dest.getPath(), true));

        File zip = tmp.newFile("sport.zip");
        ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip));
        zo.putNextEntry(new ZipEntry("track/a.gps"));
        zo.write(new byte[]{7, 8});
        zo.closeEntry();
        zo.close();
        File sport = tmp.newFolder("sport");
        assertTrue(CommonUtil.unZip(zip.getPath(), sport.getPath(), true));
        assertEquals(2, new File(sport, "track/a.gps").length());
        // Three bytes that are no zip make unZip return false.
        assertFalse(CommonUtil.unZip(write("bad.zip", new byte[]{1, 2, 3}).getPath(), sport.getPath(), true));
    }
}
