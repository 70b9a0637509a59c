/*
 * Unpacks tar archives, plain or gzip-compressed, and zip archives into a destination folder. Each
 * returns true only when at least one entry was read and no IOException occurred. Both resolve
 * entry names through resolveInside and write data through copyEntry, which writes or only
 * consumes an entry's bytes depending on overwrite. The tar path parses 512-byte headers itself
 * and skips data and padding so the stream always sits on the next header.
 */
package com.bririrex.app.sdk.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacking of the camera's tar (plain or gzip) and zip packages.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Tar headers take one block each, and each entry's data is padded up to a multiple of this
     * size.
     */
    private static final int TAR_BLOCK = 512;

    /**
     * Unpacks a tar or tar.gz into destFolder. Existing files are replaced only when overwrite is
     * true. false when the file is missing or is not a tar.
     */
    public static boolean unTar(String tarPath, String destFolder, boolean overwrite) {
        if (StringUtils.isEmpty(tarPath) || StringUtils.isEmpty(destFolder) || !new File(tarPath).isFile()) {
            return false;
        }
        File dest = new File(destFolder);
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(tarPath));
            // The two peeked bytes are put back by reset, so a plain tar is read from its first
            // byte. 0x1f 0x8b is the gzip magic, and then the stream is rewrapped to decompress.
            in.mark(2);
            int b0 = in.read();
            int b1 = in.read();
            in.reset();
            if (b0 == 0x1f && b1 == 0x8b) {
                in = new BufferedInputStream(new GZIPInputStream(in));
            }
            dest.mkdirs();
            byte[] header = new byte[TAR_BLOCK];
            int entries = 0;
            while (true) {
                // readFully returns false only on a clean end at a block boundary; a header cut
                // short throws instead.
                if (!readFully(in, header)) {
                    // A stream ending without the two zero blocks still counts when entries came.
                    return entries > 0;
                }
                // An all-zero block is the tar end marker; the second marker block is never read.
                if (isZeroBlock(header)) {
                    return entries > 0;
                }
                String name = tarString(header, 0, 100);
                String prefix = tarString(header, 345, 155);
                // In ustar headers a long name is split, and the prefix at offset 345 is joined
                // with '/' ahead of the name field.
                if (!prefix.isEmpty() && "ustar".equals(tarString(header, 257, 5))) {
                    name = prefix + "/" + name;
                }
                // Size is an octal text field, so "00000001750" parses to 1000 bytes.
                long size = parseOctal(header, 124, 12);
                char type = (char) header[156];
                File target = resolveInside(dest, name);
                // Type '5' or a trailing slash marks a directory and '0' or NUL a regular file.
                // Any other type, such as a link, has its data skipped unread.
                if (type == '5' || name.endsWith("/")) {
                    target.mkdirs();
                } else if (type == '0' || type == 0) {
                    copyEntry(in, target, size, overwrite);
                } else {
                    skip(in, size);
                }
                // Rounds the data up to a whole block: size 1000 leaves 1000 % 512 = 488, so 24
                // padding bytes; size 1024 gives 512 % 512 = 0.
                long pad = (TAR_BLOCK - size % TAR_BLOCK) % TAR_BLOCK;
                skip(in, pad);
                entries++;
            }
        } catch (IOException e) {
            // Entries written before the failure stay on disk; the caller only sees false.
            VLog.e(TAG, "unTar " + tarPath, e);
            return false;
        } finally {
            IoUtils.closeSilently(in);
        }
    }

    /**
     * Unpacks a zip into destFolder; existing files are replaced only when overwrite is true.
     * false when the file is missing or not a zip.
     */
    public static boolean unZip(String zipPath, String destFolder, boolean overwrite) {
        if (StringUtils.isEmpty(zipPath) || StringUtils.isEmpty(destFolder) || !new File(zipPath).isFile()) {
            return false;
        }
        File dest = new File(destFolder);
        dest.mkdirs();
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            int entries = 0;
            while ((entry = zin.getNextEntry()) != null) {
                File target = resolveInside(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Size -1 makes copyEntry read until the zip stream reports the end of this
                    // entry.
                    copyEntry(zin, target, -1, overwrite);
                }
                entries++;
            }
            // An input that yields no entries returns false, though dest was already created
            // above.
            return entries > 0;
        } catch (IOException e) {
            VLog.e(TAG, "unZip " + zipPath, e);
            return false;
        } finally {
            IoUtils.closeSilently(zin);
        }
    }

    /** Copies size bytes (all that is left when size < 0) into target. */
    private static void copyEntry(InputStream in, File target, long size, boolean overwrite) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // When not writing, the bytes are still read so the tar stream stays aligned on the next
        // header.
        boolean write = overwrite || !target.exists();
        OutputStream out = write ? new FileOutputStream(target) : null;
        try {
            byte[] buf = new byte[16 * 1024];
            long left = size;
            while (size < 0 || left > 0) {
                // The cast is bounded by the 16 KiB buffer, so a large size cannot overflow int.
                int want = size < 0 ? buf.length : (int) Math.min(buf.length, left);
                int n = in.read(buf, 0, want);
                if (n < 0) {
                    // A known size ending early is an error; an unknown size ending is the normal
                    // end of a zip entry.
                    if (size >= 0) {
                        throw new IOException("truncated entry " + target.getName());
                    }
                    break;
                }
                if (out != null) {
                    out.write(buf, 0, n);
                }
                left -= n;
            }
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    /** Resolves name under dest; throws when the result lies outside dest. */
    private static File resolveInside(File dest, String name) throws IOException {
        File resolved = new File(dest, name);
        // Canonical paths collapse ".." segments, so an entry "../x" lands outside dest and
        // throws, failing the whole unpack. The separator is appended so that base /data/out does
        // not accept /data/out2/x.
        String base = dest.getCanonicalPath();
        String path = resolved.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("entry outside destination " + name);
        }
        return resolved;
    }

    private static boolean readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                if (off == 0) {
                    return false;
                }
                throw new IOException("truncated tar header");
            }
            off += n;
        }
        return true;
    }

    /**
     * Consumes count bytes by reading them, and throws when the stream ends first.
     */
    private static void skip(InputStream in, long count) throws IOException {
        byte[] buf = new byte[TAR_BLOCK];
        long left = count;
        while (left > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) {
                throw new IOException("truncated tar");
            }
            left -= n;
        }
    }

    private static boolean isZeroBlock(byte[] block) {
        for (byte b : block) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private static String tarString(byte[] buf, int off, int len) {
        int end = off;
        while (end < off + len && buf[end] != 0) {
            end++;
        }
        return new String(buf, off, end - off, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Spaces or NULs before a nonzero digit are skipped, and any later one ends the number. A byte
     * outside 0-7 ends it at once.
     */
    private static long parseOctal(byte[] buf, int off, int len) {
        long value = 0;
        for (int i = off; i < off + len; i++) {
            byte b = buf[i];
            if (b == 0 || b == ' ') {
                if (value != 0) {
                    break;
                }
                continue;
            }
            if (b < '0' || b > '7') {
                break;
            }
            value = value * 8 + (b - '0');
        }
        return value;
    }
}
