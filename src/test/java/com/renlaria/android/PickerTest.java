/*
 * Robolectric tests that drive the image picker activity against a fake media-store provider,
 * which addPhotos seeds with three solid-colour JPEGs before each test. open() starts the activity
 * with the given extras and waits until the album spinner has an adapter and the grid shows cells.
 * The helpers find the action-bar spinner and done button, the fragment's grid and its cell
 * holders, and walk view trees to find or click views by class or by text. Each test then checks
 * the result intent (chosen URIs as JSON, crop fractions, style) or the singleton selection and
 * media-store state. destroy() pauses, stops and destroys every controller that open() started.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlaria.android.photopicker.activity.InternalImagePickerActivity;
import com.renlaria.android.photopicker.adapter.ImagePickAdapter;
import com.renlaria.android.photopicker.controller.MainController;
import com.renlaria.android.photopicker.controller.SelectionContext;
import com.renlaria.android.photopicker.fragment.ImagePickerFragment;
import com.renlaria.android.photopicker.model.AlbumEntry;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.view.ImageCropper;
import com.renlaria.android.photopicker.view.ImageViewerBottomPanel;
import com.renlaria.android.photopicker.view.ImageViewerImageView;
import com.renlaria.android.photopicker.view.TextureViewCameraPreview;

import it.sephiroth.android.library.widget.HListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	/**
	 * Every controller created by open() is kept here, so destroy() can tear down each one after
	 * the test, including tests that open two activities.
	 */
	private final ArrayList<ActivityController<InternalImagePickerActivity>> started = new ArrayList<>();
	/**
	 * Holds the URIs in insertion order: index 0 is red (date 3000), 1 is blue (2000) and 2 is
	 * green (1000). Because the provider sorts newest first, this index equals the grid position
	 * in the all-photos album.
	 */
	private final ArrayList<Uri> uris = new ArrayList<>();

	/** The media store: rows of images, answered for any projection. */
	public static class Media extends ContentProvider {
		/**
		 * This list is static and shared by every test, so addPhotos clears it first. Each row is
		 * {id, bucket, folder name, orientation, date taken}, in the same order as columns.
		 */
		static final ArrayList<Object[]> rows = new ArrayList<>();
		/**
		 * query maps each requested projection column to a row slot by its position in this array,
		 * so projections may only name these five columns.
		 */
		static final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN};

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, selection, args and sort order. It always returns every row, newest
		 * date first, with only the projected columns. For the seeded rows the order is id 1
		 * (3000), id 2 (2000), id 3 (1000).
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			ArrayList<Object[]> sorted = new ArrayList<>(rows);
			// b is compared before a, so larger dates come first.
			sorted.sort((a, b) -> Long.compare((Long) b[4], (Long) a[4]));
			for (Object[] row : sorted) {
				Object[] out = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					out[i] = row[java.util.Arrays.asList(columns).indexOf(projection[i])];
				cursor.addRow(out);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * The write operations change nothing; rows only come from the insert helper below.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Three photos: red 200x100 and green 120x120 in "Camera" (bucket 1), blue 100x200 in "Screenshots" (bucket 2). */
	@Before
	public void addPhotos() throws Exception {
		// The rows must be cleared before setup, so the ids restart at 1 and the rows of earlier
		// tests do not show up in the albums.
		Media.rows.clear();
		// Registers the provider under the "media" authority used by MediaStore content URIs, so
		// resolver queries on EXTERNAL_CONTENT_URI reach Media.query.
		Robolectric.setupContentProvider(Media.class, "media");
		// The descending dates keep insertion order equal to display order. Buckets 1 and 2 give
		// the "Camera" and "Screenshots" albums.
		uris.add(insert("Camera", 1, 200, 100, 0xff0000, 3000));
		uris.add(insert("Screenshots", 2, 100, 200, 0x0000ff, 2000));
		uris.add(insert("Camera", 1, 120, 120, 0x00ff00, 1000));
	}

	@After
	public void destroy() {
		for (ActivityController<InternalImagePickerActivity> c : started)
			c.pause().stop().destroy();
	}

	/**
	 * Fills every pixel with one RGB colour and writes the image as a JPEG. It seeds the store and
	 * also stands for the photo a camera app would save.
	 */
	static void jpeg(File file, int w, int h, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				image.setRGB(x, y, rgb);
		ImageIO.write(image, "jpg", file);
	}

	private static Uri insert(String folder, int bucket, int w, int h, int rgb, long date) throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		jpeg(file, w, h, rgb);
		long id = Media.rows.size() + 1;
		Media.rows.add(new Object[]{id, bucket, folder, 0, date});
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		shadowOf(VKApplication.context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (Exception e) {
				// The supplier cannot throw checked exceptions, so a missing file surfaces as a
				// RuntimeException.
				throw new RuntimeException(e);
			}
		});
		return uri;
	}

	/**
	 * setup() runs create, start and resume. Albums and thumbnails arrive later, so the wait holds
	 * until the spinner adapter is set and the grid has at least one child view. Tests can touch
	 * cells right after this returns.
	 */
	private InternalImagePickerActivity open(Intent extras) throws InterruptedException {
		Intent intent = new Intent(VKApplication.context, InternalImagePickerActivity.class).putExtras(extras);
		ActivityController<InternalImagePickerActivity> c = Robolectric.buildActivity(InternalImagePickerActivity.class, intent).setup();
		started.add(c);
		InternalImagePickerActivity activity = c.get();
		ListsTest.waitFor(() -> spinner(activity).getAdapter() != null && grid(activity) != null && grid(activity).getChildCount() > 0);
		return activity;
	}

	private static Spinner spinner(Activity activity) {
		return (Spinner) activity.getActionBar().getCustomView().findViewById(R.id.spinner);
	}

	private static Button done(Activity activity) {
		return (Button) activity.getActionBar().getCustomView().findViewById(R.id.button_done);
	}

	private static GridView grid(Activity activity) {
		android.app.Fragment f = activity.getFragmentManager().findFragmentById(R.id.container);
		// Returns null while the container has no fragment or the fragment has no view yet, so
		// wait conditions can call this at any moment.
		return f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.gv_images);
	}

	/**
	 * The old grid is remembered, so the wait only ends once the new selection has swapped in a
	 * different grid that already has cells.
	 */
	private static void showBucket(Activity activity, int index) throws InterruptedException {
		GridView old = grid(activity);
		spinner(activity).setSelection(index);
		ListsTest.waitFor(() -> grid(activity) != old && grid(activity) != null && grid(activity).getChildCount() > 0);
	}

	private static ImagePickAdapter.ImageViewHolder cell(Activity activity, int position) {
		// The position is a child index among the visible views, not an adapter position; the two
		// only match while the grid is scrolled to the top.
		return (ImagePickAdapter.ImageViewHolder) grid(activity).getChildAt(position).getTag();
	}

	private static void tap(Activity activity, int position) {
		GridView grid = grid(activity);
		// The position is passed as both position and id. Idling the main looper lets the click's
		// posted work, such as showing the viewer dialog, run before the test continues.
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each "images" entry is a JSON string, and only its "uri" field is kept, in result order.
	 */
	private static ArrayList<String> chosenUris(Activity activity) throws Exception {
		ArrayList<String> result = new ArrayList<>();
		for (String image : shadowOf(activity).getResultIntent().getStringArrayListExtra("images"))
			result.add(new JSONObject(image).getString("uri"));
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view))
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Adds every matching view in preorder, the root included, and keeps descending below matches.
	 */
	private static void collect(View view, Class<?> cls, ArrayList<View> out) {
		if (cls.isInstance(view))
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), cls, out);
	}

	/** Clicks the view that holds the text (the text itself or its button). */
	private static void click(View root, String text) {
		// Every TextView whose text matches is clicked, not just the first. A label without its
		// own listener passes the click to its parent, such as the button around it.
		ArrayList<View> texts = new ArrayList<>();
		collect(root, TextView.class, texts);
		for (View t : texts)
			if (text.equals(((TextView) t).getText().toString()))
				(t.hasOnClickListeners() ? t : (View) t.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null until the viewer's first image page exists; otherwise it returns that page's
	 * current bitmap, which changes after a filter, rotate or crop.
	 */
	private static Bitmap shown(Dialog viewer) {
		ArrayList<View> pages = new ArrayList<>();
		collect(viewer.getWindow().getDecorView(), ImageViewerImageView.class, pages);
		return pages.isEmpty() ? null : ((ImageViewerImageView) pages.get(0)).getBitmap();
	}

	@Test
	public void multiSelectWithLimit() throws Exception {
		InternalImagePickerActivity activity = open(new Intent().putExtra("selection_limit", 2));
		Spinner spinner = spinner(activity);
		// The spinner holds three entries: the all-photos album followed by the two buckets.
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("Все фото", ((AlbumEntry) spinner.getAdapter().getItem(0)).getName());
		assertEquals("Camera", ((AlbumEntry) spinner.getAdapter().getItem(1)).getName());
		assertEquals(3, grid(activity).getAdapter().getCount());

		// The Camera bucket holds red then green. Selecting both reaches the limit of 2, and the
		// second cell shows its order "2".
		showBucket(activity, 1);
		assertEquals(2, grid(activity).getAdapter().getCount());
		cell(activity, 0).checkView.performClick();
		cell(activity, 1).checkView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Готово (2)", done(activity).getText().toString());
		assertEquals("2", cell(activity, 1).selectionCountView.getText().toString());

		// In Screenshots, a third selection beyond the limit leaves the button at two and the
		// shared selection at two images.
		showBucket(activity, 2);
		cell(activity, 0).checkView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cell(activity, 0).checkView.getVisibility());
		assertEquals("Готово (2)", done(activity).getText().toString());
		assertEquals(2, SelectionContext.getInstance().getSelection().size());

		done(activity).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Without complete options, the result reports chosen_option -1.
		assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("chosen_option", 0));
		// The URIs come back in selection order, red (uris 0) then green (uris 2).
		assertEquals(java.util.Arrays.asList(uris.get(0).toString(), uris.get(2).toString()), chosenUris(activity));
	}

	@Test
	public void completeOptionsDialog() throws Exception {
		ArrayList<String> options = new ArrayList<>(java.util.Arrays.asList("Отправить", "Сохранить в альбом"));
		InternalImagePickerActivity activity = open(new Intent().putStringArrayListExtra("complete_options", options));
		// Child 1 of the all-photos grid is the blue image, uris 1.
		cell(activity, 1).checkView.performClick();
		done(activity).performClick();
		// With complete options set, done opens a choice dialog instead of finishing at once.
		// Picking item 1 returns chosen_option 1.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Отправить фотографию", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("chosen_option", -1));
		assertEquals(java.util.Arrays.asList(uris.get(1).toString()), chosenUris(activity));
	}

	@Test
	public void singleModeReturnsTappedImageOrCancels() throws Exception {
		InternalImagePickerActivity closed = open(new Intent().putExtra("single_mode", true));
		// Single mode hides the check boxes, so a tap opens the viewer instead of selecting.
		assertEquals(View.GONE, cell(closed, 0).checkView.getVisibility());
		tap(closed, 0);
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer.isShowing());
		// Dismissing the viewer without choosing finishes the activity with RESULT_CANCELED.
		viewer.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

		InternalImagePickerActivity activity = open(new Intent().putExtra("single_mode", true));
		tap(activity, 1);
		viewer = ShadowDialog.getLatestDialog();
		// Choosing from the viewer returns just the tapped image, blue at position 1.
		click(viewer.getWindow().getDecorView(), "Выбрать");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(java.util.Arrays.asList(uris.get(1).toString()), chosenUris(activity));
	}

	@Test
	public void forcedThumbReturnsCrop() throws Exception {
		InternalImagePickerActivity activity = open(new Intent().putExtra("single_mode", true).putExtra("force_thumb", true));
		tap(activity, 0);
		Dialog cropper = ShadowDialog.getLatestDialog();
		ImageCropper.CropView crop = find(cropper.getWindow().getDecorView(), ImageCropper.CropView.class);
		// The crop rectangle is only valid after the image is laid out, so the test waits for a
		// non-zero left edge.
		ListsTest.waitFor(() -> crop.getCrop().left > 0);
		click(cropper.getWindow().getDecorView(), "Готово");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The red image is 200x100, so a centred square crop is 100 wide, starting at 50: 50/200 =
		// 0.25 to 150/200 = 0.75, at full height 0 to 1.
		assertEquals(0.25f, result.getFloatExtra("cropLeft", -1), 0.01f);
		assertEquals(0f, result.getFloatExtra("cropTop", -1), 0.01f);
		assertEquals(0.75f, result.getFloatExtra("cropRight", -1), 0.01f);
		assertEquals(1f, result.getFloatExtra("cropBottom", -1), 0.01f);
		assertEquals(java.util.Arrays.asList(uris.get(0).toString()), chosenUris(activity));
	}

	@Test
	public void cameraPhotoJoinsCameraBucketAndSelection() throws Exception {
		// With a camera present, the grid puts a camera preview tile at child 0 ahead of the
		// photos.
		shadowOf(VKApplication.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		InternalImagePickerActivity activity = open(new Intent());
		// This fragment shows three children: the tile plus the two Camera photos.
		activity.getFragmentManager().beginTransaction().replace(R.id.container, ImagePickerFragment.getInstance(1, true, false)).commitNow();
		ListsTest.waitFor(() -> grid(activity).getChildCount() == 3);
		TextureViewCameraPreview tile = (TextureViewCameraPreview) grid(activity).getChildAt(0);
		// The click is repeated until a capture intent is started, since the tile may not respond
		// on the first click.
		ListsTest.waitFor(() -> {
			tile.performClick();
			return shadowOf(activity).peekNextStartedActivityForResult() != null;
		});
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.renlaria.android.photopicker.files", output.getAuthority());

		// The capture intent names a FileProvider URI. The test writes a 40x30 JPEG where its last
		// segment points under the external files Pictures folder, which stands for the camera
		// app's output.
		File photo = new File(VKApplication.context.getExternalFilesDir(null), "Pictures/" + output.getLastPathSegment());
		jpeg(photo, 40, 30, 0xffffff);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The new photo is added on its own, so the test waits for it to become the only selected
		// image.
		ListsTest.waitFor(() -> SelectionContext.getInstance().getSelection().size() == 1);
		AlbumEntry cameraBucket = MainController.getInstance().getMediaStoreController().getCameraBucket();
		// The Camera bucket grows from 2 to 3 with the new file first, bucket -1 (all photos)
		// grows from 3 to 4, and the file is passed to the media scanner.
		assertEquals(3, cameraBucket.getImagesCount());
		assertEquals(Uri.fromFile(photo), cameraBucket.getBucketImages().get(0).getUri());
		assertEquals(cameraBucket.getBucketImages().get(0), SelectionContext.getInstance().getSelection().get(0));
		assertEquals(4, MainController.getInstance().getMediaStoreController().getBucketById(-1).getImagesCount());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
		assertEquals("Готово (1)", done(activity).getText().toString());
	}

	@Test
	public void headerCellsLineUpWithImages() throws Exception {
		// Adds 30 small Camera photos dated 500 down to 471, all older than the seeded three, so
		// the bucket holds 32 images.
		for (int i = 0; i < 30; i++)
			uris.add(insert("Camera", 1, 10, 10, 0x808080, 500 - i));
		InternalImagePickerActivity activity = open(new Intent());
		activity.getFragmentManager().beginTransaction().replace(R.id.container, ImagePickerFragment.getInstance(1, true, true)).commitNow();
		ListsTest.waitFor(() -> grid(activity).getChildCount() > 3);
		tap(activity, 1);
		Dialog viewer = ShadowDialog.getLatestDialog();
		// Waiting for a 200-wide bitmap confirms that child 1 opened the red photo, the newest
		// Camera image.
		ListsTest.waitFor(() -> viewer != null && shown(viewer) != null && shown(viewer).getWidth() == 200);
		viewer.dismiss();

		GridView grid = grid(activity);
		// After scrolling, child 0 is a cell further down the list. Its check box must still
		// select its own image and show count "1".
		grid.setSelection(12);
		ListsTest.waitFor(() -> grid.getFirstVisiblePosition() > 1 && grid.getChildCount() > 0);
		cell(activity, 0).checkView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cell(activity, 0).selectionCountView.getVisibility());
		assertEquals("1", cell(activity, 0).selectionCountView.getText().toString());
	}

	@Test
	public void recycledCellKeepsItsNewImage() throws Exception {
		// Thirty extra photos make 33 items in all photos, so position 32 is the last and oldest.
		for (int i = 0; i < 30; i++)
			uris.add(insert("Camera", 1, 10, 10, 0x808080, 500 - i));
		InternalImagePickerActivity activity = open(new Intent());
		ListsTest.waitFor(() -> cell(activity, 0).image.getBitmap() != null);
		GridView grid = grid(activity);
		// The first cell's view is rebound to position 32 to start a thumbnail load for the far
		// image.
		View recycled = grid.getChildAt(0);
		ImageEntry far = (ImageEntry) grid.getAdapter().getItem(32);
		grid.getAdapter().getView(32, recycled, grid);
		// Waits up to 500 × 10 ms for the far thumbnail to reach the cache. The extra 100 ms lets
		// any delivery still pending for it land.
		for (int i = 0; i < 500 && MainController.getInstance().getImageCache().get(far.getThumbnailImageKey()) == null; i++)
			Thread.sleep(10);
		Thread.sleep(100);
		// Rebinding the same view to position 0 must leave it showing the first image's cached
		// bitmap, not the far image that was loaded for it earlier.
		grid.getAdapter().getView(0, recycled, grid);
		shadowOf(Looper.getMainLooper()).idle();
		ImageEntry first = (ImageEntry) grid.getAdapter().getItem(0);
		assertTrue(MainController.getInstance().getImageCache().get(first.getThumbnailImageKey()) == cell(activity, 0).image.getBitmap());
	}

	@Test
	public void cameraTileReopensAfterPause() throws Exception {
		shadowOf(VKApplication.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		InternalImagePickerActivity activity = open(new Intent());
		activity.getFragmentManager().beginTransaction().replace(R.id.container, ImagePickerFragment.getInstance(1, true, false)).commitNow();
		ListsTest.waitFor(() -> grid(activity).getChildCount() == 3);
		TextureViewCameraPreview tile = (TextureViewCameraPreview) grid(activity).getChildAt(0);
		ListsTest.waitFor(() -> tile.getTextureView() != null);
		TextureView before = tile.getTextureView();
		// Pausing and resuming the first controller must give the tile a new TextureView instance.
		started.get(0).pause();
		Thread.sleep(100);
		started.get(0).resume();
		ListsTest.waitFor(() -> tile.getTextureView() != null && tile.getTextureView() != before);
	}

	@Test
	public void viewerPanelFiltersRotatesAndCrops() throws Exception {
		InternalImagePickerActivity activity = open(new Intent());
		tap(activity, 0);
		Dialog viewer = ShadowDialog.getLatestDialog();
		ListsTest.waitFor(() -> shown(viewer) != null && shown(viewer).getWidth() == 200);
		Bitmap plain = shown(viewer);
		ImageViewerBottomPanel panel = find(viewer.getWindow().getDecorView(), ImageViewerBottomPanel.class);
		ArrayList<View> buttons = new ArrayList<>();
		collect(panel, ImageButton.class, buttons);

		// In the panel, button 0 opens the filter list, 4 rotates and 1 opens the cropper.
		buttons.get(0).performClick();
		HListView filters = find(panel, HListView.class);
		assertEquals(View.VISIBLE, filters.getVisibility());
		ListsTest.waitFor(() -> filters.getChildCount() > 1);
		filters.performItemClick(filters.getChildAt(1), 1, 1);
		// Filter 1 produces a new bitmap that is still 200 wide.
		ListsTest.waitFor(() -> shown(viewer) != null && shown(viewer) != plain && shown(viewer).getWidth() == 200);

		buttons.get(4).performClick();
		// Rotation turns the 200x100 red image into 100x200.
		ListsTest.waitFor(() -> shown(viewer) != null && shown(viewer).getWidth() == 100 && shown(viewer).getHeight() == 200);

		buttons.get(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageCropper.CropView crop = find(viewer.getWindow().getDecorView(), ImageCropper.CropView.class);
		ListsTest.waitFor(() -> crop.getX2() > crop.getX1());
		long now = SystemClock.uptimeMillis();
		// Dragging the top-left handle to the horizontal midpoint and applying the crop halves the
		// width, from 100 to 50, at height 200.
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, crop.getX1(), crop.getY1(), 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (crop.getX1() + crop.getX2()) / 2f, crop.getY1(), 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, (crop.getX1() + crop.getX2()) / 2f, crop.getY1(), 0));
		click(panel, "Обрезать");
		ListsTest.waitFor(() -> shown(viewer) != null && shown(viewer).getWidth() == 50 && shown(viewer).getHeight() == 200);

		click(viewer.getWindow().getDecorView(), "Выбрать");
		viewer.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		done(activity).performClick();
		// The style records filter 1, rotation 90 and the crop as left, top, right, bottom
		// fractions: the left edge at 0.5 of the width.
		JSONObject style = new JSONObject(shadowOf(activity).getResultIntent().getStringArrayListExtra("images").get(0)).getJSONObject("style");
		assertEquals(1, style.getInt("filter"));
		assertEquals(90, style.getInt("rotation"));
		assertEquals("0.5,0.0,1.0,1.0", style.getString("crop"));
	}
}
