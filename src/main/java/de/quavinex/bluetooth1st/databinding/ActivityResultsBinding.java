/*
 * Binds the results layout. inflate creates the view tree and bind resolves the header panel, top
 * panel, result list and separator line by ID. bind returns a binding only when all four are
 * found; otherwise it throws on the first missing one. The root must be a RelativeLayout.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

/**
 * ViewBinding class for R.layout.activity_results.
 */
public final class ActivityResultsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout panelHeader;

  @NonNull
  public final FrameLayout panelTop;

  @NonNull
  public final ListView resultsList;

  @NonNull
  public final ImageView separatorLine;

  private ActivityResultsBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout panelHeader,
      @NonNull FrameLayout panelTop, @NonNull ListView resultsList,
      @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.panelHeader = panelHeader;
    this.panelTop = panelTop;
    this.resultsList = resultsList;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes do not become LayoutParams. The returned tree
    // is detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. Manual addView below keeps the return value the inflated root
    // even when attaching.
    View root = inflater.inflate(R.layout.activity_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first null leaves id at that ID and skips past the return to
    // the error path.
    missingId: {
      id = R.id.panel_header;
      FrameLayout panelHeader = ViewBindings.findChildViewById(rootView, id);
      if (panelHeader == null) {
        break missingId;
      }

      id = R.id.panel_top;
      FrameLayout panelTop = ViewBindings.findChildViewById(rootView, id);
      if (panelTop == null) {
        break missingId;
      }

      id = R.id.results_list;
      ListView resultsList = ViewBindings.findChildViewById(rootView, id);
      if (resultsList == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new ActivityResultsBinding((RelativeLayout) rootView, panelHeader, panelTop,
          resultsList, separatorLine);
    }
    // getResourceName turns the integer ID into a readable name for the message. It throws
    // Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
