/*
 * Binds the visual-inspection layout: a top panel, a separator image and a list view. `inflate`
 * creates the tree from `R.layout.activity_visual_inspection` and delegates to `bind`. `bind`
 * resolves the three children by id, in order, and throws naming the first one that is missing.
 * The layout root must be a `RelativeLayout` because `bind` casts it.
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
 * Instances come only from `bind`, and every field is final and non-null once built.
 */
public final class ActivityVisualInspectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout panelTop;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final ListView visualInspectionList;

  private ActivityVisualInspectionBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout panelTop, @NonNull ImageView separatorLine,
      @NonNull ListView visualInspectionList) {
    this.rootView = rootView;
    this.panelTop = panelTop;
    this.separatorLine = separatorLine;
    this.visualInspectionList = visualInspectionList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVisualInspectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVisualInspectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root itself. Attaching, when
    // asked, is done separately just below.
    View root = inflater.inflate(R.layout.activity_visual_inspection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVisualInspectionBinding bind(@NonNull View rootView) {
    int id;
    // `id` is updated before each lookup, so a `break` leaves it naming the view that was not
    // found. The lookup order is panel, separator, list.
    missingId: {
      id = R.id.panel_top;
      FrameLayout panelTop = ViewBindings.findChildViewById(rootView, id);
      if (panelTop == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.visual_inspection_list;
      ListView visualInspectionList = ViewBindings.findChildViewById(rootView, id);
      if (visualInspectionList == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new ActivityVisualInspectionBinding((RelativeLayout) rootView, panelTop, separatorLine,
          visualInspectionList);
    }
    // Builds the error text from the resource name, such as
    // `de.quavinex.bluetooth1st:id/panel_top` when the panel is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
