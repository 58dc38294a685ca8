/*
 * Lists photo files from the pictures directory, each row showing a thumbnail, the file name and
 * the comment read from the JPEG's EXIF data, plus edit, delete and view buttons. Three lists run
 * in parallel by position: file names, cached thumbnails, and flags saying whether a thumbnail is
 * cached. They are filled together in the constructor, shrink together on delete, and must stay
 * the same length. getView inflates a row, fills it through initViewPosition and wires its buttons
 * through setListener, whose callbacks may later refill the row or remove entries.
 */
package de.quavinex.bluetooth1st.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.PhotoViewActivity;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SavePhoto;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for showing photos in a list
 *
 */
public class PhotosListAdapter extends BaseAdapter {

	private FullScreenActivity activity;
	private ArrayList<String> listOfPictures;
    /**
     * Decoded thumbnails by position. A slot is null before the first decode or when decoding
     * yielded nothing.
     */
    private ArrayList<Bitmap> listOfBitmaps;
    /**
     * True once the matching slot in listOfBitmaps holds a final result, so later binds skip
     * decoding.
     */
    private ArrayList<Boolean> listOfPrepared;
	
	/**
	 * Static, so it holds the inflater from the most recently built adapter; the constructor sets
	 * it.
	 */
	private static LayoutInflater inflater=null;

	/**
	 * Constructor
	 * 
	 * @param activity       the activity showing the list
	 * @param listOfPictures the photo file names
	 */
	public PhotosListAdapter(FullScreenActivity activity, ArrayList<String> listOfPictures) {
		this.activity = activity;
		this.listOfPictures = listOfPictures;
        listOfBitmaps = new ArrayList<Bitmap>();
        listOfPrepared = new ArrayList<Boolean>();
        // Fills both caches with one empty slot per file, so set(position, ...) in
        // initViewPosition has an index to write to.
        for(int i=0; i < listOfPictures.size(); i++) {
            listOfBitmaps.add(null);
            listOfPrepared.add(false);
        }
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * Return photos list size
     *
     */
    @Override
	public int getCount() {
		return listOfPictures.size();
	}

    /**
     * Return list item
     *
     */
	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item; the file name has to be read from
		// listOfPictures.
		return position;
	}

    /**
     * Return list item id
     *
     */
	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Initialize item view
     *
     */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, and convertView is not reused.
        View view = inflater.inflate(R.layout.photo_list_item, null);

        SizeAdjuster.adjustTextSize(activity, view, R.id.comment, 40);
        SizeAdjuster.adjustTextSize(activity, view, R.id.fname, 40);
        SizeAdjuster.adjustImageSize(activity, view, R.id.button_edit, R.drawable.button_edit);
        SizeAdjuster.adjustImageSize(activity, view, R.id.button_del, R.drawable.button_del);

        initViewPosition(view, position);

        setListener(view, position);

