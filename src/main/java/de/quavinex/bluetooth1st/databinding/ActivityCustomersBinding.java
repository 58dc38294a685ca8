/*
 * Gives typed access to the views of the activity_customers layout: a list, two frame panels and a
 * separator image under a RelativeLayout root. Both inflate overloads inflate that layout and pass
 * its root to bind. bind finds the four required children by id and builds the binding only when
 * all of them are present; otherwise it throws an exception naming the first missing id.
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

public final class ActivityCustomersBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to RelativeLayout, so a root of another type
   * fails with ClassCastException before any field is set.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView customersList;

  @NonNull
  public final FrameLayout panelHeader;

  @NonNull
  public final FrameLayout panelTop;

  @NonNull
  public final ImageView separatorLine;

  private ActivityCustomersBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView customersList, @NonNull FrameLayout panelHeader,
      @NonNull FrameLayout panelTop, @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.customersList = customersList;
    this.panelHeader = panelHeader;
    this.panelTop = panelTop;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout parameters. When the
    // flag is true, the view is added by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_customers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and each stores its id first, so a break leaves id at the missing
    // view. If customers_list is found but panel_header is not, the later lookups are skipped and
    // the error names panel_header.
    missingId: {
      id = R.id.customers_list;
      ListView customersList = ViewBindings.findChildViewById(rootView, id);
      if (customersList == null) {
        break missingId;
      }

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

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      return new ActivityCustomersBinding((RelativeLayout) rootView, customersList, panelHeader,
          panelTop, separatorLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
