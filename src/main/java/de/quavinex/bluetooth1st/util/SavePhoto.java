/*
 * Turns a photo left in a fixed temporary file into a scaled, rotated JPEG in the pictures
 * directory, and reads and edits a text comment kept in the JPEG's EXIF user comment tag.
 * SavePhotoUri is called twice: first with checkOnly set, which prepares the directory and a
 * .nomedia marker, checks the name length and sets the shared photoTempFile; then without it, to
 * convert that temp file, tag it and delete it. The stored comment has the form
 * "customer@id[@date]#user text". writeJpgExifUserComment builds it, readJpgExifUserComment splits
 * it at the first #, and setPhotoComment lets the user edit only the part after #. The other
 * methods scale bitmaps to fit size limits and re-save pictures as PNG.
 */
package de.quavinex.bluetooth1st.util;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.ExifTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static methods to:
 * 	Rotate & scale image + save to file
 * 	Add comment to photo file
 *
 */

public class SavePhoto {
	
	/**
	 * Null until SavePhotoUri has run once with checkOnly set. After a save it still points at the
	 * same path, even though that file has been deleted.
	 */
	public static File getPhotoTempFile() {
		return photoTempFile;
	}

	/**
	 * Shared between the two SavePhotoUri calls: the checking call sets the path and the saving
	 * call reads the photo from it.
	 */
	private static File photoTempFile=null;

	/**
	 * Separates customer number, ID number and optional date inside the fixed start part of the
	 * comment.
	 */
	private static final String commentDelimID="@";
	/**
	 * Separates the fixed start part from the user-editable end part; on reading, only the first
	 * occurrence splits.
	 */
	private static final String commentDelimTXT="#";


	/**
	 * Replaces every @ and # with _ so that a field value cannot add delimiters of its own, e.g.
	 * "A#1@2" becomes "A_1_2".
	 */
	public static String FixPhotoCommentDelimiters(String captionFieldContent) {
		return captionFieldContent.replaceAll("[@#]", "_");
	}


	/**
	 * ERR_IO covers file system and delete failures, ERR_MAX a name list that would grow past the
	 * limit, and ERR_DATA a temp file that cannot be decoded or scaled.
	 */
	public enum SavePhotoUri_RET {
		SavePhotoUri_OK,
		SavePhotoUri_ERR_IO,
		SavePhotoUri_ERR_MAX,
		SavePhotoUri_ERR_DATA,
	}


