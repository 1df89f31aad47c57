/*
 * Pins the entity behaviour other code relies on. It covers how stored times map to the state
 * flags and the type code, and how image equality follows the path case-insensitively while
 * ignoring id, size and orientation. It also checks that copy() keeps stored fields but drops
 * group links, and that ImageEntity, GroupEntity and GroupDirectory come back intact from a real
 * Parcel round trip through an Intent. The one helper builds a plain image with only a path and
 * the image media type, and each test starts from it.
 */
package com.prisario.gallery.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules other code rests on: the state tests that route an item to the media database or to
 * the vault/trash store, the identity that selection and de-duplication use, copies that do not
 * share state, and what survives an Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest {

    /**
     * A minimal entity with no times set, so each test turns on just the state it is about.
     */
    private static ImageEntity image(String path) {
        ImageEntity e = new ImageEntity();
        e.setPath(path);
        e.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return e;
    }

    @Test
    public void stateFollowsTheStoredTimes() {
        ImageEntity e = image("/sdcard/DCIM/a.jpg");
        assertTrue(e.isImage());
        assertFalse(e.isVideo());
        // With every time at zero, none of the state flags is set and the type is TYPE_NORMAL.
        assertFalse(e.isTrashed() || e.isPrivate() || e.isHidden() || e.isInStore() || e.isFavorite());
        assertEquals(ImageEntity.TYPE_NORMAL, e.getType());

        e.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        assertTrue(e.isVideo());
        assertFalse(e.isImage());

        // moved to the trash: kept by the store, recycled, deleted for good from there
        ImageEntity trashed = image("/sdcard/.trash/a");
        // A delete time alone is enough to mark the item trashed, recycled, in the store and
        // protected, but not private.
        trashed.setDeleteTime(1000L);
        assertTrue(trashed.isTrashed() && trashed.isRecycled() && trashed.isInStore() && trashed.isProtected());
        assertFalse(trashed.isPrivate());
        assertEquals(ImageEntity.TYPE_RECYCLED, trashed.getType());
        // Clearing the trash time undoes the delete time set above, so the test expects both
        // setters to write one stored time.
        trashed.setTrashTime(0L);
        assertFalse(trashed.isTrashed() || trashed.isInStore());

        // moved into the vault
        ImageEntity vault = image("/sdcard/.vault/a");
        vault.setPrivateTime(1000L);
        assertTrue(vault.isPrivate() && vault.isPrivateItem() && vault.isInStore());
        assertFalse(vault.isTrashed());
        assertEquals(ImageEntity.TYPE_PRIVATE, vault.getType());
        // Likewise, clearing the lock time ends the private state set through setPrivateTime.
        vault.setLockTime(0L);
        assertFalse(vault.isPrivate());

        // hidden (exclude time) is what the hide/unhide menus test
        ImageEntity hidden = image("/sdcard/DCIM/b.jpg");
        hidden.setExcludeTime(5L);
        // Being hidden does not put the item in the vault/trash store.
        assertTrue(hidden.isHidden() && hidden.isEnabled());
        assertFalse(hidden.isInStore());

        hidden.setCollectTime(7L);
        assertTrue(hidden.isFavorite() && hidden.isMarked());
        // A path through a dot-named folder counts as hidden by path; the same file name under
        // DCIM does not.
        assertTrue(image("/sdcard/.thumbs/c.jpg").isPathHidden());
        assertFalse(image("/sdcard/DCIM/c.jpg").isPathHidden());
    }

    @Test
    public void sameFileIsSameItemForSelectionAndDedup() {
        ImageEntity loaded = image("/sdcard/DCIM/Camera/IMG_1.jpg");
        loaded.setId(1L);
        loaded.setSize(10L);
        // Same path in other letter case, with another id, size and orientation: equals and
        // hashCode must still match, so selection sets and list lookups treat the reload as the
        // same item.
        ImageEntity reloaded = image("/SDCARD/dcim/camera/img_1.JPG");
        reloaded.setId(2L);
        reloaded.setSize(20L);
        reloaded.setOrientation(90);

        assertEquals(loaded, reloaded);
        assertEquals(loaded.hashCode(), reloaded.hashCode());
        assertFalse(loaded.equals(image("/sdcard/DCIM/Camera/IMG_2.jpg")));
        // Two entities with null paths are never equal, so path-less items cannot collapse into
        // one.
        assertFalse(image(null).equals(image(null)));

        Set<ImageEntity> selected = new HashSet<>();
        selected.add(loaded);
        assertTrue(selected.contains(reloaded));
        List<ImageEntity> list = new ArrayList<>();
        list.add(image("/x/other.jpg"));
        list.add(reloaded);
        // indexOf goes through equals, so searching for loaded finds reloaded at index 1.
        assertEquals(1, list.indexOf(loaded));

        // the key names the file; moving the file makes it another item
        assertEquals(loaded.getPath(), loaded.getKey());
        // After the file path changes, the two entities no longer match.
        reloaded.setFilePath("/sdcard/.trash/img_1");
        assertFalse(loaded.equals(reloaded));

        // a section header is never an item
        ImageGroupEntity header = new ImageGroupEntity();
        header.getImages().add(loaded);
        // A fresh group header counts as a section, locked and a group header, and its size counts
        // the images added to its list.
        assertTrue(header.isSection() && header.isLocked() && header.isGroupHeader());
        assertEquals(1, header.getSectionSize());
        assertFalse(loaded.isSection() || loaded.isLocked());
    }

    @Test
    public void copyIsIndependentAndKeepsEveryStoredField() {
        ImageEntity source = image("/sdcard/DCIM/v.mp4");
        source.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        source.setId(5L);
        source.setDuration(3000L);
        source.setCollectTime(9L);
        source.setOriginalPath("/sdcard/orig/v.mp4");
        source.setLatitude(1.5);
        source.setLabel("tag");
        ImageGroupEntity header = new ImageGroupEntity();
        source.setGroup(header);
        source.setGroupIndex(4);

        // The source carries a group and a group index so the copy can show which links are
        // dropped.
        ImageEntity copy = source.copy();
        assertNotSame(source, copy);
        assertTrue(copy.isVideo() && copy.isFavorite());
        assertEquals(3000L, copy.getDuration());
        assertEquals("/sdcard/orig/v.mp4", copy.getOriginalPath());
        assertEquals(1.5, copy.getLatitude(), 0);
        assertEquals("tag", copy.getLabel());
        // The copy drops the group link, and its index returns to 0.
        assertNull(copy.getGroup());
        assertEquals(0, copy.getGroupIndex());

        // Changing id, favorite time, path and label on the copy must leave every one of them
        // unchanged on the source.
        copy.setId(0L);
        copy.setCollectTime(0L);
        copy.setPath("/sdcard/DCIM/v_cut.mp4");
        copy.setLabel(null);
        assertEquals(5L, source.getId());
        assertTrue(source.isFavorite());
        assertEquals("/sdcard/DCIM/v.mp4", source.getPath());
        assertEquals("tag", source.getLabel());
    }

    @Test
    public void entitiesSurviveAnIntent() {
        ImageEntity e = image("/sdcard/.vault/a");
        e.setPrivateTime(3L);
        e.setOrientation(270);
        GroupEntity album = new GroupEntity(3, "Videos", "Videos");
        album.setImageSortType(2);
        album.setImageSortDesc(true);
        GroupDirectory dir = new GroupDirectory(album);
        dir.setPosition(12);
        dir.setOffset(-40);

        Intent intent = new Intent();
        intent.putExtra("image", e);
        intent.putExtra("group", album);
        intent.putExtra("dir", dir);
        // a real Parcel round trip, as between activities
        android.os.Parcel p = android.os.Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Without the app's class loader, the read Intent could not rebuild the app's own
        // Parcelable classes from the extras.
        read.setExtrasClassLoader(ImageEntity.class.getClassLoader());

        ImageEntity e2 = read.getParcelableExtra("image");
        assertTrue(e2.isPrivate());
        // The orientation written before is read back through getRotation.
        assertEquals(270, e2.getRotation());
        GroupEntity album2 = read.getParcelableExtra("group");
        assertEquals(3, album2.getAlbumId());
        assertEquals(2, album2.getImageSortType());
        assertTrue(album2.isImageSortDesc());
        // The read album equals the original, and the directory's group equals it too.
        assertEquals(album, album2);
        GroupDirectory dir2 = read.getParcelableExtra("dir");
        assertEquals(album, dir2.getGroup());
        assertEquals(12, dir2.getScrollPosition());
        assertEquals(-40, dir2.getScrollOffset());
        // A directory that was given a scroll position reports that it needs restoring.
        assertTrue(dir2.needsRestore());
    }

    @Test
    public void albumsMatchByPathAndGroupsById() {
        GroupEntity a = new GroupEntity(0, "Camera", "/sdcard/DCIM/Camera");
        GroupEntity b = new GroupEntity();
        // b has no id or name, only the path in other case, yet it equals a and shares its hash,
        // so albums match by path alone.
        b.setAlbumPath("/SDCARD/dcim/camera");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        Set<GroupEntity> albums = new HashSet<>();
        albums.add(a);
        assertTrue(albums.contains(b));

        GroupEntity g1 = new GroupEntity(GroupEntity.TYPE_GROUP);
        g1.setGroupId(7);
        GroupEntity g2 = new GroupEntity(GroupEntity.TYPE_GROUP);
        g2.setGroupId(7);
        GroupEntity g3 = new GroupEntity(GroupEntity.TYPE_GROUP);
        g3.setGroupId(8);
        assertTrue(g1.isGroup() && !g1.isAlbum());
        // Groups match by group id: 7 equals 7, 7 differs from 8, and a group never equals an
        // album.
        assertEquals(g1, g2);
        assertFalse(g1.equals(g3));
        assertFalse(g1.equals(a));

        // the top level of group navigation is a group with id 0
        GroupDirectory top = new GroupDirectory(null);
        // A directory built from null stands for the top level: a group with id 0, pending until
        // clearPending is called.
        assertTrue(top.getGroup().isGroup());
        assertEquals(0, top.getGroup().getGroupId());
        assertTrue(top.isPending());
        top.clearPending();
        assertFalse(top.isPending());
    }
}
