/*
 * Static helpers that turn MediaStore rows and AlbumDatabase and AlbumOrderStore records into the
 * album and image lists the gallery screens show, ordered by the sort settings in AppSettings.
 * Album lists usually start at getAllAlbums, which combines the fixed albums from
 * createDefaultAlbums with folder buckets and overlays saved covers and settings. They are then
 * joined with stored groups from getAlbumsWithCover, sorted by sortAlbumList and finished by
 * movePinnedToTop. Image lists are sorted by sortImages or sortImagesOfAlbum, and groupImages cuts
 * them into header-plus-items lists whose pages mergeGroups joins. The static albumCache is shared
 * state: searchAlbums fills it when empty, getAlbumsForTab reloads it, and albumNameExists reads
 * it.
 */
package app.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.resources.ResourceIds3;

import app.common.AppSettings;
import app.common.DateFormatter;
import app.common.FileUtil;
import app.common.GalleryConfig;

import app.database.AlbumDatabase;

import storage.PathUtils;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.lb.library.ContextHolder;
import com.lb.library.CollectionUtils;

import locale.LocaleUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import util.IoUtils;
import util.FileUtils;

import store.AlbumOrderStore;

import analytics.AnalyticsHelper;

public class AlbumHelper {

	/**
	 * Fixed folders under external storage, resolved once when the class loads; isSystemAlbum
	 * compares album paths against them ignoring case, and createDefaultAlbums uses the camera,
	 * screenshots and collages paths as album paths.
	 */
	public static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
	public static String screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
	public static String pictureScreenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
	public static String collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
	public static String picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
	public static String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
	public static int maxItems = 200;
	/**
	 * Groups loaded from AlbumDatabase.getAllGroups; searchAlbums loads it only when null or
	 * empty, getAlbumsForTab reloads it every call, and the name checks iterate it, so it must be
	 * loaded before generateNewAlbumName runs.
	 */
	public static List albumCache;
	public static List groups;

	// 判断是否是不显示相册
	public static boolean isExcluded(GroupEntity entity) {
		// True for album id 17 and for the four special buckets AlbumDatabase defines (trash,
		// cache, private, hidden), so callers can leave those out of ordinary album lists.
		int bucketId = entity.getBucketId();
		if (entity.getAlbumId() == 17) {
			return true;
		}
		if (bucketId == AlbumDatabase.trashBucketId || bucketId == AlbumDatabase.cacheBucketId) {
			return true;
		}
		if (bucketId == AlbumDatabase.privateBucketId || bucketId == AlbumDatabase.hiddenBucketId) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves a Uri to a filesystem path: a file Uri gives its path directly; otherwise the first
	 * row's DATA column is used, and if the provider lacks that column the display name and size
	 * drive a second lookup through findPathByNameAndSize. An empty cursor or any exception yields
	 * null, and the finally block closes the cursor on every path, the early returns included.
	 */
	private static String getPathFromUri(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			cursor = context.getContentResolver()
				.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex != -1) {
					return cursor.getString(columnIndex);
				}
				// 如果没有找到文件路径，尝试根据文件名和大小查询
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
				// The fallback query needs both the name and the size; without either column there
				// is nothing to match on.
				if (idIndex == -1 || sizeIndex == -1) {
					return null;
				}
				String fileName = cursor.getString(idIndex);
				long fileSize = cursor.getLong(sizeIndex);
				return findPathByNameAndSize(context, fileName, fileSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(cursor);
		}
		return null;
	}