        return view;
	}

    /**
     * Init view for item at position
     *
     */
    private void initViewPosition(View view, int position) {

        TextView comment        = (TextView)view.findViewById(R.id.comment);
        TextView fileName       = (TextView)view.findViewById(R.id.fname);
        ImageView listImage     = (ImageView)view.findViewById(R.id.list_image);

        String fname = listOfPictures.get(position);
        fileName.setText(fname);
        String uri = Util.getPicturesDirectoryPath() + File.separator + fname;

        Bitmap b = null;
        String errText = "";
        int w = 100;
        int h = 100;

        // A decode that threw is not cached: the next bind tries it again and shows the error again.
        // A file that decodes to null is cached and stays on the placeholder icon.
        boolean prepared = (boolean)listOfPrepared.get(position);
        if(prepared) {
            b = listOfBitmaps.get(position);
        } else {
            try {
                Bitmap bmOrig;
                BitmapFactory.Options optionsJust = new BitmapFactory.Options ();
                bmOrig = BitmapFactory.decodeFile(uri, optionsJust);

                // decodeFile returns null for a file it cannot decode, which leaves b null and
                // falls through to the placeholder below.
                if (bmOrig != null) {
                    // resize bitmap
                    b = SavePhoto.getProportionalBitmap(bmOrig, 140, "max", 0);
                    // Recycles the full-size decode only when a scaled copy came back. If the
                    // helper returned the same object, recycling it would free the bitmap about to
                    // be shown.
                    if (b != bmOrig) {
                        bmOrig.recycle();
                    }
                }
            } catch (Exception e) {
                errText = "ERR: " + fname;
            }
            listOfBitmaps.set(position, b);
            listOfPrepared.set(position, errText.isEmpty());
        }


        if (b != null) {
            listImage.setImageBitmap(b);

            // The EXIF comment is reread from the file on each bind rather than cached, which lets
            // an edited comment appear when initViewPosition runs again. The text shown is element
            // 1 of the returned array.
            String[] s = SavePhoto.readJpgExifUserComment(uri);
            comment.setText(s[1]);

            w = b.getWidth();
            h = b.getHeight();
        }
        else {
            comment.setText(errText);
            listImage.setImageResource(R.drawable.appliance_settings_icon_false);
            // The placeholder area is fixed at 140 by 78.
            w = 140;
            h = 78;
        }

        // Resize image view to bitmap
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listImage.getLayoutParams();
        lp.width = w;
        lp.height = h;
        listImage.setLayoutParams(lp);

        // frame
        View frame = view.findViewById(R.id.list_image_frame);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // A portrait image gets a frame at least 140 wide. A 105x140 thumbnail gets a 140x140
        // frame, while a 140x105 one gets a frame of its own size.
        rlp.width = (h > w) ? 140 : w;
        rlp.height = h;
        frame.setLayoutParams(rlp);
    }

    /**
     * Apply listener to item
     *
     */
	private void setListener(final View row, final int position) {

        ImageButton buttonEdit  = (ImageButton)row.findViewById(R.id.button_edit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {

                LogDump.i("[EDIT]");

                if (listOfPictures.get(position).isEmpty()) {
                    return;
                }

                // After a successful save, the same row is filled again. This picks up the new
                // comment from the file and reuses the cached thumbnail.
                SavePhoto.setPhotoComment(activity, listOfPictures.get(position), new SavePhoto.PhotoCommentSavedListener() {
                    @Override
                    public void returnValue(boolean ok) {
                        if (ok) {
                            initViewPosition(row, position);
                        }
                    }
                });
            }
        });

        ImageButton buttonDel  = (ImageButton)row.findViewById(R.id.button_del);
        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {

                LogDump.i("[DEL]");

                final String sFName = listOfPictures.get(position);
                if (sFName.isEmpty()) {
                    return;
                }

                AlertBuilderMod alert = new AlertBuilderMod(activity);
                alert.setMessage(activity.getString(R.string.qst_del_photo));

                alert.setPositiveButton(activity.getString(R.string.strYES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        LogDump.i("[YES]");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Util.deletePhotoFile(activity, sFName)) {
                                    // The three lists shrink at the same index so they stay
                                    // aligned. notifyDataSetChanged then rebinds the rows, whose
                                    // listeners capture their new positions.
                                    listOfPictures.remove(position);
                                    listOfBitmaps.remove(position);
                                    listOfPrepared.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    // When the file cannot be deleted, the lists stay unchanged
                                    // and a toast is shown.
                                    Util.makeLogToast(activity, activity.getString(R.string.cannot_delete_file), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });

                alert.setNegativeButton(activity.getString(R.string.strNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[NO]");
                    }
                });

                activity.alertWrapperStart(alert);
            }
        });

        ImageView imageView  = (ImageView)row.findViewById(R.id.list_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {

                LogDump.i("[IMAGE]");

                String fname = listOfPictures.get(position);
                if (fname.isEmpty()) {
                    return;
                }

                Intent sendIntent = new Intent(activity, PhotoViewActivity.class);
                // PhotoViewActivity receives the bare file name under the "photo" extra, not the
                // full path.
                sendIntent.putExtra("photo", fname);
                activity.startActivityForResult(sendIntent, 0);
            }
        });
    }
}
