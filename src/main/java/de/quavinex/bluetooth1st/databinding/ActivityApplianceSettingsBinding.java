/*
 * Wraps the appliance settings layout so its list, top panel frame and separator line are
 * reachable as typed, non-null fields. Creation goes through inflate, which inflates the layout
 * and hands the root to bind. bind finds each child by id and fails with a named exception if one
 * is missing; otherwise it builds the binding around the RelativeLayout root.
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

public final class ActivityApplianceSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView applicationSettingsList;

  @NonNull
  public final FrameLayout panelTop;

  @NonNull
  public final ImageView separatorLine;

  private ActivityApplianceSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView applicationSettingsList, @NonNull FrameLayout panelTop,
      @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.applicationSettingsList = applicationSettingsList;
    this.panelTop = panelTop;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApplianceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApplianceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the parent only supplies layout parameters; attaching,
    // when requested, is done by addView below.
    View root = inflater.inflate(R.layout.activity_appliance_settings, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws a
      // NullPointerException; the one-argument inflate passes false and never reaches here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApplianceSettingsBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup breaks out of this labelled block at the first missing view, so the code after
    // the block runs only on failure.
    missingId: {
      id = R.id.application_settings_list;
      ListView applicationSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsList == null) {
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

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // throws ClassCastException.
      return new ActivityApplianceSettingsBinding((RelativeLayout) rootView,
          applicationSettingsList, panelTop, separatorLine);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the missing view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
