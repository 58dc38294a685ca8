/*
 * Builds and holds the visual inspection items. createVisualInspectionList makes N placeholder
 * rows, createEmptyList makes none, and createList makes six fixed rows. The pictures and texts of
 * those six rows depend on whether the last norm type is 0544 and, for the first row, on whether
 * the last procedure is a caravan one. The constructor copies the given list; getItemList exposes
 * a read-only view, and addItemList and removeItemList change the copy.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MeasurementsSichtList {
    private ArrayList<MeasurementsSichtListItem> items = new ArrayList<>();

    public MeasurementsSichtList(List<MeasurementsSichtListItem> items) {
        // Copies the list, so later changes to the caller's list do not show up here.
        this.items = new ArrayList<>(items);
    }

    /**
     * Each placeholder row is active with all seven ids set to zero; a count of zero or less gives
     * an empty list.
     */
    public static MeasurementsSichtList createVisualInspectionList(int sichtCount) {
        List<MeasurementsSichtListItem> list = new LinkedList<>();

        Integer zeroId = 0;
        for (int i=0; i<sichtCount; i++) {
            list.add(new MeasurementsSichtListItem(true, zeroId, zeroId, zeroId, zeroId, zeroId, zeroId, zeroId, true));
        }

        return new MeasurementsSichtList(list);
    }

    public static MeasurementsSichtList createEmptyList() {
        List<MeasurementsSichtListItem> list = new LinkedList<>();
        return new MeasurementsSichtList(list);
    }

    public static MeasurementsSichtList createList() {
        // Display ListView
        List<MeasurementsSichtListItem> list = new LinkedList<>();

        // Read once so that all six rows follow the same norm decision.
        boolean lastNormType544 = SafetyTestApplication.isLastNormType544();

        // Under norm 0544 this row shows the welding picture and texts. Otherwise a caravan
        // procedure swaps in the chassis description, while the picture and info stay those of the
        // housing.
        list.add(new MeasurementsSichtListItem(
                true,
                R.id.sicht_housing_item,
                R.id.sicht_housing_icon,
            lastNormType544 ? R.drawable.sicht_schweiss : R.drawable.sicht_housing,
                R.id.sicht_housing_checkbox,
                R.id.sicht_housing_description,
            lastNormType544 ? R.string.sicht_dscr_schweiss : SafetyTestApplication.isLastProcedureNameTypeCaravan() ? R.string.sicht_dscr_chassis : R.string.sicht_dscr_housing,
            lastNormType544 ? R.string.sicht_info_schweiss : R.string.sicht_info_housing,
                true));
        // Under norm 0544 this slot shows the connection picture with the mains description.
        list.add(new MeasurementsSichtListItem(
                true,
                R.id.sicht_isolierteile_item,
                R.id.sicht_isolierteile_icon,
            lastNormType544 ? R.drawable.sicht_anschl : R.drawable.sicht_isolierteile,
                R.id.sicht_isolierteile_checkbox,
                R.id.sicht_isolierteile_description,
            lastNormType544 ? R.string.sicht_dscr_mains : R.string.sicht_dscr_isolierteile,
            lastNormType544 ? R.string.sicht_info_anschl : R.string.sicht_info_isolierteile,
                true));
        // Outside norm 0544 this item is only active for the SKI protection class of the last profile
        list.add(new MeasurementsSichtListItem(
                SafetyTestApplication.getLastProcedureNameType().getNorm().equals(ApplianceNormType.NORM_0544)
                        || ApplianceProfileType.ApplianceProfileSK.SKI.equals(SafetyTestApplication.getLastProfileType().pSK),
                R.id.sicht_schl_item,
                R.id.sicht_schl_icon,
            lastNormType544 ? R.drawable.sicht_brenner : R.drawable.sicht_schl,
                R.id.sicht_schl_checkbox,
                R.id.sicht_schl_description,
            lastNormType544 ? R.string.sicht_dscr_brenner : R.string.sicht_dscr_schl,
            lastNormType544 ? R.string.sicht_info_brenner : R.string.sicht_info_schl,
                true));
        // Under norm 0544 this slot takes the housing picture and texts, so the housing check
        // moves from the first row to the fourth.
        list.add(new MeasurementsSichtListItem(
                true,
                R.id.sicht_anschl_item,
                R.id.sicht_anschl_icon,
            lastNormType544 ? R.drawable.sicht_housing : R.drawable.sicht_anschl,
                R.id.sicht_anschl_checkbox,
                R.id.sicht_anschl_description,
            lastNormType544 ? R.string.sicht_dscr_housing : R.string.sicht_dscr_anschl,
            lastNormType544 ? R.string.sicht_info_housing : R.string.sicht_info_anschl,
                true));
        // Under norm 0544 this slot shows the controls picture and texts.
        list.add(new MeasurementsSichtListItem(
                true,
                R.id.sicht_aufschr_item,
                R.id.sicht_aufschr_icon,
            lastNormType544 ? R.drawable.sicht_control : R.drawable.sicht_aufschr,
                R.id.sicht_aufschr_checkbox,
                R.id.sicht_aufschr_description,
            lastNormType544 ? R.string.sicht_dscr_control : R.string.sicht_dscr_aufschr,
            lastNormType544 ? R.string.sicht_info_control : R.string.sicht_info_aufschr,
                true));
        // The picture and info text are the same in both cases; only the description changes under
        // norm 0544.
        list.add(new MeasurementsSichtListItem(
                true,
                R.id.sicht_sonst_item,
                R.id.sicht_sonst_icon,
                R.drawable.sicht_sonst,
                R.id.sicht_sonst_checkbox,
                R.id.sicht_sonst_description,
            lastNormType544 ? R.string.sicht_dscr_cond : R.string.sicht_dscr_sonst,
                R.string.sicht_info_sonst,
                true));

        return new MeasurementsSichtList(list);
    }

    /**
     * The view is backed by items, so later adds and removes show through, and any attempt to
     * modify it throws UnsupportedOperationException.
     */
    public List<MeasurementsSichtListItem> getItemList() {
        return Collections.unmodifiableList(items);
    }

    public void addItemList(MeasurementsSichtListItem item) {
        items.add(item);
    }

    /**
     * Positions outside 0 to size-1 are ignored without an error.
     */
    public void removeItemList(int position) {
        if(position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }
}
