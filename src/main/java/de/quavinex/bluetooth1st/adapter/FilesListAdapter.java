/*
 * Binds a list of FileOption entries to file browser rows that show an icon, the name and an info
 * line. getView reuses a recycled row when it is given one, picks the icon by folder, parent entry
 * or file extension, and fills the info line only for files.
 */
package de.quavinex.bluetooth1st.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.DefaultRepository;

import java.util.List;

/**
 * Creates view for files list
 *
 */
public class FilesListAdapter extends BaseAdapter {

    private List<FileOption> items;

    private Context context;

    /**
     * Create view
     *
     * @param context context
     * @param items   items list in folder
     */
    public FilesListAdapter(Context context, List<FileOption> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public FileOption getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids follow the list order and change when entries
        // move.
        return i;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.file_list_item, null);
        }

        final FileOption o = items.get(position);

        // A null entry skips all filling below, so a recycled row is returned unchanged.
        if (o != null) {
            ImageView img = (ImageView) v.findViewById(R.id.Img1);
            TextView txt = (TextView) v.findViewById(R.id.Txt1);
            TextView txt2 = (TextView) v.findViewById(R.id.Txt2);
            String info = "";

            if (o.isFolder()) {
                img.setImageResource(R.drawable.file_folder);
            } else if (!o.isParent()) {
                // The extension check runs on a lowercased copy, so "Report.PDF" matches ".pdf";
                // the database extension is compared with a leading dot added.
                String nameLowerCase = o.getName().toLowerCase();
                if (nameLowerCase.endsWith("." + DefaultRepository.getDatabaseNameExtension())) {
                    img.setImageResource(R.drawable.file_db);
                } else if (nameLowerCase.endsWith(".pdf")) {
                    img.setImageResource(R.drawable.file_pdf);
                } else if (nameLowerCase.endsWith(".jpg")) {
                    img.setImageResource(R.drawable.file_photo);
                } else {
                    img.setImageResource(R.drawable.file_other);
                }
                // Only plain files get an info text. Folders and the parent entry keep the empty
                // string, which also clears text left over in a recycled row.
                info = o.getData();
            } else {
                img.setImageResource(R.drawable.file_back);
            }

            if (txt != null) {
                txt.setText(o.getName());
            }
            if (txt2 != null) {
                txt2.setText(info);
            }
        }
        return v;
    }
}
