/*
 * Exposes the activity_files layout's list, its two text views and the separator image as fields
 * of a binding object. inflate builds the layout and calls bind. bind fails with the name of the
 * first id not found rather than returning a binding with a missing view.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityFilesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The four public view fields are set only by the private constructor, which bind calls after
   * all lookups succeed.
   */
  @NonNull
  public final ListView fileList;

  @NonNull
  public final TextView filesInfo;

  @NonNull
  public final TextView filesTitle;

  @NonNull
  public final ImageView separatorLine;

  private ActivityFilesBinding(@NonNull RelativeLayout rootView, @NonNull ListView fileList,
      @NonNull TextView filesInfo, @NonNull TextView filesTitle,
      @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.fileList = fileList;
    this.filesInfo = filesInfo;
    this.filesTitle = filesTitle;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. If attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, since it is cast to one when the binding is built.
   */
  @NonNull
  public static ActivityFilesBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      // Lookup order fixes which id is reported: with both file_list and separator_line absent,
      // the checks stop at file_list.
      id = R.id.file_list;
      ListView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.files_info;
      TextView filesInfo = ViewBindings.findChildViewById(rootView, id);
      if (filesInfo == null) {
        break missingId;
      }

      id = R.id.files_title;
      TextView filesTitle = ViewBindings.findChildViewById(rootView, id);
      if (filesTitle == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      return new ActivityFilesBinding((RelativeLayout) rootView, fileList, filesInfo, filesTitle,
          separatorLine);
    }
    // The message names the id as a qualified resource name, e.g.
    // "de.quavinex.bluetooth1st:id/file_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
