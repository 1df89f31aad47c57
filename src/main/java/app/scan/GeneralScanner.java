/*
 * Groups duplicate files in two passes. The first pass buckets items by file length and reports
 * progress for each item. Only buckets with two or more files go on to the second pass, which
 * hashes each file and splits the bucket by digest. Every digest group with more than one item
 * becomes a result group, and the running total of grouped items is reported as each group is
 * found. A stop during the first pass returns no groups; a stop during the second returns the
 * groups found so far.
 */
package app.scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds duplicate files: items of the same size whose contents have the same MD5 digest form one
 * group. Items that are unique, missing or unreadable are left out.
 */
public class GeneralScanner extends Scanner {

    @Override
    protected List<List<ImageEntity>> scan(Context context, List<ImageEntity> images, ScanCallback callback) {
        // A LinkedHashMap keeps buckets in first-seen order, so the groups follow the input order.
        Map<Long, List<ImageEntity>> bySize = new LinkedHashMap<>();
        int total = images.size();
        for (int i = 0; i < total; i++) {
            if (isStopped()) {
                return new ArrayList<>();
            }
            ImageEntity image = images.get(i);
            File file = new File(image.getPath());
            if (file.isFile()) {
                List<ImageEntity> same = bySize.get(file.length());
                if (same == null) {
                    same = new ArrayList<>();
                    bySize.put(file.length(), same);
                }
                same.add(image);
            }
            // Progress counts every item, including missing ones, so it reaches total/total.
            callback.onScanProgress(i + 1, total);
        }
        List<List<ImageEntity>> groups = new ArrayList<>();
        int found = 0;
        for (List<ImageEntity> same : bySize.values()) {
            // A file with a unique length cannot have a duplicate, so it is never read. For
            // example, with lengths 100, 100 and 200 only the two 100-byte files are hashed, and
            // if their digests match they form one group and onScanCount(2) is sent.
            if (same.size() < 2) {
                continue;
            }
            Map<String, List<ImageEntity>> byDigest = new LinkedHashMap<>();
            for (ImageEntity image : same) {
                if (isStopped()) {
                    return groups;
                }
                String digest = digest(image.getPath());
                if (digest == null) {
                    // An unreadable file is dropped, but the rest of its bucket is still compared.
                    continue;
                }
                List<ImageEntity> group = byDigest.get(digest);
                if (group == null) {
                    group = new ArrayList<>();
                    byDigest.put(digest, group);
                }
                group.add(image);
            }
            for (List<ImageEntity> group : byDigest.values()) {
                if (group.size() > 1) {
                    groups.add(group);
                    found += group.size();
                    callback.onScanCount(found);
                }
            }
        }
        return groups;
    }

    /** The MD5 of the file as hex, or null when it cannot be read. */
    static String digest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two hex digits per byte give a 32-character string for MD5's 16 bytes.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