	/**
	 * Queries the external files table for a row with the same display name and byte size and
	 * returns the first row's _data path, or null; when two files share name and size, whichever
	 * row the provider returns first wins.
	 */
	private static String findPathByNameAndSize(Context context, String fileName, long fileSize) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver()
				.query(MediaStore.Files.getContentUri("external"), new String[]{"_data"},
					"_display_name=? and _size = ?", new String[]{fileName, String.valueOf(fileSize)}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(cursor);
		}
		return null;
	}

	/**
	 * Joins two header-plus-items lists from groupImages, such as consecutive pages. When list
	 * ends with an entry whose title equals the title of list2's first entry, the section
	 * continues: the loop walks back from the second-to-last entry to the nearest header, appends
	 * the images of list2's leading header to it, and removes that duplicate header from list2,
	 * which changes the caller's list. Example: [H(May), a, b] and [H(May), c] give [H(May), a, b,
	 * c], with the first header now holding a, b and c.
	 */
	public static List mergeGroups(List list, List list2, boolean list2First) {
		List resultGroups = new ArrayList();

		if (!list.isEmpty() && !list2.isEmpty()) {
			if (((BaseImageEntity) list.get(list.size() - 1)).getTitle().equals(((BaseImageEntity) list2.get(0)).getTitle())) {
				for (int i = 2; i <= list.size(); i++) {
					BaseImageEntity baseImageEntity = (BaseImageEntity) list.get(list.size() - i);
					if (baseImageEntity.isGroup()) {
						((ImageGroupEntity) list.get(list.size() - i)).getImages().addAll(((ImageGroupEntity) list2.get(0)).getImages());
						break;
					}
				}
				list2.remove(0);
			}
		}

		// list2First only decides which list comes first; the merge above has already run against
		// list's tail either way.
		if (list2First) {
			resultGroups.addAll(list2);
			resultGroups.addAll(list);
		} else {
			resultGroups.addAll(list);
			resultGroups.addAll(list2);
		}

		return resultGroups;
	}

	/**
	 * Adds at most three place keys (type 2) for the places with the most media. The caller's list
	 * is sorted in place by location so equal places sit together, and each run becomes one group.
	 * Groups are then ordered largest first; empty titles and the unknow_address placeholder set
	 * by fillImageEntity are skipped without using up one of the three slots.
	 */
	private static void addLocationKeys(List list, List keys) {
		Collections.sort((List<ImageEntity>) list, (a, b) -> a.getLocation().compareTo(b.getLocation()));
		List<ImageGroupEntity> groupList = new ArrayList<>();
		ImageGroupEntity groupEntity = null;
		String lastTitle = null;
		for (ImageEntity item : (List<ImageEntity>) list) {
			String title = item.getLocation();
			if (groupEntity == null || !title.equals(lastTitle)) {
				groupEntity = new ImageGroupEntity();
				groupList.add(groupEntity);
				lastTitle = title;
			}
			groupEntity.setTitle(title);
			groupEntity.getImages().add(item);
		}
		// Collections.sort is stable, so places with equal counts keep their alphabetical order
		// from the first sort.
		Collections.sort(groupList, (a, b) -> Long.compare(b.getImages().size(), a.getImages().size()));
		int count = 0;
		for (ImageGroupEntity group : groupList) {
			if (group.getTitle().isEmpty() || group.getTitle().equals("unknow_address")) continue;
			if (count >= 3) break;
			SearchKeyEntity key = new SearchKeyEntity(2, group.getTitle());
			key.setKeyword(group.getTitle());
			keys.add(key);
			count++;
		}
	}

	/**
	 * Appends every descendant of parentEntity depth-first, each sub-group followed at once by its
	 * own subtree, in the order AlbumDatabase returns them.
	 */
	private void collectSubGroups(List groups, GroupEntity parentEntity) {
		List<GroupEntity> subGroups = AlbumDatabase.getInstance().getSubGroups(parentEntity);
		for (GroupEntity subGroup : subGroups) {
			groups.add(subGroup);
			if (subGroup.isGroup()) {
				collectSubGroups(groups, subGroup);
			}
		}
	}

	/**
	 * Copies one MediaStore files row into entity. The cursor must already sit on a row that has
	 * every column read here, since a missing column makes getColumnIndex return -1 and the getter
	 * fail. date_modified and date_added are seconds and are multiplied by 1000, so all stored
	 * times are milliseconds.
	 */
	public static void fillImageEntity(Cursor cursor, ImageEntity entity) {
		long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
		entity.setId(id);

		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
		entity.setPath(path);

		long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
		entity.setSize(size);
		// A zero size from the provider is replaced by the file's length on disk.
		if (entity.getSize() == 0) {
			entity.setSize(new File(entity.getPath()).length());
		}

		long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
		// Zero or less means the provider had no value, so the file's own modification time is
		// used; File.lastModified is already in milliseconds and returns 0 for a missing file.
		if (dateModified <= 0) {
			dateModified = new File(entity.getPath()).lastModified();
		}

		// 数值过大时说明已是毫秒，避免重复乘以1000
		if (dateModified > 0) {
			// A value above 1000 * 10^12 counts as multiplied once too often: seconds
			// 1,600,000,000 become 1,600,000,000,000, give 1 here and stay; a millisecond value
			// 1,600,000,000,000 becomes 1.6 * 10^15, gives 1600 here and is divided back to
			// 1,600,000,000,000.
			if (dateModified / 1000000000000L > 1000) {
				dateModified /= 1000;
			}
		}
		entity.setLastModified(dateModified);
		entity.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000);

		long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
		// date_taken is already milliseconds; the same guard divides a value that is 1000 times
		// too large, and a missing date_taken falls back to the modification time worked out
		// above.
		if (dateTaken > 0 && dateTaken / 1000000000000L > 1000) {
			dateTaken /= 1000;
		}
		long finalDateAdded = dateTaken > 0 ? dateTaken : dateModified;
		entity.setDateTaken(finalDateAdded);

		// Every entity starts with the unknow_address placeholder, which addLocationKeys skips
		// when it builds place keys.
		entity.setLocation("unknow_address");

		int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
		entity.setMediaType(mediaType);

		int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
		entity.setBucketId(bucketId);

		// The bucket name is read through the Video constant, which names the same
		// bucket_display_name column that image rows use; when it is empty, the parent folder name
		// of the path stands in.
		String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
		if (!TextUtils.isEmpty(bucketName)) {
			entity.setBucketName(bucketName);
		} else {
			entity.setBucketName(PathUtils.getParentName(entity.getPath()));
		}

		int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
		entity.setWidth(width);

		int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
		entity.setHeight(height);

		long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
		entity.setDuration(duration);
	}

	/**
	 * Adds photo (type 4), video (type 3) and private-path (type 5) keys, but only when the media
	 * show more than one of these kinds, since a single kind would not narrow a search. Example:
	 * all photos with none private count 1 and add no keys; photos plus one video count 2 and add
	 * both keys. The loop stops once all three kinds have been seen.
	 */
	private static void addMediaTypeKeys(List list, List keyList) {
		int numberOfKeys = 0;
		boolean containsPhoto = false;
		boolean containsVideo = false;
		boolean containsPrivate = false;

		List<ImageEntity> mediaList = list;

		// The private check runs for every item, whatever its photo or video category.
		for (ImageEntity imageEntity : mediaList) {
			if (!containsPhoto && imageEntity.isImage()) {
				numberOfKeys++;
				containsPhoto = true;
			} else if (!containsVideo && !imageEntity.isImage()) {
				numberOfKeys++;
				containsVideo = true;
			}
			if (!containsPrivate && FileUtil.isPrivatePath(imageEntity.getPath())) {
				numberOfKeys++;
				containsPrivate = true;
			}
			if (numberOfKeys >= 3) break;
		}
		if (numberOfKeys > 1) {
			// Labels come from the application's resources through ContextHolder, so no Context
			// parameter is needed.
			if (containsPhoto) keyList.add(new SearchKeyEntity(4, ContextHolder.getInstance().getApplication().getResources().getString(ResourceIds3.searchImages)));
			if (containsVideo) keyList.add(new SearchKeyEntity(3, ContextHolder.getInstance().getApplication().getResources().getString(ResourceIds3.searchVideos)));
			if (containsPrivate) keyList.add(new SearchKeyEntity(5, ContextHolder.getInstance().getApplication().getResources().getString(ResourceIds3.searchPrivate)));
		}
	}

	/**
	 * Moves pinned entries to the front, newest pin time first, and keeps the unpinned ones behind
	 * them in their existing order; the list is changed in place. Example: [A, P1 (pin 5), B, P2
	 * (pin 9)] becomes [P2, P1, A, B].
	 */
	private static void movePinnedToTop(List list) {
		List<GroupEntity> pinned = new ArrayList<>();
		for (GroupEntity entity : (List<GroupEntity>) list) {
			if (entity.isPin()) {
				pinned.add(entity);
			}
		}
		if (!pinned.isEmpty()) {
			list.removeAll(pinned);
			Collections.sort(pinned, (x, y) -> Long.compare(y.getPinTime(), x.getPinTime()));
		}
		if (!pinned.isEmpty()) {
			list.addAll(0, pinned);
		}
	}

	/**
	 * Reads the albums held by AlbumOrderStore and applies the stored per-album values and the
	 * other-album sort before returning them; getSavedAlbumsCopy runs the same steps.
	 */
	public static List getSavedAlbums() {
		List albums = AlbumOrderStore.getInstance().getAlbums();
		applyAlbumSettings(albums);
		return albums;
	}

	/**
	 * Orders albums in place: type 2 by count, largest first, ties by name descending; type 7 by
	 * last modification, newest first, ties by name descending; every other type by name
	 * ascending, ignoring case.
	 */
	public static void sortAlbums(List albums, int sortType) {
		Collections.sort((List<GroupEntity>) albums, (x, y) -> {
			if (sortType != 2) {
				if (sortType != 7) {
					return x.getBucketName().compareToIgnoreCase(y.getBucketName());
				} else if (y.getLastModify() == x.getLastModify()) {
					return y.getBucketName().compareToIgnoreCase(x.getBucketName());
				}
				return Long.compare(y.getLastModify(), x.getLastModify());
			}
			if (y.getCount() == x.getCount()) {
				return y.getBucketName().compareToIgnoreCase(x.getBucketName());
			}
			return y.getCount() - x.getCount();
		});
	}

	/**
	 * Builds a flat list for sectioned display: each new section adds an ImageGroupEntity header
	 * followed by its images, and each image is given its title, its header and its index inside
	 * that header. Example with dates: items on 1 May, 1 May and 2 May give [H(1 May), i1, i2, H(2
	 * May), i3], with i2 at group index 1. The caller's list is reordered in place in both modes.
	 */
	public static ArrayList groupImages(List list) {
		// The privacy sort type picks the mode: 2 groups consecutive items by formatted display
		// time, any other value groups by bucket.
		int sortType = AppSettings.getInstance().getPrivacySortType();
		ArrayList groups = new ArrayList();
		if (list == null || list.isEmpty()) return groups;
		if (sortType == 2) {
			// With bottomToTop the input is reversed first, so sections run the other way; items
			// are grouped in the order they come, so only adjacent equal keys share a header.
			if (GalleryConfig.bottomToTop) {
				Collections.reverse(list);
			}
			ImageGroupEntity currentGroup = null;
			String currentKey = null;
			DateFormatter dateFormatter = new DateFormatter(ContextHolder.getInstance().getApplication());

			for (ImageEntity item : (List<ImageEntity>) list) {
				String key = dateFormatter.formatDateTime(item.getDisplayTime());
				if (currentGroup == null || !key.equals(currentKey)) {
					currentGroup = new ImageGroupEntity();
					groups.add(currentGroup);
					currentGroup.setTitle(key);
					currentKey = key;
				}
				item.setTitle(key);
				item.setGroup(currentGroup);
				item.setGroupIndex(currentGroup.getImages().size());
				currentGroup.getImages().add(item);
				groups.add(item);
			}
		} else {

			// Sorting by bucket id and then stably by name keeps each bucket's items together even
			// when two buckets share a name; Camera is placed ahead, and the collator uses English
			// when the stored flag is set, otherwise the app locale.
			Collections.sort((List<ImageEntity>) list, (x, y) -> Integer.compare(x.getBucketId(), y.getBucketId()));
			Collator collator = Collator.getInstance(AppSettings.getInstance().isStoredFlag() ? Locale.ENGLISH : LocaleUtils.getLocale());
			Collections.sort((List<ImageEntity>) list, (x, y) -> {
				if ("Camera".equals(y.getBucketName())) return 1;
				if ("Camera".equals(x.getBucketName()) || TextUtils.isEmpty(x.getBucketName()) || TextUtils.isEmpty(y.getBucketName()))
					return -1;
				return collator.compare(x.getBucketName(), y.getBucketName());
			});
			ImageGroupEntity currentGroup = null;
			int lastSortId = 0;
			for (ImageEntity item : (List<ImageEntity>) list) {
				int sortId = item.getBucketId();
				// A header starts whenever the bucket id differs from the previous item's, so each
				// bucket run becomes one section titled with its bucket name.
				if (currentGroup == null || lastSortId == 0 || sortId != lastSortId) {
					currentGroup = new ImageGroupEntity();
					currentGroup.setTitle(item.getBucketName());
					groups.add(currentGroup);
					lastSortId = sortId;
				}
				item.setTitle(item.getBucketName());
				item.setGroup(currentGroup);
				item.setGroupIndex(currentGroup.getImages().size());
				currentGroup.getImages().add(item);
				groups.add(item);
			}
		}

		return groups;
	}

	/**
	 * Builds the place album list. With exactly one address group it returns all address albums
	 * flat, sorted by the address sort type. Otherwise each sorted parent is followed by its
	 * sorted children, a child being an address album whose album path equals the parent's bucket
	 * name; matched children get their album path rewritten to their own bucket name, parents are
	 * marked with album id 99, and parents without children are left out.
	 */
	public static List getSortedAlbumGroups() {
		List result = new ArrayList();
		int sortType = AppSettings.getInstance().getAddressSortType();
		List<GroupEntity> parents = AlbumDatabase.getInstance().getAddressGroups();
		if (parents.size() == 1) {
			List all = AlbumDatabase.getInstance().getAllAddressAlbums();
			sortAlbums(all, sortType);
			return all;
		} else {
			List albums = new ArrayList(AlbumDatabase.getInstance().getAddressAlbums());
			sortAlbums(parents, sortType);
			for (GroupEntity parent : parents) {
				List children = new ArrayList();
				for (GroupEntity album : (List<GroupEntity>) albums) {
					if (Objects.equals(album.getAlbumPath(), parent.getBucketName())) {
						album.setAlbumPath(album.getBucketName());
						children.add(album);
					}
				}
				sortAlbums(children, sortType);
				if (!children.isEmpty()) {
					parent.setAlbumId(99);
					result.add(parent);
					result.addAll(children);
				}
			}
			return result;
		}
	}

	/**
	 * Suggestions come in a fixed order: up to three month keys, then up to three place keys, then
	 * the media-kind keys. addPathKeys must run first because its limit of three counts every key
	 * already in the list, and addLocationKeys re-sorts list in place by location.
	 */
	public static List getSearchKeys(List list) {
		ArrayList keys = new ArrayList();
		addPathKeys(list, keys);
		addLocationKeys(list, keys);
		addMediaTypeKeys(list, keys);
		return keys;
	}


	/**
	 * Creates the six built-in albums, fills their figures from AlbumDatabase for the media type,
	 * and keeps only those with content, the location album also needing its setting switched on.
	 * Camera and videos take fixed sort slots 0 and 1; favorites and screenshots take the next
	 * slots, so with no videos favorites gets 1, and with videos present it gets 2 and screenshots
	 * 3. Collages and locations get a slot and album type 2 only under album sort type 4.
	 */
	private static List createDefaultAlbums(Context context, int mediaType) {
		List albums = new ArrayList();

		GroupEntity photosAlbum = new GroupEntity(1, context.getString(ResourceIds3.cameraAlbum), cameraPath);
		GroupEntity videosAlbum = new GroupEntity(3, context.getString(ResourceIds3.videosAlbum), "Videos");
		GroupEntity favoritesAlbum = new GroupEntity(2, context.getString(ResourceIds3.favoritesAlbum), "Favorites");
		GroupEntity screenshotsAlbum = new GroupEntity(7, context.getString(ResourceIds3.screenshotsAlbum), screenshotsPath);
		GroupEntity locationAlbum = new GroupEntity(6, context.getString(ResourceIds3.locationsAlbum), "Locations");
		GroupEntity collagesAlbum = new GroupEntity(4, context.getString(ResourceIds3.collagesAlbum), collagesPath);
		AlbumDatabase.getInstance().loadAlbumInfo(photosAlbum, mediaType);
		AlbumDatabase.getInstance().loadAlbumInfo(videosAlbum, mediaType);
		AlbumDatabase.getInstance().loadAlbumInfo(favoritesAlbum, mediaType);
		AlbumDatabase.getInstance().loadAlbumInfo(screenshotsAlbum, mediaType);
		AlbumDatabase.getInstance().loadAlbumInfo(locationAlbum, mediaType);
		AlbumDatabase.getInstance().loadAlbumInfo(collagesAlbum, mediaType);

		int sortIndex = 0;

		// 相机与视频相册的排序位置固定为0和1
		if (photosAlbum.getCount() > 0) {
			photosAlbum.setAlbumType(2);
			photosAlbum.setSort(0);
			albums.add(photosAlbum);
		}
		if (videosAlbum.getCount() > 0) {
			videosAlbum.setAlbumType(2);
			videosAlbum.setSort(1);
			albums.add(videosAlbum);
			sortIndex = 1;
		}
		if (favoritesAlbum.getCount() > 0) {
			favoritesAlbum.setAlbumType(2);
			favoritesAlbum.setSort(++sortIndex);
			albums.add(favoritesAlbum);
		}
		if (screenshotsAlbum.getCount() > 0) {
			screenshotsAlbum.setAlbumType(2);
			screenshotsAlbum.setSort(++sortIndex);
			albums.add(screenshotsAlbum);
		}
		if (collagesAlbum.getCount() > 0) {
			if (AppSettings.getInstance().getAlbumSortType() == 4) {
				collagesAlbum.setAlbumType(2);
				collagesAlbum.setSort(++sortIndex);
			}
			albums.add(collagesAlbum);
		}
		if (AppSettings.getInstance().isShowLocationAlbum() && locationAlbum.getCount() > 0) {
			if (AppSettings.getInstance().getAlbumSortType() == 4) {
				locationAlbum.setAlbumType(2);
				// Locations takes sortIndex + 1 without advancing it; with camera, videos,
				// favorites, screenshots and collages all present this is 5.
				locationAlbum.setSort(sortIndex + 1);
			}
			albums.add(locationAlbum);
		}
		return albums;
	}

	/**
	 * Matches search keys against the cached groups by case-insensitive substring of the bucket
	 * name. All albums are loaded on each call, the cache only when null or empty, and cover
	 * albums are filled only when the first cached group has none, so later calls reuse them.
	 * Groups without a name are skipped; null or empty keys return an empty list, but only after
	 * this loading.
	 */
	public static List searchAlbums(Context context, List searchKeys) {
		List results = new ArrayList();
		List allAlbums = getAllAlbums(context, GalleryConfig.MEDIA_MODE_ALL);
		if (albumCache == null || albumCache.isEmpty()) {
			albumCache = AlbumDatabase.getInstance().getAllGroups();
		}
		if (!albumCache.isEmpty() && ((GroupEntity) albumCache.get(0)).getCoverAlbumList().isEmpty()) {
			getInstance().fillCoverAlbums(albumCache, new HashSet(allAlbums), GalleryConfig.MEDIA_MODE_ALL);
		}
		if (searchKeys == null || searchKeys.isEmpty()) {
			return results;
		} else {
			for (GroupEntity group : (List<GroupEntity>) albumCache) {
				String bucketName = group.getBucketName();
				if (bucketName == null || bucketName.isEmpty()) continue;
				bucketName = bucketName.toLowerCase();
				boolean match = false;
				// 仅以最后一个有效关键字的匹配结果为准
				for (SearchKeyEntity key : (List<SearchKeyEntity>) searchKeys) {
					String keyText = key.getKeyword();
					if (keyText == null || keyText.isEmpty()) continue;
					match = bucketName.contains(keyText.toLowerCase());
				}
				if (match) results.add(group);
			}
			return results;
		}
	}

	/**
	 * Same as sortImagesOfAlbum without the size refresh from AnalyticsHelper.
	 */
	public static List getSortedImages(GroupEntity group, int page) {
		return sortImagesOfAlbum(group, page, false);
	}

	public static List getSavedAlbumsCopy() {
		List albums = AlbumOrderStore.getInstance().getAlbums();
		applyAlbumSettings(albums);
		return albums;
	}

	/**
	 * Queries one page of the album's images and orders them; an album-level sort type above 0
	 * overrides the global album image settings, its own descending flag included. Type 1 sorts by
	 * file name ignoring case, 2 by size, 5 by full path ignoring case, 7 by last modification,
	 * and 6 shuffles.
	 */
	public static List sortImagesOfAlbum(GroupEntity group, int page, boolean useAnalytics) {
		List images = AlbumDatabase.getInstance().queryImages(group, page, true);
		int sortType;
		boolean desc;

		if (group.getImageSortType() > 0) {
			sortType = group.getImageSortType();
			desc = group.isImageSortDesc();
		} else {
			sortType = AppSettings.getInstance().getAlbumImageSortType();
			desc = AppSettings.getInstance().isAlbumImageSortReverse();
		}

		// For size sorting with useAnalytics, sizes from AnalyticsHelper.getChangedImages replace
		// the sizes of matching entries before the sort; matching goes through ImageEntity
		// equality via indexOf.
		if (useAnalytics && sortType == 2) {
			List ten = AnalyticsHelper.getChangedImages();
			if (!ten.isEmpty()) {
				for (ImageEntity tenItem : (List<ImageEntity>) ten) {
					int idx = images.indexOf(tenItem);
					if (idx >= 0) {
						ImageEntity target = (ImageEntity) images.get(idx);
						target.setSize(tenItem.getSize());
					}
				}
			}
		}

		if (sortType == 6) {
			Collections.shuffle(images);
		} else {
			Collections.sort((List<ImageEntity>) images, (a, b) -> {
				if (sortType == 1) {
					return PathUtils.getFileName(a.getPath()).compareToIgnoreCase(PathUtils.getFileName(b.getPath()));
				} else if (sortType == 2) {
					return Long.compare(a.getSize(), b.getSize());
				} else if (sortType == 5) {
					return a.getPath().compareToIgnoreCase(b.getPath());
				} else if (sortType == 7) {
					return Long.compare(a.getLastModified(), b.getLastModified());
				}
				return -1;
			});
		}

		// Reversing the ascending sort gives the descending order; a shuffled list is left as it
		// is.
		if (desc && sortType != 6) {
			Collections.reverse(images);
		}

		return images;
	}

	/**
	 * Adds month keys (type 1): adjacent items with the same formatted year and month of date
	 * taken form one run, runs are ordered largest first, and keys are added until keyList holds
	 * three entries in total. Only adjacent items join a run, so one month can form several runs.
	 */
	private static void addPathKeys(List list, List keyList) {

		List<ImageGroupEntity> groups = new ArrayList<>();
		ImageGroupEntity current = null;
		DateFormatter dateFormatter = new DateFormatter(ContextHolder.getInstance().getApplication());
		String groupKey = null;

		for (ImageEntity item : (List<ImageEntity>) list) {
			String year = dateFormatter.formatYearMonth(item.getDateTaken());
			if (current == null || !year.equals(groupKey)) {
				current = new ImageGroupEntity();
				groups.add(current);
				groupKey = year;
			}
			current.setTitle(year);
			current.getImages().add(item);
		}

		Collections.sort(groups, (a, b) -> Long.compare(b.getImages().size(), a.getImages().size()));

		for (ImageGroupEntity group : groups) {
			if (keyList.size() >= 3) break;
			SearchKeyEntity key = new SearchKeyEntity(1, group.getTitle());
			key.setKeyword(group.getTitle());
			keyList.add(key);
		}
	}

	/**
	 * Fixed albums first, then AlbumDatabase's bucket albums for the media type, all overlaid by
	 * applyCoverAndSettings with saved covers, sort slots, pins and parent ids, which the filters
	 * of the callers test.
	 */
	public static List getAllAlbums(Context context, int mediaType) {
		List albums = createDefaultAlbums(context, mediaType);
		albums.addAll(AlbumDatabase.getInstance().getBucketAlbums(mediaType));
		applyCoverAndSettings(albums);
		return albums;
	}

	/**
	 * Moves an album to a new folder path. The bucket id is the hash of the lower-cased path, so
	 * paths that differ only in case get the same id. The image list is read from the old album
	 * before replaceAlbum runs; the old entity then takes the new id and path, and moveImagesTo
	 * places the images in the new album and returns its result.
	 */
	public static List addAlbumAtPath(GroupEntity groupEntity, String path, String name) {
		int pathHash = path.toLowerCase().hashCode();
		GroupEntity newAlbum = new GroupEntity(0, name, path);
		newAlbum.setBucketId(pathHash);

		List creations = AlbumDatabase.getInstance().getAlbumImages(groupEntity, GalleryConfig.MEDIA_MODE_ALL);
		AlbumDatabase.getInstance().replaceAlbum(groupEntity, newAlbum);

		groupEntity.setBucketId(pathHash);
		groupEntity.setAlbumPath(path);

		return AlbumDatabase.getInstance().moveImagesTo(creations, newAlbum);
	}

	/**
	 * Top-level list: folder albums from getAllAlbums minus those inside a group (parent id not 0)
	 * and the favorites (2) and locations (6) albums, then the groups AlbumDatabase lists for a
	 * default-constructed GroupEntity with covers filled. Each part is sorted on its own whatever
	 * the sort type, and pinned entries move to the front.
	 */
	public static List getMergedAlbums(Context context, int mediaType) {
		List mainAlbums = getAllAlbums(context, mediaType);
		Set mainSet = new HashSet(mainAlbums);
		List extraAlbums = getInstance().getAlbumsWithCover(new GroupEntity(), mainSet, mediaType);

		CollectionUtils.removeIf(mainAlbums, allBucketAlbum -> {
			GroupEntity album = (GroupEntity) allBucketAlbum;
			return album.getParentId() != 0 || album.getAlbumId() == 2 || album.getAlbumId() == 6;
		});

		sortAlbumList(mainAlbums);
		sortAlbumList(extraAlbums);
		mainAlbums.addAll(extraAlbums);

		movePinnedToTop(mainAlbums);
		return mainAlbums;
	}

	/**
	 * Joins the paths with a comma after each and stores the text in the setting that
	 * getSavedPathList reads: [a, b] is stored as "a,b," and the split there drops the empty tail,
	 * giving [a, b] again.
	 */
	public static void saveAlbumOrder(List albumPaths) {
		StringBuilder builder = new StringBuilder();
		for (String path : (List<String>) albumPaths) {
			builder.append(path);
			builder.append(",");
		}
		AppSettings.getInstance().setSearchHistory(builder.toString());
	}

	/**
	 * Image-mode album list without the videos (3) and locations (6) albums, sorted by the album
	 * sort setting and then pinned first.
	 */
	public static List getSpecialAlbums(Context context) {
		List specialAlbums = getAllAlbums(context, GalleryConfig.MEDIA_MODE_IMAGES);
		CollectionUtils.removeIf(specialAlbums, item -> {
			GroupEntity album = (GroupEntity) item;
			return album.getAlbumId() == 3 || album.getAlbumId() == 6;
		});
		sortAlbumList(specialAlbums);
		movePinnedToTop(specialAlbums);
		return specialAlbums;
	}

	/**
	 * Sorts albums in place by the album sort setting. Types 1, 2, 7 and 3 sort by bucket id and
	 * then stably by name, count, last modification or date taken, so ties keep bucket-id order; 4
	 * orders by stored slots, 5 by album path, and 6 shuffles. Any other type keeps the order but
	 * moves system albums, plus the Pictures folder when the replace-collage flag is set, to the
	 * front as album type 2 and marks the rest type 1.
	 */
	private static void sortAlbumList(List list) {
		int sortType = AppSettings.getInstance().getAlbumSortType();
		boolean reverse = AppSettings.getInstance().isMainAlbumSortReverse();

		if (sortType == 1) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId())));
			Collections.sort((List<GroupEntity>) list, (a, b) -> {
				if (TextUtils.isEmpty(a.getBucketName()) || TextUtils.isEmpty(b.getBucketName())) return -1;
				return a.getBucketName().compareToIgnoreCase(b.getBucketName());
			});
		} else if (sortType == 2) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId())));
			Collections.sort((List<GroupEntity>) list, (a, b) -> a.getCount() - b.getCount());
		} else if (sortType == 7) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId())));
			Collections.sort((List<GroupEntity>) list, (a, b) -> Long.compare(a.getLastModify(), b.getLastModify()));
		} else if (sortType == 3) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId())));
			Collections.sort((List<GroupEntity>) list, (a, b) -> Long.compare(a.getDateTaken(), b.getDateTaken()));
		} else if (sortType == 4) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> Long.compare(a.getSort(), b.getSort()));
		} else if (sortType == 5) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> a.getAlbumPath().compareToIgnoreCase(b.getAlbumPath()));
		} else if (sortType == 6) {
			Collections.shuffle(list);
		} else {
			List pinned = new ArrayList();
			for (GroupEntity entity : (List<GroupEntity>) list) {
				if (!isSystemAlbum(entity) && (!entity.getAlbumPath().equals(picturesPath) || !AppSettings.getInstance().isReplaceCollagePathVersion())) {
					entity.setAlbumType(1);
				} else {
					entity.setAlbumType(2);
					pinned.add(entity);
				}
			}
			// removeAll followed by addAll at index 0 keeps both the moved albums and the others
			// in their existing relative order.
			list.removeAll(pinned);
			list.addAll(0, pinned);
		}
		// The reverse setting applies to every type except 4 and 0; reversing the ascending sorts
		// gives descending order.
		if (reverse && sortType != 4 && sortType != 0) {
			Collections.reverse(list);
		}
	}

	public static List getSpecialAlbumsList(Context context) {
		return getSpecialAlbums(context);
	}

	/**
	 * Copies stored per-album values from AlbumOrderStore onto entries with the same bucket name,
	 * then sorts by the other-album sort setting: 3 by date taken, 1 by name through a locale
	 * collator, 2 by count, 4 by stored slot, any other value keeping the order. Reverse applies
	 * unless the type is 4.
	 */
	private static void applyAlbumSettings(List list) {
		List order = AlbumOrderStore.getInstance().getAlbumSettings();

		for (GroupEntity entity : (List<GroupEntity>) list) {
			for (GroupEntity override : (List<GroupEntity>) order) {
				if (override.getBucketName().equals(entity.getBucketName())) {
					entity.setDateTaken(override.getDateTaken());
					entity.setSort(override.getSort());
					entity.setCoverPath(override.getCoverPath());
					entity.setImageSortType(override.getImageSortType());
					entity.setImageSortDesc(override.isImageSortDesc());
					entity.setCoverLastModify(new File(entity.getPath()).lastModified());
				} else {
					// Entries without a path keep their existing cover time.
					if (entity.getPath() != null) {
						entity.setCoverLastModify(new File(entity.getPath()).lastModified());
					}
				}
			}
		}

		int sortType = AppSettings.getInstance().getOtherAlbumSortType();
		if (sortType == 3) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> Long.compare(a.getDateTaken(), b.getDateTaken()));
		} else if (sortType == 1) {
			Collator collator = Collator.getInstance(AppSettings.getInstance().isStoredFlag() ? Locale.ENGLISH : LocaleUtils.getLocale());
			Collections.sort((List<GroupEntity>) list, (a, b) -> {
				if (TextUtils.isEmpty(a.getBucketName()) || TextUtils.isEmpty(b.getBucketName()))
					return -1;
				return collator.compare(a.getBucketName(), b.getBucketName());
			});
		} else if (sortType == 2) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> a.getCount() - b.getCount());
		} else if (sortType == 4) {
			Collections.sort((List<GroupEntity>) list, (a, b) -> Long.compare(a.getSort(), b.getSort()));
		}

		if (AppSettings.getInstance().isOtherAlbumSortReverse() && sortType != 4) {
			Collections.reverse(list);
		}
	}

	/**
	 * Albums from AlbumDatabase.getAlbums(true), sorted by the album sort setting without a call
	 * to applyCoverAndSettings.
	 */
	public static List getAllAlbumsSorted(Context context) {
		List albums = AlbumDatabase.getInstance().getAlbums(true);
		sortAlbumList(albums);
		return albums;
	}

	/**
	 * Sorts media in place: 6 shuffles, 1 orders by bucket name through a default-locale collator
	 * with Camera ahead, 3 by size, 4 by last modification, 5 by date taken. Null or empty input
	 * is left alone, and reverse turns the ascending result around unless shuffled.
	 */
	public static void sortImages(List list, int sortType, boolean reverse) {
		if (list == null || list.isEmpty()) return;

		if (sortType == 6) {
			Collections.shuffle(list);
		} else if (sortType == 1) {
			Collator collator = Collator.getInstance(Locale.getDefault());
			Collections.sort((List<ImageEntity>) list, (a, b) -> {
				if ("Camera".equals(b.getBucketName())) return 1;
				if ("Camera".equals(a.getBucketName()) || TextUtils.isEmpty(a.getBucketName()) || TextUtils.isEmpty(b.getBucketName()))
					return -1;
				return collator.compare(a.getBucketName(), b.getBucketName());
			});
		} else {

			Collections.sort((List<ImageEntity>) list, (a, b) -> {
				if (sortType == 3) {
					return Long.compare(a.getSize(), b.getSize());
				} else if (sortType == 4) {
					return Long.compare(a.getLastModified(), b.getLastModified());
				} else if (sortType == 5) {
					return Long.compare(a.getDateTaken(), b.getDateTaken());
				}
				return -1;
			});
		}

		if (reverse && sortType != 6) {
			Collections.reverse(list);
		}
	}

	/**
	 * Returns albums and groups, not images: folder albums plus groupEntity's stored child groups,
	 * kept only where the parent id equals groupEntity's group id. Under sort type 4 everything is
	 * sorted together so slots interleave groups and albums; otherwise each part is sorted alone
	 * and groups come before albums. Pinned entries then move to the front.
	 */
	public static List getAlbumChildrenImages(Context context, GroupEntity groupEntity, int mediaType) {
		int sortType = AppSettings.getInstance().getAlbumSortType();
		List result = new ArrayList();
		List allAlbums = getAllAlbums(context, mediaType);
		Set albumSet = new HashSet(allAlbums);
		List albums = getInstance().getAlbumsWithCover(groupEntity, albumSet, mediaType);
		if (sortType != 4) {
			sortAlbumList(allAlbums);
			sortAlbumList(albums);
			result.addAll(albums);
			result.addAll(allAlbums);
		} else {
			result.addAll(albums);
			result.addAll(allAlbums);
			sortAlbumList(result);
		}
		CollectionUtils.removeIf(result, allBucketAlbum -> ((GroupEntity) allBucketAlbum).getParentId() != groupEntity.getGroupId());
		movePinnedToTop(result);
		return result;
	}

	/**
	 * Same inputs and filter as getAlbumChildrenImages, but when the sort type is not 4 the folder
	 * albums come before the groups.
	 */
	public static List getMergedAlbumContents(Context context, GroupEntity groupEntity, int mediaType) {
		int sortType = AppSettings.getInstance().getAlbumSortType();
		List mainAlbums = getAllAlbums(context, mediaType);
		Set mainSet = new HashSet(mainAlbums);
		List extraAlbums = getInstance().getAlbumsWithCover(groupEntity, mainSet, mediaType);

		if (sortType != 4) {
			sortAlbumList(mainAlbums);
			sortAlbumList(extraAlbums);
			mainAlbums.addAll(extraAlbums);
		} else {
			mainAlbums.addAll(extraAlbums);
			sortAlbumList(mainAlbums);
		}

		CollectionUtils.removeIf(mainAlbums, allBucketAlbum -> ((GroupEntity) allBucketAlbum).getParentId() != groupEntity.getGroupId());

		movePinnedToTop(mainAlbums);
		return mainAlbums;
	}

	/**
	 * Tries the default group name followed by 1, 2 and so on up to 999 and returns the first not
	 * found in albumCache, for example the name with 3 when 1 and 2 are taken; an empty string
	 * comes back when all 999 are in use.
	 */
	public static String generateNewAlbumName(Context context) {
		String baseName = context.getString(ResourceIds3.defaultGroupName);
		for (int i = 1; i < 1000; i++) {
			String candidate = baseName + " " + i;
			if (!albumNameExists(candidate)) {
				return candidate;
			}
		}
		return "";
	}

	/**
	 * Splices a fresh block of groups into an existing list. Without bottomToTop it finds
	 * newGroups' last element in list and returns newGroups followed by what comes after it: [A,
	 * B, C, D] with [X, B] gives [X, B, C, D]. With bottomToTop it finds newGroups[1] and returns
	 * list up to it followed by newGroups from index 1: [A, B, C, D] with [X, C, Y] gives [A, B,
	 * C, Y]. When the element is not found the result is empty.
	 */
	public static List insertGroupsAfter(List list, List newGroups) {
		int position;
		if (GalleryConfig.bottomToTop) {
			position = list.indexOf(newGroups.get(1));
		} else {
			position = list.indexOf(newGroups.get(newGroups.size() - 1));
		}
		if (position != -1) {
			List result = new ArrayList();
			if (GalleryConfig.bottomToTop) {
				result.addAll(list.subList(0, position));

				result.addAll(newGroups.subList(1, newGroups.size()));
			} else {
				result.addAll(newGroups);
				result.addAll(list.subList(position + 1, list.size()));
			}
			return result;
		}
		return new ArrayList();
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile AlbumHelper instance;

	public static AlbumHelper getInstance() {
		if (instance == null) {
			synchronized (AlbumHelper.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (instance == null) {
					instance = new AlbumHelper();
				}
			}
		}
		return instance;
	}


	/**
	 * Main albums-tab list. The folder albums are synced into AlbumDatabase before albumCache is
	 * reloaded and before the group covers are filled, so both read the synced state. Folder
	 * albums inside a group are dropped; under sort type 4 albums and root groups are sorted
	 * together, otherwise each alone with albums first, and pinned entries go to the top.
	 */
	public static List getAlbumsForTab(Context context, int mediaType) {
		List mainAlbums = getAllAlbums(context, mediaType);
		AlbumDatabase.getInstance().syncAlbums(mainAlbums);
		albumCache = AlbumDatabase.getInstance().getAllGroups();
		Set mainSet = new HashSet(mainAlbums);
		List extraAlbums = getInstance().getAlbumsWithCover(new GroupEntity(), mainSet, mediaType);

		CollectionUtils.removeIf(mainAlbums, allBucketAlbum -> ((GroupEntity) allBucketAlbum).getParentId() != 0);

		if (AppSettings.getInstance().getAlbumSortType() != 4) {
			sortAlbumList(mainAlbums);
			sortAlbumList(extraAlbums);
			mainAlbums.addAll(extraAlbums);
		} else {
			mainAlbums.addAll(extraAlbums);
			sortAlbumList(mainAlbums);
		}

		movePinnedToTop(mainAlbums);
		return mainAlbums;
	}


	public static int getTotalAlbumCount() {
		return AlbumDatabase.getInstance().getGroupCount() + 5;
	}


	/**
	 * Resolves the Uri to a path and reads that path's row from the external files table, limited
	 * to media types 1 and 3, MediaStore's image and video types. Returns null when no path is
	 * found, no row matches, or the query fails before the entity is filled.
	 */
	public static ImageEntity getImageEntityFromUri(Context context, Uri uri) {
		String path = getPathFromUri(context, uri);
		ImageEntity entity = null;
		if (path == null) return null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver()
				.query(MediaStore.Files.getContentUri("external"), null,
					"_data=? AND media_type in (1, 3)", new String[]{path}, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					entity = new ImageEntity();
					fillImageEntity(cursor, entity);
				}
			}
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return entity;
		} finally {
			IoUtils.close(cursor);
		}
	}

	/**
	 * Descending when exactly one flag is true, ascending when both are equal: (true, false) and
	 * (false, true) give descending, (true, true) and (false, false) ascending.
	 */
	public static List getGroupsByFlag(boolean groupAlbums, boolean reverse, int mediaType) {
		if (groupAlbums != reverse) {
			return AlbumDatabase.getInstance().getGroupsDescending(mediaType);
		} else {
			return AlbumDatabase.getInstance().getGroupsAscending(mediaType);
		}
	}

	/**
	 * Like generateNewAlbumName, but with the default album name and checked against the given
	 * list's bucket names, exact and case-sensitive.
	 */
	public static String generateUniqueName(Context context, List albumList) {
		String baseName = context.getString(ResourceIds3.defaultAlbumName);
		for (int i = 1; i < 1000; i++) {
			String candidate = baseName + " " + i;
			if (!containsBucketName(candidate, albumList)) {
				return candidate;
			}
		}
		return "";
	}


	/**
	 * Splits the comma-joined setting written by saveAlbumOrder; empty pieces, such as the one
	 * after the trailing comma, are skipped, and an unset setting gives an empty list.
	 */
	public static List getSavedPathList() {
		List paths = new ArrayList();
		String search = AppSettings.getInstance().getSearchHistory();
		if (!TextUtils.isEmpty(search)) {
			String[] parts = search.split(",");
			for (String part : parts) {
				if (!TextUtils.isEmpty(part)) {
					paths.add(part);
				}
			}
		}
		return paths;
	}

	/**
	 * Counts the images held by AlbumOrderStore whose path is non-empty and still exists on disk,
	 * checking the file system once per item.
	 */
	public static int countItemsOfType() {
		int validCount = 0;
		List allItems = AlbumOrderStore.getInstance().getImages();
		for (ImageEntity item : (List<ImageEntity>) allItems) {
			if (!TextUtils.isEmpty(item.getPath()) && FileUtils.exists(item.getPath())) {
				validCount++;
			}
		}
		return validCount;
	}

	/**
	 * Orders AlbumDatabase buckets as sortAlbumList does for types 2, 7 and 3, bucket id first and
	 * then a stable sort by key. Type 4 first overlays saved covers and settings because the slots
	 * it sorts by come from them; every other type keeps the database order.
	 */
	public static List getSortedBucketList() {
		List buckets = AlbumDatabase.getInstance().getBuckets();
		int sortType = AppSettings.getInstance().getAlbumSortType();
		if (sortType == 2) {
			Collections.sort((List<GroupEntity>) buckets, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId())));
			Collections.sort((List<GroupEntity>) buckets, (a, b) -> a.getCount() - b.getCount());
		} else if (sortType == 7) {
			Collections.sort((List<GroupEntity>) buckets, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId())));
			Collections.sort((List<GroupEntity>) buckets, (a, b) -> Long.compare(a.getLastModify(), b.getLastModify()));
		} else if (sortType == 3) {
			Collections.sort((List<GroupEntity>) buckets, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId())));
			Collections.sort((List<GroupEntity>) buckets, (a, b) -> Long.compare(a.getDateTaken(), b.getDateTaken()));
		} else if (sortType == 4) {
			applyCoverAndSettings(buckets);
			Collections.sort((List<GroupEntity>) buckets, (a, b) -> Long.compare(a.getSort(), b.getSort()));
		}
		if (AppSettings.getInstance().isMainAlbumSortReverse() && sortType != 4) {
			Collections.reverse(buckets);
		}
		return buckets;
	}

	/**
	 * For each album, applies every saved entry with the same album path. A saved cover that is
	 * empty or no longer exists leaves the album's own cover and only refreshes its time from the
	 * database; an existing cover replaces the album's path and takes orientation and time from
	 * that image's record. Sort slots, pin time, album type, per-album image sort, group id and
	 * parent id are copied in both cases.
	 */
	public static void applyCoverAndSettings(List list) {
		List covers = AlbumDatabase.getInstance().getSavedCovers();
		for (GroupEntity entity : (List<GroupEntity>) list) {
			for (GroupEntity coverEntry : (List<GroupEntity>) covers) {
				if (coverEntry.getAlbumPath().equals(entity.getAlbumPath())) {
					if (TextUtils.isEmpty(coverEntry.getCoverPath()) || !FileUtils.exists(coverEntry.getCoverPath())) {
						if (!TextUtils.isEmpty(entity.getPath())) {
							entity.setCoverLastModify(AlbumDatabase.getInstance().getLastModified(entity.getPath()));
						}
					} else {
						entity.setPath(coverEntry.getCoverPath());
						entity.setCoverPath(coverEntry.getCoverPath());
						ImageEntity imageEntity = AlbumDatabase.getInstance().getImageByPath(entity.getPath());
						entity.setOrientation(imageEntity.getOrientation());
						entity.setCoverLastModify(imageEntity.getLastModified());
					}
					entity.setSort(coverEntry.getSort());
					entity.setPhotoAlbumSort(coverEntry.getPhotoAlbumSort());
					entity.setVideoAlbumSort(coverEntry.getVideoAlbumSort());
					entity.setDefaultSort(coverEntry.getDefaultSort());
					entity.setPinTime(coverEntry.getPinTime());
					entity.setAlbumType(coverEntry.getAlbumType());
					entity.setImageSortType(coverEntry.getImageSortType());
					entity.setImageSortDesc(coverEntry.isImageSortDesc());
					entity.setGroupId(coverEntry.getGroupId());
					entity.setParentId(coverEntry.getParentId());
				}
			}
		}
	}

	/**
	 * True at the first item without an address; an empty list gives false.
	 */
	public static boolean hasMissingAddress(List list) {
		for (ImageEntity entity : (List<ImageEntity>) list) {
			if (TextUtils.isEmpty(entity.getAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Case-insensitive path check against the albums from AlbumDatabase.getAlbums(false).
	 */
	public static boolean hasAlbumWithPath(String path) {
		List albums = AlbumDatabase.getInstance().getAlbums(false);
		return containsAlbumPath(albums, path);
	}

	/**
	 * An empty list gives true, since no entry in it is unpinned.
	 */
	public static boolean allPinned(List list) {
		for (GroupEntity entity : (List<GroupEntity>) list) {
			if (!entity.isPin()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Null or empty lists answer false, so an empty selection does not count as holding only
	 * non-images.
	 */
	public static boolean hasOnlyNonImages(List list) {
		if (list == null || list.isEmpty()) return false;
		for (ImageEntity entity : (List<ImageEntity>) list) {
			if (entity.isImage()) {
				return false;
			}
		}
		return true;
	}

	public static boolean containsAlbumPath(List list, String path) {
		for (GroupEntity entity : (List<GroupEntity>) list) {
			if (entity.getAlbumPath().equalsIgnoreCase(path)) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsGroup(List list) {
		if (list != null) {
			for (GroupEntity entity : (List<GroupEntity>) list) {
				if (entity.isGroup()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compares only group ids; a null list or null target gives false.
	 */
	public static boolean containsGroupId(List list, GroupEntity target) {
		if (list != null && target != null) {
			for (GroupEntity entity : (List<GroupEntity>) list) {
				if (entity.getGroupId() == target.getGroupId()) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean containsLocationAlbum(List list) {
		for (GroupEntity entity : (List<GroupEntity>) list) {
			if (entity.getAlbumId() == 6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True at the first entry that is not an image or that FileUtil reports as a supported image
	 * or video; an empty list gives false.
	 */
	public static boolean hasVisibleImage(List list) {
		for (ImageEntity entity : (List<ImageEntity>) list) {
			if (!entity.isImage() || FileUtil.isSupportedImage(entity) || FileUtil.isSupportedVideo(entity)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for the listed built-in album ids or when the album path equals one of the fixed
	 * folders ignoring case; sortAlbumList's default branch puts these first.
	 */
	public static boolean isSystemAlbum(GroupEntity entity) {
		return entity.getAlbumId() == 17
			|| entity.getAlbumId() == 3
			|| entity.getAlbumId() == 7
			|| entity.getAlbumId() == 6
			|| entity.getAlbumId() == 2
			|| entity.getAlbumId() == 4
			|| entity.getAlbumId() == 1
			|| entity.getAlbumId() == 9
			|| entity.getAlbumId() == 8
			|| entity.getAlbumPath().equalsIgnoreCase(cameraPath)
			|| entity.getAlbumPath().equalsIgnoreCase(collagesPath)
			|| entity.getAlbumPath().equalsIgnoreCase(downloadsPath)
			|| entity.getAlbumPath().equalsIgnoreCase(screenshotsPath)
			|| entity.getAlbumPath().equalsIgnoreCase(pictureScreenshotsPath);
	}

	public static boolean albumNameExists(String name) {
		// Iterates a copy of albumCache so changes to the cache during the loop do not disturb it;
		// the match is exact and case-sensitive.
		for (GroupEntity cached : new ArrayList<GroupEntity>(albumCache)) {
			if (cached.getBucketName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasLocationGroup(List list) {
		if (list != null) {
			for (GroupEntity entity : (List<GroupEntity>) list) {
				if (entity.getAlbumId() == 6) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True for null, for an empty list, and for a list holding no albums.
	 */
	public static boolean hasNoAlbums(List list) {
		if (list != null) {
			for (GroupEntity entity : (List<GroupEntity>) list) {
				if (entity.isAlbum()) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean containsBucketName(String name, List list) {
		for (GroupEntity entity : (List<GroupEntity>) list) {
			if (entity.getBucketName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search: for a group, the first hit among its sub-groups in database order; for
	 * an album, the member of albumSet with an equal album path. Null when nothing matches or the
	 * entity is neither group nor album.
	 */
	public GroupEntity findMatchingAlbum(GroupEntity group, Set albumSet) {
		if (group.isGroup()) {
			List children = AlbumDatabase.getInstance().getSubGroups(group);
			for (GroupEntity child : (List<GroupEntity>) children) {
				GroupEntity result = findMatchingAlbum(child, albumSet);
				if (result != null) return result;
			}
		} else if (group.isAlbum()) {
			for (GroupEntity candidate : (Set<GroupEntity>) albumSet) {
				if (group.getAlbumPath().equals(candidate.getAlbumPath())) {
					return candidate;
				}
			}
		}
		return null;
	}

	/**
	 * Each top-level entry is followed by all its descendants depth-first: [G1, G2] with G1
	 * holding A gives [G1, A, G2].
	 */
	public List flattenGroups(List list) {
		List result = new ArrayList();
		for (GroupEntity entity : (List<GroupEntity>) list) {
			result.add(entity);
			collectSubGroups(result, entity);
		}
		return result;
	}

	/**
	 * For each group, gathers its child groups and those child albums that appear in set, orders
	 * them like the albums screen (slots sorted together under type 4, otherwise albums before
	 * groups, then pinned first), and sets the group's count to the entries that pass the
	 * media-mode filter. Cover albums are then appended to the group's cover list.
	 */
	public void fillCoverAlbums(List list, Set set, int mode) {
		for (GroupEntity group : (List<GroupEntity>) list) {
			List combined = new ArrayList();
			List selfAlbums = AlbumDatabase.getInstance().getChildGroups(group);

			List children = AlbumDatabase.getInstance().getChildAlbums(group);
			CollectionUtils.removeIf(children, item -> {
				GroupEntity childGroup = (GroupEntity) item;
				// Only albums are filtered against set; child groups stay whether or not they
				// appear in it.
				return childGroup.isAlbum() && !set.contains(childGroup);
			});

			if (AppSettings.getInstance().getAlbumSortType() != 4) {
				sortAlbumList(children);
				sortAlbumList(selfAlbums);
				combined.addAll(children);
				combined.addAll(selfAlbums);
			} else {
				combined.addAll(children);
				combined.addAll(selfAlbums);
				sortAlbumList(combined);
			}

			movePinnedToTop(combined);
			List visible = AlbumDatabase.getInstance().filterByMediaType(combined, mode);
			group.setCount(visible.size());

			List covers = group.getCoverAlbumList();
			for (GroupEntity entry : (List<GroupEntity>) combined) {
				// The cap of four counts entries already in the cover list, so a second call on
				// the same groups adds nothing once four are present; an entry without a matching
				// album adds an empty GroupEntity in its place.
				if (covers.size() < 4) {
					GroupEntity match = findMatchingAlbum(entry, set);
					if (match == null) {
						match = new GroupEntity();
					}
					covers.add(match);
				}
			}
		}
	}

	/**
	 * Child groups of group from AlbumDatabase; covers and counts are filled only when a set of
	 * known albums is given.
	 */
	public List getAlbumsWithCover(GroupEntity group, Set set, int mode) {
		List albums = AlbumDatabase.getInstance().getChildGroups(group);
		if (set != null) {
			fillCoverAlbums(albums, set, mode);
		}
		return albums;
	}

	/** The number of items in the trash, which the albums tab shows on its trash tile. */
	public static int getColumnCount() {
		return AlbumOrderStore.getInstance().getAllImages().size();
	}

	/** Every album of the tab (fixed albums and folders) with its figures. */
	public static List queryTintGroups(Context context, int mediaType) {
		return getAllAlbums(context, mediaType);
	}

	/** The stored albums and groups, the targets of the album screens. */
	public static List loadGroups() {
		return AlbumDatabase.getInstance().getAllGroups();
	}

	/** Folders holding videos, sorted like the albums tab, pinned first. */
	public static List loadVideoAlbums() {
		// Albums without videos and the favorites (2), videos (3) and locations (6) albums are
		// removed before sorting.
		List albums = getAllAlbums(ContextHolder.getInstance().getContext(), GalleryConfig.MEDIA_MODE_VIDEOS);
		CollectionUtils.removeIf(albums, item -> {
			GroupEntity album = (GroupEntity) item;
			return album.getAlbumId() == 2 || album.getAlbumId() == 3 || album.getAlbumId() == 6 || album.getCount() == 0;
		});
		sortAlbumList(albums);
		movePinnedToTop(albums);
		return albums;
	}

	/**
	 * Orders album search results by the albums tab's sort setting.
	 */
	public static void sort(List albums) {
		sortAlbums(albums, AppSettings.getInstance().getAlbumSortType());
	}

	/**
	 * Place albums whose place or country name holds one of the key words.
	 */
	public static List searchLocations(Context context, List keys) {
		List<GroupEntity> result = new ArrayList<>();
		if (keys == null || keys.isEmpty()) {
			return result;
		}
		for (GroupEntity place : AlbumDatabase.getInstance().getAddressAlbums()) {
			// Both name parts fall back to empty when null and are joined by a space, and text is
			// lowered with Locale.ROOT so the match does not depend on the device language.
			String name = ((place.getBucketName() == null ? "" : place.getBucketName()) + " "
					+ (place.getAlbumPath() == null ? "" : place.getAlbumPath())).toLowerCase(Locale.ROOT);
			for (Object o : keys) {
				String word = ((SearchKeyEntity) o).getKeyword();
				if (!TextUtils.isEmpty(word) && name.contains(word.toLowerCase(Locale.ROOT))) {
					result.add(place);
					// The break adds each place once even when several keys match it.
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Keys to narrow a search by: the places (type 2) and then the months (type 1) of the found
	 * media, each once, in the order the media come.
	 */
	public static List<SearchKeyEntity> buildKeySuggestions(List<ImageEntity> images) {
		// LinkedHashSet drops repeats while keeping first-seen order, so keys follow the order of
		// the media.
		Set<String> places = new java.util.LinkedHashSet<>();
		Set<String> months = new java.util.LinkedHashSet<>();
		DateFormatter formatter = new DateFormatter(ContextHolder.getInstance().getContext());
		for (ImageEntity image : images) {
			if (!TextUtils.isEmpty(image.getAddress())) {
				places.add(image.getAddress());
			}
			// Every item adds a month, including items without an address.
			months.add(formatter.formatYearMonth(image.getDateTaken()));
		}
		List<SearchKeyEntity> keys = new ArrayList<>();
		for (String place : places) {
			keys.add(new SearchKeyEntity(2, place));
		}
		for (String month : months) {
			keys.add(new SearchKeyEntity(1, month));
		}
		return keys;
	}

	/**
	 * A wallpaper is made of one still picture: true for anything else (none, several, a video
	 * or a GIF).
	 */
	public static boolean cannotSetWallpaper(List<ImageEntity> images) {
		return images.size() != 1 || !images.get(0).isImage() || images.get(0).isGif();
	}

	/**
	 * "Set as" hands pictures to other apps: true when the selection holds a video.
	 */
	public static boolean cannotSetAs(List<ImageEntity> images) {
		// An empty selection gives false.
		for (ImageEntity image : images) {
			if (!image.isImage()) {
				return true;
			}
		}
		return false;
	}
}
