/*
 * Binds the appliances screen layout, exposing its list, header panel, top panel and separator
 * line as non-null fields. inflate creates the view detached and may then attach it to a parent.
 * bind checks the four children by id in order and throws before any binding exists, naming the
 * first missing id.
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

public final class ActivityAppliancesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView appliancesList;

  @NonNull
  public final FrameLayout panelHeader;

  @NonNull
  public final FrameLayout panelTop;

  @NonNull
  public final ImageView separatorLine;

  private ActivityAppliancesBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView appliancesList, @NonNull FrameLayout panelHeader,
      @NonNull FrameLayout panelTop, @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.appliancesList = appliancesList;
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
  public static ActivityAppliancesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppliancesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater apply parent's layout parameters
    // without adding the view twice.
    View root = inflater.inflate(R.layout.activity_appliances, parent, false);
    if (attachToParent) {
      // parent must not be null here; the one-argument inflate always passes false, so it never
      // reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppliancesBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // panel_header is checked before panel_top, so a layout missing both reports panel_header.
    missingId: {
      id = R.id.appliances_list;
      ListView appliancesList = ViewBindings.findChildViewById(rootView, id);
      if (appliancesList == null) {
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

      // Only after all four lookups succeed is the root cast and the binding built, so a partly
      // filled binding is never returned.
      return new ActivityAppliancesBinding((RelativeLayout) rootView, appliancesList, panelHeader,
          panelTop, separatorLine);
    }
    // The NullPointerException carries the resource name; for example the name ends in
    // id/appliances_list when that list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