	/**
	 * Rotate & scale image + save to file.
	 * With checkOnly only the temporary photo file is prepared.
	 */
	public static SavePhotoUri_RET SavePhotoUri(FullScreenActivity activity,ArrayList<String> pictNames, int maxFNameSize, boolean checkOnly, String photoPrefix, Date timeStamp) {
		// The quoted '.jpg' is literal text, so the name is the prefix, then
		// year_month_day_hour_minute_second, then .jpg. The name uses the current clock time;
		// timeStamp only goes into the comment.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss'.jpg'", Locale.GERMANY);

		String imageFileName=photoPrefix+sdf.format(Calendar.getInstance().getTime());
		imageFileName= Util.encodeFileName(imageFileName);
		LogDump.e("SavePhotoUri <"+imageFileName+">" );

		String basePath=Util.getPicturesDirectoryPath();

		File folder=new File(basePath);
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				LogDump.e("SavePhotoUri err cannot create dir: " + basePath);
				return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
			}
		}

		// An empty .nomedia file tells the Android media scanner to skip this directory.
		File noMediaFile=new File(basePath,".nomedia");
		if (!noMediaFile.exists()) {
			try {
				if (!noMediaFile.createNewFile()) {
					LogDump.e("SavePhotoUri err cannot create file .nomedia");
					return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
				}
			} catch (IOException e) {
				LogDump.e("SavePhotoUri err cannot create file .nomedia");
				return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
			}
		}

		String destinationImagePath=basePath+File.separator+imageFileName;
		LogDump.i("SavePhotoUri dest"+destinationImagePath);

		String photosList=Util.makeStringWithPictureFNames(pictNames);
		// The existing list, one separator character and the new name must fit in maxFNameSize.
		// E.g. a 90-character list and a 30-character name give 121, which is rejected when the
		// limit is 120. The check runs in both modes.
		if (photosList.length()+1+imageFileName.length()>maxFNameSize) {
			LogDump.e("SavePhotoUri too long "+photosList+";"+imageFileName);
			return SavePhotoUri_RET.SavePhotoUri_ERR_MAX;
		}


		if (checkOnly) {
			// The path is fixed, so each checking call clears the same temporary file, and the
			// saving call later decodes from this path.
			photoTempFile=new File(basePath,"tmp~~~~.jpg");

			// A leftover file at this path is deleted; an exception or a false result from delete
			// yields ERR_IO.
			if (photoTempFile.exists()) {
				boolean b=false;
				try {
					b=photoTempFile.delete();
				} catch (Exception ex) {
					LogDump.ex("SavePhotoUri err del ", ex);
					return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
				}
				if (!b) {
					LogDump.e("SavePhotoUri err del");
					return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
				}
			}
			LogDump.i("SavePhotoUricheck OK");
			return SavePhotoUri_RET.SavePhotoUri_OK;
		} else {
			// Without an earlier checking call there is no source path, and the method falls
			// through to ERR_IO.
			if (photoTempFile!=null) {
				int rotationDegrees=0;
				// The EXIF orientation of the temp file picks the rotation. Any value other than
				// the three rotate constants, including the default 0 on a read failure and the
				// mirrored values, leaves the image unrotated.
				int orientation=readJpgExifInt(photoTempFile.getAbsolutePath(),android.media.ExifInterface.TAG_ORIENTATION,0);

				if (orientation==android.media.ExifInterface.ORIENTATION_ROTATE_90) {
					rotationDegrees=90;
				} else {
					if (orientation==android.media.ExifInterface.ORIENTATION_ROTATE_180) {
						rotationDegrees=180;
					} else {
						if (orientation==android.media.ExifInterface.ORIENTATION_ROTATE_270) {
							rotationDegrees=270;
						}
					}

				}



				try {
					Bitmap bitmap = BitmapFactory.decodeFile(photoTempFile.getAbsolutePath());
					if (bitmap==null) {
						LogDump.e("SavePhotoUri err Save Photo err getBitmap");
						return SavePhotoUri_RET.SavePhotoUri_ERR_DATA;
					}

					// "max" makes the longer side 2000 pixels and keeps the aspect ratio, then
					// rotates; e.g. 4000x3000 becomes 2000x1500.
					Bitmap bitmap_new=getProportionalBitmap(bitmap, 2000, "max", rotationDegrees);
					if (bitmap_new==null) {
						LogDump.e("SavePhotoUri err Save Photo err getProportionalBitmap");
						return SavePhotoUri_RET.SavePhotoUri_ERR_DATA;
					}

					FileOutputStream fileOutputStream = new FileOutputStream(destinationImagePath);
					// The JPEG is written at quality 80. The freshly compressed file carries no
					// EXIF data, so the comment is added afterwards by rewriting the file.
					bitmap_new.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
					fileOutputStream.close();
					// Builds the start part customer@id, plus @date when timeStamp is given; the
					// end part starts empty.
					String txt=FixPhotoCommentDelimiters(SafetyTestApplication.getLastCustomerNumber());
					txt+=commentDelimID+FixPhotoCommentDelimiters(SafetyTestApplication.getLastIDNumber());

					if (timeStamp!=null) {
						txt+=commentDelimID+Util.formatDateTime(timeStamp, Util.FormatDateTimeMode.DATE_TIME);
					}
					writeJpgExifUserComment(destinationImagePath,txt,"");

				} catch (Exception ex) {
					LogDump.ex("SavePhotoUri err copy", ex);
					return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
				}

				// The temp file is deleted only after the write succeeded. If the delete fails,
				// ERR_IO is returned even though the destination file exists, and the name is not
				// added to pictNames.
				boolean b=false;
				try {
					b=photoTempFile.delete();
				} catch (Exception ex) {
					LogDump.ex("SavePhotoUri err del ", ex);
					return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
				}

				if (!b) {
					LogDump.e("SavePhotoUri err del");
					return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
				}

				// A failure to make the file visible is ignored and does not change the result.
				try {
					File newfile=new File(destinationImagePath);
					Util.makeFileVisible(activity,newfile);
				} catch (Exception ex) {
				}

				// Only a complete save appends the name to the caller's list, which then counts
				// toward the length check of the next call.
				pictNames.add(imageFileName);
				LogDump.i("SavePhotoUri added "+imageFileName);
				return SavePhotoUri_RET.SavePhotoUri_OK;
			}
			LogDump.e("SavePhotoUrierr!? photoTempFile=null");
			return SavePhotoUri_RET.SavePhotoUri_ERR_IO;
		}

	}


	/**
	 * Comment added to JPG file
	 *
	 */
	public interface PhotoCommentSavedListener {
		/**
		 * Receives true when the user pressed OK, after the write attempt, whose own result is not
		 * passed on. Receives false when the user cancels.
		 */
		void returnValue(boolean commentSaved);
	}


	/**
	 * Add comment to photo file
	 *
	 */
	public static void setPhotoComment(FullScreenActivity activity,final String imageFileName, final PhotoCommentSavedListener photoCommentSavedListener) {
		final String destinationImagePath=Util.getPicturesDirectoryPath()+File.separator+imageFileName;

		// A missing file ends the method without a dialog and without calling the listener.
		if (!new File(destinationImagePath).exists()) {
			LogDump.e("setPhotoComment err file not found "+destinationImagePath);
			return;
		}

		final EditText edtiCategoryName = new EditText(activity);
		// Single-line text input capped at 200 characters; the keyboard shows a done action and no
		// full-screen extract editor.
		edtiCategoryName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200 )});
		edtiCategoryName.setInputType( InputType.TYPE_CLASS_TEXT );
		edtiCategoryName.setMaxLines(1);
		edtiCategoryName.setImeOptions( EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE );

		// comments[0], the fixed start part, is written back unchanged; only comments[1], the text
		// after the first #, is shown for editing.
		final String[] comments=readJpgExifUserComment(destinationImagePath);
		edtiCategoryName.setText(comments[1]);
		final AlertBuilderMod builder = new AlertBuilderMod(activity);
		builder.setTitle(imageFileName);
		builder.setMessage(activity.getString(R.string.addCommentPic));
		builder.addView(edtiCategoryName);
		builder.setPositiveButton(activity.getString(R.string.strOK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogDump.i("SavePhoto[OK]");

						// Rewrites the whole comment from the original start part, a # and the
						// edited text; e.g. start "C1@7" and input "scratch" give "C1@7#scratch".
						writeJpgExifUserComment(destinationImagePath, comments[0], edtiCategoryName.getText().toString());

						if (photoCommentSavedListener != null) {
							photoCommentSavedListener.returnValue(true);
						}
					}
				});

		builder.setNegativeButton(activity.getString(R.string.strCANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogDump.i("[CANCEL]");

						if ( photoCommentSavedListener!=null ) {
							photoCommentSavedListener.returnValue(false);
						}
					}
				});

		// The user's choice reaches the caller only through the listener callbacks.
		activity.alertWrapperStart(builder);
	}


	/**
	 * Write comment to JPG file
	 *
	 */
	public static boolean writeJpgExifUserComment(String pathname, String startText, String endText) {
		// Both parts are trimmed and joined with #. An empty end part leaves a trailing #, which
		// reading splits back into the same start part and an empty end part.
		String cmnt=startText.trim()+commentDelimTXT+endText.trim();
		try {
			File imgFile = new File(pathname);
			// Every tag read from the file is copied into a fresh instance, the user comment tag
			// is replaced and the old thumbnail is carried over; the result is then written back
			// to the same path.
			ExifInterface exifInterfaceOld = new ExifInterface();
			ExifInterface exifInterfaceNew = new ExifInterface();
			FileInputStream inputStream = new FileInputStream(imgFile);
			try {
				exifInterfaceOld.readExif(inputStream, ExifInterface.Options.OPTION_ALL);
			} finally {
				inputStream.close();
			}
			exifInterfaceNew.setTags(exifInterfaceOld.getAllTags());
			// Stored as the UTF-8 bytes of the joined text, which readJpgExifUserComment decodes
			// as UTF-8.
			exifInterfaceNew.setTag(exifInterfaceNew.buildTag(ExifInterface.TAG_USER_COMMENT,cmnt.getBytes("UTF-8")));
			exifInterfaceNew.setCompressedThumbnail(exifInterfaceOld.getThumbnail());
			exifInterfaceNew.writeExif(pathname);
		} catch (IOException e) {
			LogDump.e("writeJpgExif "+e);
			return false;
		}
		return true;
	}


	/**
	 * Read comment from JPG file
	 *
	 */
	public static String[] readJpgExifUserComment(String pathname) {
		try {
			ExifInterface exifInterface = new ExifInterface();
			// Reads only the EXIF IFD, where the user comment tag lives. A missing tag or any
			// exception yields two empty strings.
			exifInterface.readExif(pathname,ExifInterface.Options.OPTION_IFD_EXIF);

			ExifTag exifTag= exifInterface.getTag(ExifInterface.TAG_USER_COMMENT);
			if (exifTag==null) return new String[]{"",""};
			byte[] buf=exifTag.getValueAsBytes();

			String startText="";
			String endText=new String(buf,"UTF8").trim();
			// Splits at the first # only: "C1@7#a#b" gives "C1@7" and "a#b". Text without # is
			// returned whole as the end part, with an empty start part.
			if (endText.contains(commentDelimTXT)) {
				String[] s=endText.trim().split(commentDelimTXT, 2);
				if (s.length>0) {
					startText=s[0];
				}
				if (s.length>1) {
					endText=s[1];
				} else {
					endText="";
				}
			} else {
				startText="";
			}

			return new String[]{startText,endText};

		} catch (Exception ex) {
			LogDump.ex("readJpgExif err ", ex);
			return new String[]{"",""};
		}
	}


	/**
	 * Read integer EXIF attribute from JPG file
	 *
	 */
	public static int readJpgExifInt(String pathname,String TAG, int defValue) {
		try {
			// Uses the platform ExifInterface, not the library one; an unreadable file is logged
			// and gives defValue.
			android.media.ExifInterface exifInterface = new android.media.ExifInterface(pathname);
			return exifInterface.getAttributeInt(TAG, defValue);
		} catch (IOException e) {
			LogDump.ex("readJpgExifInt err ", e);
			return defValue;
		}
	}


	/**
	 * Scale and rotate picture to fit the available area
	 *
	 */
	public static Bitmap getProportionalBitmap(Bitmap bitmap, int newSize, String orient, int rotationDegrees) {
		int newWidth=0;
		int newHeight=0;

		if (bitmap==null) return null;

		// The orient text is matched case-insensitively. "x" fits the width to newSize, "y" fits
		// the height, and "max" fits the longer side, taking the width on a tie. The other side
		// keeps the aspect ratio, truncated to int; e.g. 1000x3000 with "max" and 2000 gives
		// 666x2000.
		if (orient.toLowerCase().equals("x") || (orient.toLowerCase().equals("max") && bitmap.getWidth()>=bitmap.getHeight())) {
			float ratio = ((float) newSize) / bitmap.getWidth();
			newHeight = (int) (ratio * bitmap.getHeight());
			newWidth=newSize;
		} else {
			if (orient.toLowerCase().equals("y") || orient.toLowerCase().equals("max")) {
				float ratio = ((float) newSize) / bitmap.getHeight();
				newWidth = (int) (ratio * bitmap.getWidth());
				newHeight=newSize;
			}
		}

		Bitmap bitmap_new = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

		// The matrix rotates around the centre. For 90 or 270 degrees the returned bitmap has
		// width and height swapped.
		if (rotationDegrees!=0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationDegrees, bitmap_new.getWidth() / 2f, bitmap_new.getHeight() / 2f);

			return Bitmap.createBitmap(bitmap_new, 0, 0, newWidth, newHeight, matrix, true);
			}
		return bitmap_new;
	}


	/**
	 * Scale picture down, if needed, to fit the available area
	 *
	 */
	public static Bitmap getMaxBitmap(Bitmap theBitmap, Point maxSize) {
		// Comparing aspect ratios finds the limiting side: a bitmap proportionally wider than the
		// box is bound by width, otherwise by height. E.g. box 1500x1500 and bitmap 3000x1000 give
		// ratios 3 > 1, and since 3000 > 1500 the result is 1500x500. A bitmap already inside the
		// box is returned as is.
		double maxRatio=((double)maxSize.x)/maxSize.y;
		double bitmapRatio=((double)theBitmap.getWidth())/theBitmap.getHeight();

		if (bitmapRatio>maxRatio) {
			if (theBitmap.getWidth()>maxSize.x) {
				Bitmap b=getProportionalBitmap(theBitmap, maxSize.x, "x",0);
				// The input is recycled once a distinct scaled bitmap replaces it, so callers must
				// use only the returned bitmap.
				if (b!=theBitmap) theBitmap.recycle();
				return b;
			}
		} else {
			if (theBitmap.getHeight()>maxSize.y) {
				Bitmap b=getProportionalBitmap(theBitmap, maxSize.y, "y",0);
				if (b!=theBitmap) theBitmap.recycle();
				return b;
			}
		}
		return theBitmap;
	}


	/**
	 * Read picture width + height
	 *
	 */
	public static Point getPictureDimensions(String imgPath) {
		// Only the header is decoded, not the pixels. Each side is clamped to 100..10000, so a
		// file that cannot be decoded, which reports a width of -1, gives 100x100.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {


			BitmapFactory.decodeFile(imgPath, options);

			int x=options.outWidth;
			int y=options.outHeight;

			if (x < 100) x = 100;
			if (x > 10000) x = 10000;

			if (y < 100) y = 100;
			if (y > 10000) y = 10000;

			return new Point(x,y);
		} catch (Exception ex) {
			return new Point(100,100);
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Save PNG + fix its maximum size
	 *
	 */
	public static boolean resavePNG(File fileOrig, File fileDst, int maxDimX, int maxDimY){

		// A limit below 10 in either direction makes both fall back to 1000x500.
		if ((maxDimX<10) || (maxDimY<10)) {
			maxDimX=1000;
			maxDimY=500;
		}

		// True only when a PNG was produced and exists on disk.
		File f=resaveJPGPNG(fileOrig,fileDst,maxDimX,maxDimY);

		if (f!=null) {
			if (f.exists()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Copy into a new ARGB_8888 bitmap so that the embedded ICC profile is dropped
	 *
	 */
	private static Bitmap remove_ICC_Profile(Bitmap srcBitmap) {
		Bitmap newBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		if (newBitmap==null) {
			LogDump.e("remove_ICC_Profile err createBitmap");
			return null;
		}

		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(srcBitmap, 0, 0, null);
		// The source is recycled after drawing, so the caller gets back only the copy; on a null
		// result the source is left as it was.
		srcBitmap.recycle();
		return newBitmap;
	}


	/**
	 * Save picture as PNG into the given directory, limited to 1500x1500
	 *
	 */
	public static File resaveJPG(File fileOrig, File fileDst){
		// fileDst is a directory here; the PNG takes the original name with .png appended, e.g.
		// a.jpg becomes a.jpg.png.
		return resaveJPGPNG(fileOrig,new File(fileDst,fileOrig.getName()+".png"),1500,1500);
	}


	/**
	 * Scale picture to fit the maximum size and save as PNG
	 *
	 */
	public static File resaveJPGPNG(File fileOrig, File fileDst, int maxDimX, int maxDimY){
		LogDump.i("resaveJPGPNG file=<"+fileOrig+"> fileDst=<"+fileDst+">");
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(fileOrig.getAbsolutePath());
			if (bitmap==null) {
				LogDump.e("resaveJPGPNG err Save Photo err getBitmap");
				return null;
			}

			// getMaxBitmap may recycle the decoded bitmap and remove_ICC_Profile recycles its
			// input, so from each step on only the newest reference is used.
			Bitmap maxBitmap=getMaxBitmap(bitmap,new Point(maxDimX,maxDimY));

			bitmap=remove_ICC_Profile(maxBitmap);
			if (bitmap!=maxBitmap) {
				maxBitmap.recycle();
			}
			if (bitmap==null) {
				LogDump.e("resaveJPGPNG err remove_ICC_Profile");
				return null;
			}

			// An existing destination is removed first; a failed delete is ignored, and the output
			// stream then overwrites the file.
			if (fileDst.exists()) {
				try {
					fileDst.delete();
				} catch (Exception ex) {
				}
			}

			FileOutputStream fileOutputStream = new FileOutputStream(fileDst);
			// PNG is lossless, so the quality value 80 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
			bitmap.recycle();
			fileOutputStream.close();
			if (fileDst.exists()) {
				return fileDst;
			}

		} catch (Exception ex) {
			LogDump.ex("resaveJPGPNG err copy", ex);
			// On any exception a partly written destination is removed and null is returned.
			if (fileDst.exists()) {
				try {
					fileDst.delete();
				} catch (Exception e) {
				}
			}
			return null;
		}
		return null;
	}

	
}
