/*
 * Supplies photo placeholders for the report template: the constructor numbers the photos from 1
 * in list order as photoNpath and photoNdesc, and transform turns path keys into img tags.
 */
package de.quavinex.bluetooth1st.pdf;

import android.graphics.Point;

import de.quavinex.bluetooth1st.util.SavePhoto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportGenerationPhotoListenerImpl implements ReportGenerationListener {
	private Map<String, String> map;
	public ReportGenerationPhotoListenerImpl(List<ApplicationPhoto> listApplicationPhoto) throws Exception {
		int i = 1;
		map = new HashMap<String, String>();
		for(ApplicationPhoto applicationPhoto : listApplicationPhoto){
			map.put("photo" + i + "path", applicationPhoto.getPhotoPath());
			map.put("photo" + i + "desc", applicationPhoto.getPhotoDescription());
			i++;
		}
	}

	@Override
	public String transform(String placeholder) {
		String s = map.get(placeholder);
		if (placeholder.endsWith("path")) {
			if (s == null)
				return "";
			Point size = SavePhoto.getPictureDimensions(s);
			int photoBorderPx = 220;
			// Landscape and square photos get width 220; a portrait one is scaled by width over
			// height, e.g. 1000x2000 gives 110, with 10 as the floor.
			if (size.x < size.y)
			{
				photoBorderPx = (int)((float)size.x / (float)size.y * photoBorderPx);
				if (photoBorderPx < 10)
					photoBorderPx = 10;
			}
			return "<img src=\"" + s + "\" alt=\"photo\" width=\"" + photoBorderPx + "px\"/>";
		}
		else
			return s;
	}
}
